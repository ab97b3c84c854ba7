/*
 * Lists the saved places with their networks and deletes one when its remove button is tapped. The
 * cursor comes from the shared PLUtils database; MyBinder stores each row id on its remove button,
 * and OnDelete reads that id back, deletes the row, replaces the cursor and refills the list.
 */
package si.dortevex;

import android.database.Cursor;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;
import android.widget.Toast;

public class PlacesActivity extends AppCompatActivity  {
	
    private Cursor cursor;
    private ListView myList;
	
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.placeslayout);
        
        getSupportActionBar().setBackgroundDrawable( new ColorDrawable(getResources().getColor(R.color.ColorPrimary)));
        
        myList = this.findViewById(R.id.listPlaces);
        
        fillData();
	}
	


    private void fillData() {

    	cursor=PLUtils.db.getPlaces();
    	startManagingCursor(cursor);

    	// The name and network use the adapter's default text binding; only the remove button goes
    	// through MyBinder.
    	String[] from = new String[] {"place", "_id", "network"};

    	int[] to = new int[] {R.id.placeName, R.id.btnRemoveItem, R.id.placeNetwork};

    	SimpleCursorAdapter lista = new SimpleCursorAdapter(this, R.layout.row_places, cursor,from, to);
    	lista.setViewBinder(new MyBinder());

        myList.setAdapter(lista);
    }
    
    private class MyBinder implements SimpleCursorAdapter.ViewBinder {
    	public boolean setViewValue(View view, Cursor cursor, int columnIndex) {

    		ImageView img;
    		boolean result=false;
    		int viewId = view.getId();
    		// Column 0, the row id, becomes the button's tag for OnDelete.
    		String idStr = Integer.toString(cursor.getInt(0));
    		switch (viewId) {
    			case R.id.btnRemoveItem:
    				img=(ImageView) view;
    				img.setTag(idStr);
    				result = true;
    				break;
    		}
			return result;
    	}
    }
    
    public void OnDelete(View view) {
    	
    	ImageView img=(ImageView) view;
    	final int recordId = Integer.parseInt(img.getTag().toString());
    	PLUtils.db.deletePlace(recordId);
    	// The old cursor is released before fillData creates and manages a new one.
    	stopManagingCursor(cursor);
    	cursor.close();
    	
		fillData();
		Toast.makeText(this,getString(R.string.place_deleted), Toast.LENGTH_SHORT).show();
    }    
}
