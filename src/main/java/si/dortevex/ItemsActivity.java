/*
 * Lets the user pick catalogue items to add to one shopping list, with the catalogue filtered by
 * the search field as it changes. onCreate reads the target list from the intent extras and wires
 * the search watcher and the add button. Every change then goes through fillData, which rebuilds
 * the adapter from a fresh filtered cursor. Adding a typed name also creates it in the catalogue,
 * while tapping a row adds an existing entry; both write through the shared PLUtils.db adapter.
 */
package si.dortevex;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

public class ItemsActivity extends AppCompatActivity {
	
    private ListView myList;
    private EditText eSearch;
    private ImageButton btnAdd;
    private Cursor cursor;
    private Activity Self;
    /**
     * Target list id from the "listId" extra; while it stays 0, fillData shows nothing.
     */
    private int listId = 0;
	
	
    /** Called when the activity is first created. */
    @SuppressWarnings("deprecation")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.itemslayout);
	    getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ColorPrimary)));
        // Without an open shared database the screen closes at once instead of wiring any views.
        if (PLUtils.db == null)
    	   finish();
        else
        {
        	Self = this;
            myList = findViewById(R.id.listItems);
            eSearch = findViewById(R.id.eSearch);
            Bundle bundle = getIntent().getExtras();
            if (bundle != null) {
            	if (bundle.containsKey("listId"))
            		listId = bundle.getInt("listId");
            	if (bundle.containsKey("listName"))
            		setTitle(getString(R.string.addTo) + " " + bundle.getString("listName"));
            }
            eSearch.addTextChangedListener(new TextWatcher() {
    			@Override
    			public void afterTextChanged(Editable s) {
    				fillData();				
    			}
    			@Override
    			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    			@Override
    			public void onTextChanged(CharSequence s, int start,	int before, int count) {}
    		});
	        btnAdd = findViewById(R.id.btnAdd);
	        btnAdd.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String item = eSearch.getText().toString();
					// An empty field adds nothing; a name not yet in the catalogue is inserted
					// there first, then added to the list.
					if (!item.equals("")) {
						if (!PLUtils.db.itemExists(item))
							PLUtils.db.newItem(item);
						PLUtils.db.addItem(listId, item);
						Toast.makeText(Self, Self.getString(R.string.item_added) + " " + item , Toast.LENGTH_SHORT).show();
						// Clearing the field also fires the text watcher, which refills the list
						// as well.
						eSearch.setText("");
						fillData();
					}
				}
			});
	        fillData();
        }
	    
    }
    
    private void fillData() {
    	if ((listId != 0) && (PLUtils.db != null)) {
    		// The search text is the filter; an empty one lists the whole catalogue by name.
    		cursor = PLUtils.db.getItems(eSearch.getText().toString());
    		startManagingCursor(cursor);
			// "item" fills the row text through default binding, while "_id" goes to the remove
			// button, which MyBinder handles.
			String[] from = new String[] {"item", "_id"};
    		int[] to = new int[] {R.id.listItem, R.id.btnRemoveItem};
    		SimpleCursorAdapter lista = new SimpleCursorAdapter(this, R.layout.row_items, cursor, from, to);
    		lista.setViewBinder(new MyBinder());
    		myList.setAdapter(lista);
    		myList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
					// Column 1 of the catalogue cursor is the item name; column 0 is _id.
					String item = ((Cursor) parent.getItemAtPosition(position)).getString(1);
					PLUtils.db.addItem(listId, item);
					Toast.makeText(Self, Self.getString(R.string.item_added) + " " + item , Toast.LENGTH_SHORT).show();
					// The full catalogue comes back after an add from a filtered view.
					if (!eSearch.getText().toString().equals("")) {
						eSearch.setText("");
						fillData();
					}
				}
            });
    	}
	}

	
	/**
	 * Tags the remove button with the catalogue row id and returns false for other views so the
	 * adapter binds their text itself.
	 */
	private class MyBinder implements SimpleCursorAdapter.ViewBinder {

		@Override
		public boolean setViewValue(View view, Cursor q, int columnIndex) {
			boolean rv = false;
            int viewId = view.getId();   
            String id = Integer.toString(q.getInt(0));
            switch(viewId) {
            case R.id.btnRemoveItem:
                   ImageView img = (ImageView) view;
                   img.setTag(id);
                   rv = true;  
            }
            return rv;
		}
		
	}
	
	public void OnDelete(View view) {
        ImageView img = (ImageView) view;
        // The tag is the catalogue _id set by MyBinder, so this removes the entry from the
        // catalogue, not from the list.
        int recordId = Integer.parseInt(img.getTag().toString());
        PLUtils.db.deleteItem(recordId);
        fillData();
        Toast.makeText(this, getString(R.string.item_deleted), Toast.LENGTH_SHORT).show();
    }

}
