/*
 * Tests the list screen: rows shown as checkboxes with unchecked ones first, checking stored as
 * "Y" or "", removal, reset, clear, the sort menu, up navigation and the add button. It also tests
 * smart sort. When the screen pauses at a known place, the order in which rows were checked is
 * merged into that place's stored shop order, and later openings sort rows by it. openList returns
 * the controller so tests can pause the screen. learn and check set up stored orders and check
 * rows by name, because positions shift as rows get checked.
 */
package si.dortevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.preference.PreferenceManager;
import android.support.v4.app.NavUtils;
import android.widget.CheckBox;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class ListActivityTest extends AppTest {

	/** Opens the main screen's list at position as a tap on its row does. */
	static ActivityController<ListActivity> openList(DorteVexActivity main, int position) {
		// The screen is built from the intent that the row tap started, so its extras match the
		// real flow.
		tapRow((ListView) main.findViewById(R.id.eLists), position);
		Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
		return Robolectric.buildActivity(ListActivity.class, started).setup();
	}

	/** The rows as shown, e.g. "[ ] Water, [x] Bread". */
	static String rows(ListActivity screen) {
		ListView list = screen.findViewById(R.id.listShop);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++) {
			CheckBox box = row(list, i).findViewById(R.id.shopItem);
			text.append(i > 0 ? ", " : "").append(box.isChecked() ? "[x] " : "[ ] ").append(box.getText());
		}
		return text.toString();
	}

	static CheckBox box(ListActivity screen, int position) {
		return row((ListView) screen.findViewById(R.id.listShop), position).findViewById(R.id.shopItem);
	}

	/**
	 * Concatenates the place's stored item names in order, for example "WaterBread".
	 */
	static String shopOrder(String place) {
		Cursor q = PLUtils.db.getShopOrder(PLUtils.db.getPlaceId(place));
		StringBuilder text = new StringBuilder();
		while (q.moveToNext())
			text.append(q.getString(0));
		return text.toString();
	}

	@Test
	public void showsRowsAsCheckBoxesUncheckedFirstTitledWithListName() {
		DorteVexActivity main = startMain();
		// Row 1 is Bread; checked before opening, it shows after the unchecked Water.
		PLUtils.db.checkItem(1, "Y");
		ListActivity list = openList(main, 0).get();
		assertEquals("Shoping list", list.getTitle().toString());
		assertEquals("[ ] Water, [x] Bread", rows(list));
	}

	@Test
	public void checkingStoresYOrEmptyAndMainCountsFollow() {
		DorteVexActivity main = startMain();
		ListActivity list = openList(main, 0).get();
		// Box 0 is Bread, first in name order while both are unchecked; checking it moves it below
		// Water.
		box(list, 0).performClick();
		assertEquals("[ ] Water, [x] Bread", rows(list));
		Cursor q = PLUtils.db.getShopList(1, -1, false);
		q.moveToLast();
		assertEquals("Bread", q.getString(1));
		assertEquals("Y", q.getString(2));
		// Delivering the result recounts the main screen: one of two checked gives progress 50.
		shadowOf(main).receiveResult(list.getIntent(), Activity.RESULT_OK, null);
		assertEquals("Shoping list | 2 items, 1 unchecked | 50",
				DorteVexActivityTest.listRow((ListView) main.findViewById(R.id.eLists), 0));

		// Box 1 is now the checked Bread; unchecking stores "" and name order returns.
		box(list, 1).performClick();
		assertEquals("[ ] Bread, [ ] Water", rows(list));
		q = PLUtils.db.getShopList(1, -1, false);
		q.moveToFirst();
		assertEquals("", q.getString(2));
	}

	@Test
	public void removeImageRemovesRow() {
		ListActivity list = openList(startMain(), 0).get();
		// Removal needs no confirmation.
		row((ListView) list.findViewById(R.id.listShop), 0).findViewById(R.id.btnRemove1).performClick();
		assertEquals("Item removed", ShadowToast.getTextOfLatestToast());
		assertEquals("[ ] Water", rows(list));
	}

	@Test
	public void resetUnchecksEveryRowOnYesOnly() {
		ListActivity list = openList(startMain(), 0).get();
		// Checking Bread first means a No answer leaves a visible checked row.
		box(list, 0).performClick();
		list.findViewById(R.id.btnReset).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("[ ] Water, [x] Bread", rows(list));
		list.findViewById(R.id.btnReset).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("[ ] Bread, [ ] Water", rows(list));
	}

	@Test
	public void menuClearEmptiesListOnYesOnly() {
		ListActivity list = openList(startMain(), 0).get();
		shadowOf(list).clickMenuItem(R.id.mnuClear);
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals("[ ] Bread, [ ] Water", rows(list));
		shadowOf(list).clickMenuItem(R.id.mnuClear);
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("", rows(list));
	}

	@Test
	public void menuSortChoiceIsKeptPerPlaceAndList() {
		DorteVexActivity main = startMainAt("Shop");
		int place = PLUtils.db.getPlaceId("Shop");
		// At a known place, the default sort follows the stored order, so Water comes before
		// Bread.
		PLUtils.db.addToShopOrder(place, 0, "Water");
		PLUtils.db.addToShopOrder(place, 1, "Bread");
		ListActivity list = openList(main, 0).get();
		assertEquals("[ ] Water, [ ] Bread", rows(list));

		shadowOf(list).clickMenuItem(R.id.mnuSort);
		// Choice 0 switches to name order and saves false under "<place id>-<list id>", so the
		// list reopens sorted the same way.
		shadowOf(dialog()).clickOnItem(0);
		idle();
		assertEquals("[ ] Bread, [ ] Water", rows(list));
		assertFalse(PreferenceManager.getDefaultSharedPreferences(list).getBoolean(place + "-1", true));
		assertEquals("[ ] Bread, [ ] Water", rows(openList(main, 0).get()));

		shadowOf(list).clickMenuItem(R.id.mnuSort);
		// Choice 1 restores the stored shop order.
		shadowOf(dialog()).clickOnItem(1);
		idle();
		assertEquals("[ ] Water, [ ] Bread", rows(list));
	}

	@Test
	public void leavingAtKnownPlaceLearnsCheckOrderForSmartSort() {
		DorteVexActivity main = startMainAt("Shop");
		ActivityController<ListActivity> controller = openList(main, 0);
		// With both unchecked, box 1 is Water; box 0 is then Bread, so the check order is Water,
		// Bread.
		box(controller.get(), 1).performClick();
		box(controller.get(), 0).performClick();
		// The shop order is learned on pause.
		controller.pause();
		assertEquals("WaterBread", shopOrder("Shop"));
		PLUtils.db.resetList(1);
		// After resetList unchecks all rows, the learned order puts Water first.
		assertEquals("[ ] Water, [ ] Bread", rows(openList(main, 0).get()));
	}

	@Test
	public void checkOrderMergesIntoStoredOrderByTheRulesAndOnlyAtKnownPlace() {
		DorteVexActivity main = startMain();
		ActivityController<ListActivity> controller = openList(main, 0);
		check(controller.get(), "Bread");
		// No place has been saved yet, so pausing stores no order.
		controller.pause();
		assertEquals(0, PLUtils.db.getShopOrder(-1).getCount());

		main = startMainAt("Shop");
		// Emptying the list and adding one row per letter lets learn check the letters by name.
		PLUtils.db.emptyList(1);
		for (String item : new String[] {"A", "B", "C", "X"}) {
			PLUtils.db.addItem(1, item);
		}
		// Stored ABC with C then A checked gives BCA; AB with X then B gives AXB; ABC with C, X, A
		// gives XBCA.
		assertEquals("BCA", learn(main, "ABC", "CA"));
		assertEquals("AXB", learn(main, "AB", "XB"));
		assertEquals("XBCA", learn(main, "ABC", "CXA"));
	}

	/** Stores one letter-named item per position for "Shop", checks the letters in turn, leaves. */
	static String learn(DorteVexActivity main, String stored, String checks) {
		int place = PLUtils.db.getPlaceId("Shop");
		// Clearing first means the stored order is exactly the letters given, at positions 0 up to
		// length minus 1.
		PLUtils.db.deleteShopOrder(place);
		for (int i = 0; i < stored.length(); i++)
			PLUtils.db.addToShopOrder(place, i, stored.substring(i, i + 1));
		// Unchecking every row keeps checks left by the previous run out of the learned order.
		PLUtils.db.resetList(1);
		ActivityController<ListActivity> controller = openList(main, 0);
		for (char item : checks.toCharArray())
			check(controller.get(), String.valueOf(item));
		controller.pause();
		return shopOrder("Shop");
	}

	/**
	 * Finds the row by its text, because checked rows move and positions change; it throws if no
	 * row has that name.
	 */
	static void check(ListActivity screen, String item) {
		for (int i = 0; i < ((ListView) screen.findViewById(R.id.listShop)).getCount(); i++) {
			CheckBox box = box(screen, i);
			if (box.getText().toString().equals(item)) {
				box.performClick();
				return;
			}
		}
		throw new AssertionError("no row " + item);
	}

	@Test
	public void upGoesToMainScreen() {
		ListActivity list = openList(startMain(), 0).get();
		// NavUtils throws when the manifest names no parent; Robolectric's system then refuses
		// the navigation itself, so the resolved parent is what can be seen.
		assertTrue(shadowOf(list).clickMenuItem(android.R.id.home));
		// The parent resolves to the main screen.
		assertEquals(DorteVexActivity.class.getName(),
				NavUtils.getParentActivityIntent(list).getComponent().getClassName());
	}

	@Test
	public void addButtonOpensItemsAndComingBackRefreshesRows() {
		ListActivity list = openList(startMain(), 0).get();
		// The catalogue is started for a result with the list's id and name as extras.
		list.findViewById(R.id.btnAddItem).performClick();
		ShadowActivity.IntentForResult started = shadowOf(list).getNextStartedActivityForResult();
		assertEquals(ItemsActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.intent.getIntExtra("listId", 0));
		assertEquals("Shoping list", started.intent.getStringExtra("listName"));
		PLUtils.db.addItem(1, "Milk");
		// Delivering the result reloads the rows, so Milk shows in name order.
		shadowOf(list).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals("[ ] Bread, [ ] Milk, [ ] Water", rows(list));
	}
}
