/*
 * Shows the saved shopping lists with a progress bar each, and labels the current place by
 * matching visible Wi‑Fi networks against saved places. fillData builds a cursor adapter whose
 * MyBinder fills the per-row views, setPlace refreshes the place label and the shared PLUtils
 * place fields, and the click handlers open dialogs or other screens. The database handle and the
 * current place live in static PLUtils fields, so ListActivity and PlacesActivity see the same
 * state. Both child screens are started with request code 1, so returning from either reloads the
 * lists.
 */
package si.dortevex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

public class DorteVexActivity extends AppCompatActivity {

    /**
     * Holds this activity so the anonymous listeners can pass it as a Context.
     */
    private Activity Self;
    private Cursor cursor;
    private ListView eLists;
    private ImageButton btnAddList;
    /**
     * Id of the list awaiting delete confirmation; OnDelete sets it and the dialog listener reads
     * it later, after OnDelete has returned.
     */
    private int selectedList;
    /**
     * Result of the last setPlace check; onPlaceInfoClick uses it to choose between rechecking
     * Wi‑Fi and handling the place.
     */
    private boolean wifiDisabled;

    private TextView lblPlaceInfo;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

		Self=this;
        getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.ColorPrimary)));

        eLists = findViewById(R.id.eLists);
        
        lblPlaceInfo = findViewById(R.id.lblPlaceInfo);
        
		PLUtils.dateFormat = android.text.format.DateFormat.getDateFormat(getApplicationContext());

		// The adapter is created and opened only once and then shared through PLUtils, so a
		// recreated activity reuses the open handle.
		if (PLUtils.db == null) {
			PLUtils.db= new PLDbAdapter(this); 	
			PLUtils.db.open();
		}
        
		btnAddList = findViewById(R.id.btnAddList);
		btnAddList.setOnClickListener(new View.OnClickListener() {
    		public void onClick(View v) {
            	AlertDialog.Builder alert = new AlertDialog.Builder(Self);
                
                alert.setTitle(Self.getString(R.string.new_list));
                
    			final EditText inputEdit = new EditText(Self);
    			inputEdit.setInputType(InputType.TYPE_CLASS_TEXT);
    			inputEdit.setText("");
    			alert.setView(inputEdit);

    			alert.setPositiveButton(Self.getString(R.string.ok), new DialogInterface.OnClickListener() {
    				public void onClick(DialogInterface dialog, int whichButton) {
    					// A blank name closes the dialog without creating a list.
    					if (!inputEdit.getText().toString().equals("")) {
    						PLUtils.db.newList(inputEdit.getText().toString()); 
    						fillData();
    					} 
    				}
    			});
                
    			alert.setNegativeButton(Self.getString(R.string.cancel), null);
    			alert.show();        		
    		}
       	});
		
		fillData();
		setPlace();
     }
	
	@Override
	protected void onResume() {
		super.onResume();
		// Rescans on every resume so the label follows the networks seen after returning from
		// another screen.
		setPlace();
	}

	private void fillData() {

		eLists.setVisibility(View.VISIBLE);
        
    	// Each call queries a fresh cursor; startManagingCursor ties it to this activity's
    	// lifecycle.
    	cursor=PLUtils.db.getLists();
    	startManagingCursor(cursor);

    	// "allitems" appears three times only so the adapter calls the binder for three more
    	// views; MyBinder reads fixed column positions and ignores which column was mapped.
    	String[] from = new String[] {"name"
    			,"allitems"
        		,"allitems"
        		,"allitems"
    			};

		int[] to = new int[] {R.id.eList
    			,R.id.btnRemoveList
    			,R.id.eListInfo
    			,R.id.Progress};

    	SimpleCursorAdapter lista = new SimpleCursorAdapter(this, R.layout.row_list, cursor,from, to);
    	lista.setViewBinder(new MyBinder());

        eLists.setAdapter(lista);

        
        eLists.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // getItemAtPosition moves the adapter's cursor to the tapped row and returns it.
                Cursor row = (Cursor) parent.getItemAtPosition(position);
                // Column 0 is the list id and column 1 its name; both go to ListActivity as
                // extras.
                int listId = row.getInt(0);
                String listName = row.getString(1);
                
            	Intent shop = new Intent(Self, ListActivity.class);
                shop.putExtra("id", listId);
                shop.putExtra("name", listName);
                
                startActivityForResult(shop, 1);
        	}
        }); 
    
    }
    
	/**
	 * Handles the info text, delete button and progress bar, and returns false for any other view
	 * so the adapter does its default binding, such as the name into eList.
	 */
	private class MyBinder implements SimpleCursorAdapter.ViewBinder {
    	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

    		TextView txt; 
    		ImageView img; 
    		ProgressBar bar;
    		boolean result=false;
    		int viewId = view.getId();
    		// Column 0, the list id, is kept as the delete button's tag for OnDelete to read.
    		String idStr = Integer.toString(cursor.getInt(0));
    		switch (viewId) {
    			case R.id.eListInfo: 
    				txt=(TextView) view;
    				// Column 2 is the total item count and column 3 the count shown with the
    				// "unchecked" label; a zero there shows the all-checked text instead.
    				if (cursor.getInt(3)==0) {
    				    txt.setText(cursor.getString(2) + " " + Self.getString(R.string.items_count) + " " + Self.getString(R.string.all_checked));
    				} else {
    				    txt.setText(cursor.getString(2) + " " + Self.getString(R.string.items_count) + " " + cursor.getString(3) + " " + Self.getString(R.string.unchecked));
    				}
    				result=true; 
    				break;
    			case R.id.btnRemoveList:
    				img=(ImageView) view;
    				img.setTag(idStr);
    				result = true;
    				break;
    			case R.id.Progress:
					bar=(ProgressBar) view;
					// Checked share is total minus column 3; for example 10 items with 4 unchecked
					// gives 6/10*100 = 60. A zero in column 3 sets 100 without dividing.
					if (cursor.getInt(3) ==0) {						
						bar.setProgress(100);
					} else {       					           					
    					float vseh = cursor.getInt(2);
    					float checked = vseh-cursor.getInt(3);
    					bar.setProgress(Math.round(checked/vseh*100));
					}
    				result = true;  
					break; 
    		}
			return result;
    	}
    }
    
    /**
     * Sets the label to the disabled-Wi‑Fi text, a saved place name, or the unknown-place text. An
     * empty or null scan list leaves the label and the PLUtils fields unchanged.
     */
    private void setPlace(){
		WifiManager mWifiManager = (WifiManager) getSystemService (Context.WIFI_SERVICE);
		if (!mWifiManager.isWifiEnabled()) {
			wifiDisabled = true;
			lblPlaceInfo.setText(getString(R.string.wifidisabled)); 
		} else {
			wifiDisabled = false;
			List<ScanResult> wfList = mWifiManager.getScanResults();
			
			if (wfList != null && wfList.size() > 0) {
				
				String place = ""; 
				
			    // searching database for matching wifi
				for (int cd = 0; cd < wfList.size(); cd++) {
					ScanResult r = wfList.get(cd);
				    	
					place = PLUtils.db.getPlace(r.SSID);
					// The first scanned network with a saved place wins; the rest are not checked.
					if (!place.equals("")) {
						PLUtils.currentPlaceName = place;
						PLUtils.currentWifiId = r.SSID;
						PLUtils.unknownPlace = false; 
						lblPlaceInfo.setText(PLUtils.currentPlaceName);
						return;
					} 
				}
				
				// no known place; the first network identifies a new one
				lblPlaceInfo.setText(getString(R.string.unknownplace)); 
				// An empty currentPlaceName is what later makes onPlaceInfoClick offer to save
				// this network as a new place.
				ScanResult r = wfList.get(0);
				PLUtils.currentPlaceName = "";
				PLUtils.currentWifiId = r.SSID;
			}									
		}
    }
    
    /**
     * Takes a View so it can serve as a click handler. If Wi‑Fi was off it only rechecks once
     * Wi‑Fi is on; otherwise an unknown place opens a naming dialog and a known one opens
     * PlacesActivity.
     */
    public void onPlaceInfoClick(View v){
    	if (wifiDisabled) {
    		WifiManager mWifiManager = (WifiManager) getSystemService (Context.WIFI_SERVICE);
    		if (mWifiManager.isWifiEnabled()) {
    			setPlace();
    		}
    	} else {
    	    if (PLUtils.currentPlaceName.equals("")) {
	            AlertDialog.Builder alert = new AlertDialog.Builder(this);
	            alert.setTitle(getString(R.string.newplace));
	            alert.setMessage(getString(R.string.identifiedby) + " " + PLUtils.currentWifiId );
	 
	            final EditText inputEdit = new EditText(this);
	            alert.setView(inputEdit);
	
	            alert.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	// The typed text is saved as-is; an empty entry leaves currentPlaceName
	                	// empty, so the next tap opens this dialog again.
	                	PLUtils.currentPlaceName = inputEdit.getText().toString();
	                	PLUtils.db.savePlace(PLUtils.currentPlaceName,PLUtils.currentWifiId);
	                	lblPlaceInfo.setText(PLUtils.currentPlaceName);
	                }
	            });
	 
	            alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    // Canceled.
	                }
	            });
	 
	            alert.show();         
    	    } else {
    	    	Intent places=new Intent(this, PlacesActivity.class);
	        	startActivityForResult(places,1);
    	    }
    	}
    }
    
    public void OnDelete(View view) {
    	
    	ImageView img=(ImageView) view;
    	// The tag holds the list id set by MyBinder for this row.
    	selectedList = Integer.parseInt(img.getTag().toString());
    
    	
    	 DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
    	        @Override
    	        public void onClick(DialogInterface dialog, int which) {
    	            switch (which){
    	            case DialogInterface.BUTTON_POSITIVE:
                    	PLUtils.db.deleteList(selectedList);
                    	fillData();
            			Toast.makeText(Self,Self.getString(R.string.list_deleted), Toast.LENGTH_SHORT).show();
    	                break;

    	            case DialogInterface.BUTTON_NEGATIVE:
    	                break;
    	            }
    	        }
    	    };

    	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	    builder.setMessage(getString(R.string.delete_list)).setPositiveButton(getString(R.string.yes), dialogClickListener)
    	        .setNegativeButton(getString(R.string.no), dialogClickListener).show();
    }
    
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Both child screens use request code 1, so any return refreshes the counts and progress
		// bars.
		if (requestCode == 1) {
			  fillData();		
		}
	}
}
