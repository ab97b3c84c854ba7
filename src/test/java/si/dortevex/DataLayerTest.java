/*
 * Tests the database adapter and the PLUtils helpers by calling them directly, not through the
 * screens. One test records purchases and reads history back over date ranges. One checks place
 * lookup by scanned networks and the name and date helpers. One writes a database in an older
 * schema and checks that opening it keeps the data and allows the newer calls. Each test starts
 * from the statics that AppTest resets.
 */
package si.dortevex;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DataLayerTest extends AppTest {

	/**
	 * Returns today shifted by offset days, in the dd.MM.yyyy form that DateToNative and
	 * getHistory take; for example, -1 gives yesterday and 1 gives tomorrow.
	 */
	static String day(int offset) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, offset);
		return new SimpleDateFormat("dd.MM.yyyy").format(c.getTime());
	}

	/**
	 * Joins columns 1 to 3 of each history row as "date place price; ". The trailing total row has
	 * "SUM" and an empty place, hence the two spaces in "SUM  14.75". When no purchase is in range
	 * its total is null, which StringBuilder writes as "null".
	 */
	static String history(PLDbAdapter db, String from, String to) {
		Cursor q = db.getHistory(from, to);
		StringBuilder text = new StringBuilder();
		while (q.moveToNext())
			text.append(q.getString(1)).append(" ").append(q.getString(2)).append(" ").append(q.getString(3)).append("; ");
		return text.toString();
	}

	@Test
	public void purchaseHistoryRecordsCheckedRowsAndSumsByDate() {
		PLDbAdapter db = new PLDbAdapter(context()).open();
		String today = PLUtils.DateToNative(day(0));
		// The apostrophes here and in the notes check that quotes survive storage.
		db.addItem(1, "Tom's tea");
		// Row 1 is the sample Bread row and row 4 is the one just added; the record below lists
		// both names, each ending in a newline.
		db.checkItem(1, "Y");
		db.checkItem(4, "Y");
		db.saveBuy(1, "Joe's", 12.5, "paid 'cash'");
		db.saveBuy(2, "Shop", 2.25, "");

		Cursor record = db.getHistoryRecord(1);
		record.moveToFirst();
		// Record columns are native date, place, price, notes and items, in that order.
		assertEquals(today + "|Joe's|12.5|paid 'cash'|Bread\nTom's tea\n", record.getString(0) + "|"
				+ record.getString(1) + "|" + record.getDouble(2) + "|" + record.getString(3) + "|" + record.getString(4));

		// Both purchases fall on today, so the total is 12.5 + 2.25 = 14.75.
		String all = today + " Joe's 12.5; " + today + " Shop 2.25; SUM  14.75; ";
		// "-" leaves that end of the range open; a same-day range is inclusive, while a range
		// starting tomorrow or ending yesterday finds nothing.
		assertEquals(all, history(db, "-", "-"));
		assertEquals(all, history(db, day(0), day(0)));
		assertEquals("SUM  null; ", history(db, day(1), "-"));
		assertEquals("SUM  null; ", history(db, "-", day(-1)));

		db.emptyHistory();
		assertEquals("SUM  null; ", history(db, "-", "-"));
	}

	@Test
	public void utilsIdentifyPlacesSplitNamesAndConvertDates() {
		// Setting up the activity is what gives PLUtils.db a value for the calls below.
		DorteVexActivity main = Robolectric.buildActivity(DorteVexActivity.class).setup().get();
		// Before any place is saved or network scanned, the lookup returns an empty string.
		assertEquals("", PLUtils.IdentifyPlaceByWifi(main));
		PLUtils.db.savePlace("Work", "WorkNet");
		PLUtils.db.savePlace("Home", "HomeNet");
		scan("Other");
		// Saved places exist but no scanned network matches, so the result is "?".
		assertEquals("?", PLUtils.IdentifyPlaceByWifi(main));
		scan("WorkNet", "Other", "HomeNet");
		// Each match ends in ";", and Home comes first although Work was both saved and scanned
		// first.
		assertEquals("Home;Work;", PLUtils.IdentifyPlaceByWifi(main));

		// "Place (Network)" splits into its two parts; without parentheses the network part is
		// empty.
		assertEquals("Home", PLUtils.extractPlace("Home (Net)"));
		assertEquals("Net", PLUtils.extractWifi("Home (Net)"));
		assertEquals("Home", PLUtils.extractPlace("Home"));
		assertEquals("", PLUtils.extractWifi("Home"));
		assertEquals("2021-03-05", PLUtils.DateToNative("05.03.2021"));
		assertEquals("05.03.2021", PLUtils.NativeToDate("2021-03-05"));
		// Format00 pads to at least two digits and leaves longer numbers unchanged.
		assertEquals("07", PLUtils.Format00(7));
		assertEquals("123", PLUtils.Format00(123));
	}

	/** Writes a database of an older schema with one list and one place, as that version left it. */
	static void oldDatabase(int version) {
		// Deleting first makes each call start from an empty file, so the loop's two versions do
		// not mix.
		context().deleteDatabase("PrettyShopingListDB");
		SQLiteDatabase old = context().openOrCreateDatabase("PrettyShopingListDB", 0, null);
		old.execSQL("create table lists (_id integer primary key autoincrement, name text)");
		old.execSQL("create table shoplist (_id integer primary key autoincrement, listid integer, item text, checked text)");
		old.execSQL("create table items (_id integer primary key autoincrement, item text)");
		old.execSQL("create table history (_id integer primary key autoincrement, buydate date, place text, price float, notes text, items text)");
		// The version 1 places table has no network column, so saving a network for the old place
		// below depends on the upgrade.
		old.execSQL(version == 1 ? "create table places (_id integer primary key autoincrement, place text)"
				: "create table places (_id integer primary key autoincrement, place text, network text, defaultlist integer)");
		old.execSQL("insert into lists (name) values ('Old list')");
		old.execSQL("insert into places (place) values ('Old place')");
		// The stored version number is what makes the adapter's open treat the file as old.
		old.setVersion(version);
		old.close();
	}

	@Test
	public void openUpgradesVersionOneAndTwoKeepingData() {
		// Each pass rewrites the file in that version's schema and opens it afresh.
		for (int version = 1; version <= 2; version++) {
			oldDatabase(version);
			PLDbAdapter db = new PLDbAdapter(context()).open();
			Cursor lists = db.getLists();
			lists.moveToFirst();
			// The list written in the old schema is still read back after the upgrade.
			assertEquals("Old list", lists.getString(1));
			db.savePlace("Old place", "OldNet");
			assertEquals("Old place", db.getPlace("OldNet"));
			int place = db.getPlaceId("Old place");
			// Position 0 is the first slot in the place's shop order.
			db.addToShopOrder(place, 0, "Bread");
			assertEquals(1, db.getShopOrder(place).getCount());
		}
	}
}
