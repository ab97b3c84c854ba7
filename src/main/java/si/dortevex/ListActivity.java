/*
 * Shows one shopping list as check boxes and learns the order in which items are picked at the
 * current place. onCreate stores the list id in the shared PLUtils.listId, and fillData reloads
 * the rows, sorted by name or by the learned order according to a preference keyed by place and
 * list. Each check is recorded in vrstniRed, and onPause merges that sequence into the place's
 * stored shop order. Items are added through ItemsActivity, whose return triggers a refill.
 */
package si.dortevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

import java.util.ArrayList;

public class ListActivity extends AppCompatActivity {
	
	private Activity Self;
	private ListView myList;
	private ImageButton btnAddItem;
	private Cursor cursor;
	private String listName = "";
	/**
	 * True for the learned shop order, false for plain names; fillData reloads it from preferences
	 * each time.
	 */
	private boolean sortWise = true;
	/**
	 * Item names in the order they were checked during this visit; unchecking removes the first
	 * matching name.
	 */
	private ArrayList<String> vrstniRed = new ArrayList<String>();

	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.listlayout);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ColorPrimary)));
		if (PLUtils.db == null)
			finish();
		else
		{
			Self = this;
	        myList = findViewById(R.id.listShop);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
            	if (bundle.containsKey("id"))
            		PLUtils.listId = bundle.getInt("id");
            	if (bundle.containsKey("name")) {
            		listName = bundle.getString("name");
            		setTitle(listName);
            	}
            }
	        btnAddItem = findViewById(R.id.btnAddItem);
	        btnAddItem.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent add = new Intent(Self, ItemsActivity.class);
					add.putExtra("listId", PLUtils.listId );
					add.putExtra("listName", listName);
					// Request code 1 is what onActivityResult checks before refilling.
					startActivityForResult(add, 1);
				}
			});
	        fillData();
		}
	}
	
	
	
	@Override
	protected void onPause() {
		super.onPause();
		// The order is learned only while a current place name is known.
		if (!PLUtils.currentPlaceName.equals("")) {
			ArrayList<String> oldVrstniRed = new ArrayList<String>();
			int placeId = PLUtils.db.getPlaceId(PLUtils.currentPlaceName);
			Cursor q = PLUtils.db.getShopOrder(placeId);
			// Loads the stored order as names, keeping only the first of any duplicates.
			q.moveToFirst();
			for (int i = 0; i < q.getCount(); i++) {
				if (oldVrstniRed.indexOf(q.getString(0)) == -1)
					oldVrstniRed.add(q.getString(0));
				q.moveToNext();
			}
			q.close();
			int i;
			// kje is the stored position of the last known item checked so far; a known item found
			// before it was picked later than its stored place says.
			int kje = 0;
			boolean changed = false;
			for (i = 0; i < vrstniRed.size(); i++) {
				int idx = oldVrstniRed.indexOf(vrstniRed.get(i));
				// A name with no stored place goes just before the next checked item that has one,
				// or at the end if none does. Example: stored [A, B], checked [X, B] gives [A, X,
				// B].
				if (idx == -1) {
					changed = true;
					int idxj = -1;
					int j;
					for (j = i + 1; j < vrstniRed.size(); j++) {
						idxj = oldVrstniRed.indexOf(vrstniRed.get(j));
						if (idxj != -1)
							break;
					}
					if (idxj == -1)
						oldVrstniRed.add(vrstniRed.get(i));
					else {
						oldVrstniRed.add(idxj, vrstniRed.get(i));
						// The known item at kje has moved one place on.
						if (idxj <= kje)
							kje++;
					}
				}
				else if (idx < kje) {
					// Moves the item right behind the one checked before it: removing at idx
					// shifts that item from kje to kje-1, so inserting at kje lands just after it.
					// Example: stored [A, B, C], checked [C, A] gives [B, C, A].
					changed = true;
					oldVrstniRed.remove(idx);
					oldVrstniRed.add(kje, vrstniRed.get(i));
				}
				else 
					kje = idx;
			}
			// The place's rows are rewritten only on a change, with positions 0, 1, 2 and so on in
			// list order.
			if (changed) {
				PLUtils.db.deleteShopOrder(placeId);
				for (i = 0; i < oldVrstniRed.size(); i++) {
					PLUtils.db.addToShopOrder(placeId, i, oldVrstniRed.get(i));
				}
			}
		}
	}



	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.listmenu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			NavUtils.navigateUpFromSameTask(this);
		} else if (item.getItemId() == R.id.mnuSort) {
			// setup the alert builder
			final CharSequence[] items = {getString(R.string.alphabetically), getString(R.string.smart)};
			int checked;
			// Choice 1 is the learned ("smart") order, 0 the alphabetical one.
			if (sortWise)
				checked = 1;
			else
				checked = 0;
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getString(R.string.sort));
			builder.setSingleChoiceItems(items, checked, new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int item) {
			    	sortWise = (item == 1);
			        int placeId = PLUtils.db.getPlaceId(PLUtils.currentPlaceName);
			        SharedPreferences values =	PreferenceManager.getDefaultSharedPreferences(Self);
			        SharedPreferences.Editor valuesEditor = values.edit();
			        // Stored under "placeId-listId", the same key fillData reads back.
			        valuesEditor.putBoolean(Integer.toString(placeId) + "-" + Integer.toString(PLUtils.listId), sortWise);
			        valuesEditor.commit();
					dialog.dismiss();
					fillData();
			    }
			});
			AlertDialog alert = builder.create();
			alert.show();
		} else if (item.getItemId() == R.id.mnuClear) {
			DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			        switch (which){
			        case DialogInterface.BUTTON_POSITIVE:
			            PLUtils.db.emptyList(PLUtils.listId);
			            fillData();
			            break;
			        case DialogInterface.BUTTON_NEGATIVE:
			            break;
			        }
			    }
			};
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(getString(R.string.should_empty_list)).setPositiveButton(getString(R.string.yes), dialogClickListener)
			    .setNegativeButton(getString(R.string.no), dialogClickListener).show();
		}
		// Returns true for every menu id, handled or not.
		return true;
	}

	private void fillData() {
		int placeId = PLUtils.db.getPlaceId(PLUtils.currentPlaceName);
        SharedPreferences values =	PreferenceManager.getDefaultSharedPreferences(this);
        // Defaults to the learned order when nothing is stored for this place and list.
        sortWise = values.getBoolean(Integer.toString(placeId) + "-" + Integer.toString(PLUtils.listId), true);
		// Unchecked ('') rows come before checked ('Y') ones; in the learned order, items with no
		// stored position have a null id, which SQLite sorts ahead of positioned ones.
		cursor = PLUtils.db.getShopList(PLUtils.listId, placeId, sortWise);
		startManagingCursor(cursor);
		// "item" is mapped twice so MyBinder is called for both the check box and the remove
		// button.
		String[] from = new String[] {"item", "item"};
		int[] to = new int[] {R.id.shopItem, R.id.btnRemove1};
		SimpleCursorAdapter lista = new SimpleCursorAdapter(this, R.layout.row_shopinglist, cursor, from, to);
		lista.setViewBinder(new MyBinder());
		myList.setAdapter(lista);
	}
	
	public void ResetClick(View view) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
		    @Override
		    public void onClick(DialogInterface dialog, int which) {
		        switch (which){
		        case DialogInterface.BUTTON_POSITIVE:
		            // Clearing vrstniRed drops the sequence checked so far, so onPause will not
		            // learn from it.
		            vrstniRed.clear();
		            PLUtils.db.resetList(PLUtils.listId);
		            fillData();
		            break;
		        case DialogInterface.BUTTON_NEGATIVE:
		            break;
		        }
		    }
		};
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.should_reset_list)).setPositiveButton(getString(R.string.yes), dialogClickListener)
	        .setNegativeButton(getString(R.string.no), dialogClickListener).show();
	}

	public void OnCheck(View view) {
		CheckBox cb = (CheckBox) view;
		int recordId = Integer.parseInt(cb.getTag().toString());
		String checked = "";
		String itemName = PLUtils.db.getItem(recordId);
		if (cb.isChecked()) {
			checked = "Y";
			vrstniRed.add(itemName);
		} else {
			int idx = vrstniRed.indexOf(itemName);
			if (idx != -1)
				vrstniRed.remove(idx);
		}
		// Stores "Y" when checked and an empty string when not; the empty value puts the row back
		// among the unchecked ones.
		PLUtils.db.checkItem(recordId, checked);
		fillData();
	}
	
	public void OnDelete(View view) {
        ImageView img = (ImageView) view;
        int recordId = Integer.parseInt(img.getTag().toString());
        // Removes only this list row; the catalogue entry stays.
        PLUtils.db.removeItem(recordId);
        fillData();
        Toast.makeText(this, getString(R.string.item_removed), Toast.LENGTH_SHORT).show();
    }

	@Override
	protected void onActivityResult (int requestCode, int resultCode, Intent intent) {
		if (requestCode == 1)
		{
			fillData();
		}
	}

	/**
	 * Tags the remove button and check box with the row _id and checks the box when column 2 is
	 * non-empty; returning false leaves other views to default binding.
	 */
	private class MyBinder implements SimpleCursorAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Cursor q, int columnIndex) {
			boolean rv = true;
            int viewId = view.getId();   
            String id = Integer.toString(q.getInt(0));
            switch(viewId) {
            case R.id.btnRemove1:
                   ImageView img = (ImageView) view;
                   img.setTag(id);   
                   break;
            case R.id.shopItem:
                   CheckBox cb = (CheckBox) view;
                   cb.setText(q.getString(columnIndex));
                   cb.setTag(id);
                   if (q.getString(2).equals(""))
                	   cb.setChecked(false);
                   else
                	   cb.setChecked(true);
                   break;
            default:rv = false;
            }
            return rv;
		}
		
	}

}
