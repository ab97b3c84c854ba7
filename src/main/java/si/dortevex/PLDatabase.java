/*
 * Creates and upgrades the app's SQLite database through SQLiteOpenHelper: six tables for lists,
 * list rows, the item catalogue, places, purchase history and the learned per-place shop order,
 * plus sample rows on first creation.
 */
package si.dortevex;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PLDatabase extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "PrettyShopingListDB";
	/**
	 * Raising this runs onUpgrade on existing installs, which must then bring each older version
	 * up to this schema.
	 */
	private static final int DATABASE_VERSION = 3;

	private static final String LISTS_CREATE =
			"create table lists (_id integer primary key autoincrement, name text);";
	private static final String SHOPLIST_CREATE =
			"create table shoplist (_id integer primary key autoincrement, listid integer, item text, checked text);";
	/**
	 * Has no key: one row per place and position, where id is the position in the learned order.
	 */
	private static final String SHOPORDER_CREATE =
			"create table shoporder (place integer, id integer, item text)";
	private static final String ITEMS_CREATE =
			"create table items (_id integer primary key autoincrement, item text);";
	private static final String PLACES_CREATE =
			"create table places (_id integer primary key autoincrement, place text, network text, defaultlist integer);";
	private static final String HISTORY_CREATE =
			"create table history (_id integer primary key autoincrement, buydate date, place text, price float, notes text, items text);";

	public PLDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase database) {
		database.execSQL(LISTS_CREATE);
		database.execSQL(SHOPLIST_CREATE);
		database.execSQL(ITEMS_CREATE);
		database.execSQL(PLACES_CREATE);
		database.execSQL(HISTORY_CREATE);
		database.execSQL(SHOPORDER_CREATE);
		//fill with sample datas
		database.execSQL("insert into lists (name) values ('Shoping list');");		
		database.execSQL("insert into lists (name) values ('To do');");
		database.execSQL("insert into items (item) values ('Bread');");
		database.execSQL("insert into items (item) values ('Water');");
		// The sample rows refer to lists 1 and 2, the ids autoincrement gives the two lists
		// inserted just above.
		database.execSQL("insert into shoplist (listid, item, checked) values (1, 'Bread', '');");
		database.execSQL("insert into shoplist (listid, item, checked) values (1, 'Water', '');");
		database.execSQL("insert into shoplist (listid, item, checked) values (2, 'Donate if you like this app', '');");
	}

	@Override
	public void onUpgrade(SQLiteDatabase database, int oldVersion,int newVersion) {
		// Version 1 lacks the two place columns and the shop order table, version 2 only the
		// table, so each branch brings its version up to 3.
		if (oldVersion == 1) {
			database.execSQL("alter table places add column network text");
			database.execSQL("alter table places add column defaultlist integer");
			database.execSQL(SHOPORDER_CREATE);
		} else if (oldVersion == 2) {
			database.execSQL(SHOPORDER_CREATE);
		}
	}
}
