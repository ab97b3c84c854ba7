/*
 * Wraps the database reads and writes the screens need, building SQL as strings over the tables
 * PLDatabase creates. open must run before any other method, since it sets the database handle
 * they all use. Text values are quoted by doubling single quotes, and ids are written as numbers.
 * Queries return cursors the caller closes or manages, while lookups that return plain values
 * close their own.
 */
package si.dortevex;

import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class PLDbAdapter {
	private Context context;
	private SQLiteDatabase database;
	private PLDatabase db;

	public PLDbAdapter(Context context){
		this.context = context;
	}

	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public PLDbAdapter open() throws SQLException {
		db = new PLDatabase(context);
		database = db.getWritableDatabase();
		return this;
	}
	
	public Cursor getLists() {
		// Each list row carries two counts: all its items and those not yet marked 'Y'.
		return database.rawQuery("select _id, name, (select count(*) from shoplist where listid = lists._id) as allitems, (select count(*) from shoplist where listid = lists._id and checked <> 'Y') as tobuy" +
					" from lists order by name", null);
	}
	
	public Cursor getShopList(int id, int place, boolean sortWise) {
		// A left join with this place's shop order keeps every list row even without a stored
		// position; column 2 is the checked flag.
		if (sortWise)
			return database.rawQuery("select _id, shoplist.item, checked, id, shoporder.item as item2 from shoplist left join shoporder on (shoporder.place = " + Integer.toString(place) +
					" and shoplist.item = shoporder.item) where listid = " + Integer.toString(id) + " order by checked, id, shoplist.item", null);
		else
			return database.rawQuery("select _id, item, checked from shoplist where listid = " + Integer.toString(id) +
					" order by checked, item" , null);
	}

	public Cursor getShopOrder(int place) {
		return database.rawQuery("select item from shoporder where place = " + Integer.toString(place) + " order by id", null);
	}

	public void deleteShopOrder(int place) {
		String sql = "delete from shoporder where place = " + Integer.toString(place);
		database.execSQL(sql);
	}
	
	public void addToShopOrder(int place, int id, String item) {
		String sql = "insert into shoporder (place, id, item) "  +
				" values (" + Integer.toString(place) + ", " + Integer.toString(id) + ", '" + item.replace("'","''") + "')";
		database.execSQL(sql);
	}
	
	public int getPlaceId(String place) {
		int rv;
		Cursor q = database.rawQuery("select _id from places where place = '" + String.valueOf(place).replace("'","''") + "'", null);
		// Gives -1 unless exactly one place has this name, so an unknown name gives -1.
		if (q.getCount() == 1) {
			q.moveToFirst();
			rv = q.getInt(0);
		}
		else
			rv = -1;
		q.close();
		return rv;
	}
	
	public void emptyList(int listId) {
		String sql = "delete from shoplist where listid = " + Integer.toString(listId);
		database.execSQL(sql);
	}
	
	public void resetList(int listId) {
		// Unchecks every row of the list without removing any.
		String sql = "update shoplist set checked='' where listid = " + Integer.toString(listId);
		database.execSQL(sql);
	}
	
	public void newList(String name) {
		String sql = "insert into lists (name) values ('" + name.replace("'","''") + "');";
		database.execSQL(sql);
	}
	
	public Cursor getItems(String filter) {
		Cursor cursor;
		if (filter.equals(""))
			cursor = database.rawQuery("select _id, item from items order by item", null);
		else {
			// Substring match: filter "ea" finds "Bread" because of the % on both sides.
			cursor = database.rawQuery("select _id, item from items where item like '%" + filter.replace("'","''") + "%' order by item", null);
		}
		return cursor;
	}
	
	public boolean itemExists(String item) {
		Cursor q = database.rawQuery("select _id, item from items where item ='" + item.replace("'","''") + "'", null);
		// True only for exactly one match; duplicate catalogue entries give false.
		boolean rv = (q.getCount() == 1);
		q.close();
		return rv;
	}
	
	public Cursor getHistory(String fromDate, String toDate) {
		String addWhere = "where ";
		String where = "";
		// "-" means no bound on that side; addWhere switches to " and " once a first condition is
		// present.
		if (!fromDate.equals("-")) {
			where += addWhere + "buydate >= \"" + PLUtils.DateToNative(fromDate) + "\"";
			addWhere = " and ";
		}
		if (!toDate.equals("-")) {
			where += addWhere + "buydate <= \"" + PLUtils.DateToNative(toDate) + "\"";
		}
		return database.rawQuery("select _id, buydate, place, price from history " + where + 
				" union all select 0 as _id, 'SUM' as buydate, '' as place, SUM(price) as price from history " + where, null);
	}
	
	public Cursor getHistoryRecord(int id) {
		return database.rawQuery("select buydate, place, price, notes, items from history where _id = " + Integer.toString(id), null);
	}
	
	public void addItem(int listId, String item) {
		// The new row starts unchecked with an empty flag.
		String sql = "insert into shopList (listid, item, checked) values (" + Integer.toString(listId) + ", '" + item.replace("'", "''") + "', '');";
		database.execSQL(sql);
	}
	
	public void removeItem(int id) {
		String sql = "delete from shoplist where _id = " + Integer.toString(id);
        database.execSQL(sql);
	}
	
	public void deleteList(int id) {
		// The list's rows go first, then the list itself.
		String sql1 = "delete from shoplist where listid = " + Integer.toString(id);
		String sql2 = "delete from lists where _id = " + Integer.toString(id);
		database.execSQL(sql1);
		database.execSQL(sql2);
	}
	
	public void newItem(String item) {
		String sql = "insert into items (item) values ('" + item.replace("'", "''") + "');";
		database.execSQL(sql);
	}
	
	public void deleteItem(int id) {
		String sql = "delete from items where _id = " + Integer.toString(id);
		database.execSQL(sql);
	}
	
	public void checkItem(int id, String checked) {
		// The flag is written as given: OnCheck passes "Y" for checked and "" for unchecked.
		String sql = "update shoplist set checked='" + checked + "' where _id = " + Integer.toString(id);
		database.execSQL(sql);
	}
	
	public String getItem(int id) {
		String sql = "select item from shoplist where _id = " + Integer.toString(id);
		Cursor q = database.rawQuery(sql, null);
		q.moveToFirst();
		String rv = q.getString(0);
		q.close();
		return rv;
	}
	
	public void saveBuy(int listId, String place, Double price, String notes) {
		StringBuilder items = new StringBuilder();
		// Only checked rows go into the record, one name per line, with today's date as
		// yyyy-MM-dd.
		Cursor q = database.rawQuery("select item from shoplist where listid = " + Integer.toString(listId) + " and checked = 'Y'", null);
		Calendar c = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		q.moveToFirst();
		for (int i=0; i < q.getCount(); i++) {
			items.append(q.getString(0) + "\n");
			q.moveToNext();
		}
		q.close();
		String sql = "insert into history (buydate, place, price, notes, items) " +
				"values ('" + sdf.format(c.getTime()) + "', '" + place.replace("'","''") + "', " + price.toString() +
				", '" + notes.replace("'","''") + "', '" + items.toString().replace("'","''") + "')";
		database.execSQL(sql);
	}
	
	public Cursor getPlaces() {
		return database.rawQuery("select _id, place, network, defaultlist from places order by place", null);
	}
	
	public String getPlace(String wifi) {
		Cursor q = database.rawQuery("select place from places where network = '" + wifi.replace("'","''") + "'", null);
		q.moveToFirst();
		// First place bound to this network name, or "" when none is.
		String rv = (q.getCount() > 0) ? q.getString(0) : "";
		q.close();
		return rv;
	}

	public void deletePlace(int id) {
		String sql = "delete from places where _id = " + Integer.toString(id);
		database.execSQL(sql);
	}
	
	public void savePlace(String place, String wifi) {
		String sql;
		Cursor q = database.rawQuery("select _id from places where place = '" + place.replace("'","''") + "'", null);
		// Inserts the place if the name is new, otherwise replaces its network; defaultlist is not
		// set here.
		if (q.getCount() == 0)
			sql = "insert into places (place, network) values ('" + place.replace("'","''") + "', '" + wifi.replace("'","''") + "');";
		else
			sql = "update places set network='" + wifi.replace("'","''") + "' where place = '" + place.replace("'","''") + "'";
		q.close();
		database.execSQL(sql);
	}
	
	public void emptyHistory() {
		String sql = "delete from history";
		database.execSQL(sql);
	}
}
