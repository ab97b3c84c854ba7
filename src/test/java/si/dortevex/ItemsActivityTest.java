/*
 * Tests the catalogue screen that a list's add button opens. openItems follows the real path: main
 * screen, first list, add button. It then builds the catalogue from the intent the list screen
 * started, so the extras match. catalogue reads the shown entries, and listRows rebuilds the main
 * and list screens to see which rows were added. The sample catalogue holds Bread and Water.
 */
package si.dortevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class ItemsActivityTest extends AppTest {

	/** Opens the catalogue for the main screen's first list, as ListActivity's add button does. */
	static ItemsActivity openItems() {
		ListActivity list = ListActivityTest.openList(startMain(), 0).get();
		list.findViewById(R.id.btnAddItem).performClick();
		return Robolectric.buildActivity(ItemsActivity.class,
				shadowOf(list).getNextStartedActivityForResult().intent).setup().get();
	}

	/**
	 * Joins the shown entry names with ", ", for example "Bread, Water".
	 */
	static String catalogue(ItemsActivity screen) {
		ListView list = screen.findViewById(R.id.listItems);
		StringBuilder text = new StringBuilder();
		for (int i = 0; i < list.getCount(); i++)
			text.append(i > 0 ? ", " : "").append(((TextView) row(list, i).findViewById(R.id.listItem)).getText());
		return text.toString();
	}

	/**
	 * A fresh pair of screens is built on each call, so the rows reflect the database as it is
	 * now.
	 */
	static String listRows() {
		return ListActivityTest.rows(ListActivityTest.openList(startMain(), 0).get());
	}

	@Test
	public void searchFieldNarrowsCatalogue() {
		ItemsActivity items = openItems();
		// The title is "Add to " followed by the name of the list.
		assertEquals("Add to Shoping list", items.getTitle().toString());
		assertEquals("Bread, Water", catalogue(items));
		((EditText) items.findViewById(R.id.eSearch)).setText("at");
		assertEquals("Water", catalogue(items));
	}

	@Test
	public void addButtonAddsTypedTextToListAndNewNamesToCatalogue() {
		ItemsActivity items = openItems();
		EditText search = items.findViewById(R.id.eSearch);
		// With an empty search field the button does nothing, so no toast appears.
		items.findViewById(R.id.btnAdd).performClick();
		assertNull(ShadowToast.getLatestToast());

		// A new name is added to the list and the catalogue, the field is cleared, and the
		// catalogue stays in name order.
		search.setText("Milk");
		items.findViewById(R.id.btnAdd).performClick();
		assertEquals("Added Milk", ShadowToast.getTextOfLatestToast());
		assertEquals("", search.getText().toString());
		assertEquals("Bread, Milk, Water", catalogue(items));

		// A name already in the catalogue is not entered twice there, but the list still gets a
		// second Bread row.
		search.setText("Bread");
		items.findViewById(R.id.btnAdd).performClick();
		assertEquals("Bread, Milk, Water", catalogue(items));
		assertEquals("[ ] Bread, [ ] Bread, [ ] Milk, [ ] Water", listRows());
	}

	@Test
	public void catalogueRowTapAddsItToList() {
		ItemsActivity items = openItems();
		((EditText) items.findViewById(R.id.eSearch)).setText("at");
		// After the search "at", row 0 is Water; once it is tapped, the catalogue shows both
		// entries again.
		tapRow((ListView) items.findViewById(R.id.listItems), 0);
		assertEquals("Added Water", ShadowToast.getTextOfLatestToast());
		assertEquals("Bread, Water", catalogue(items));
		assertEquals("[ ] Bread, [ ] Water, [ ] Water", listRows());
	}

	@Test
	public void removeImageDeletesCatalogueEntryButNotListRows() {
		ItemsActivity items = openItems();
		// Removing Bread from the catalogue leaves the Bread row already in the list.
		row((ListView) items.findViewById(R.id.listItems), 0).findViewById(R.id.btnRemoveItem).performClick();
		assertEquals("Item deleted", ShadowToast.getTextOfLatestToast());
		assertEquals("Water", catalogue(items));
		assertFalse(PLUtils.db.itemExists("Bread"));
		assertTrue(listRows().contains("Bread"));
	}
}
