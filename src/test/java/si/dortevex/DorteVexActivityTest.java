/*
 * Drives the main screen through Robolectric: the list of lists with item counts and a progress
 * bar, adding and deleting lists through dialogs, opening a list for a result, the place label,
 * and the places screen. The tests rely on the two sample lists present at first start: "Shoping
 * list" (id 1) with two unchecked rows and "To do" with one. listRow reads one row's name, info
 * text and progress into a single string so each case can be checked in one assertion.
 */
package si.dortevex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

public class DorteVexActivityTest extends AppTest {

	/**
	 * Gives "name | info | progress", for example "To do | 1 items, 1 unchecked | 0".
	 */
	static String listRow(ListView lists, int position) {
		View row = row(lists, position);
		return ((TextView) row.findViewById(R.id.eList)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.eListInfo)).getText() + " | "
				+ ((ProgressBar) row.findViewById(R.id.Progress)).getProgress();
	}

	@Test
	public void startShowsSampleListsSortedByName() {
		// The rows come in name order, and progress is 0 while nothing is checked.
		ListView lists = startMain().findViewById(R.id.eLists);
		assertEquals(2, lists.getCount());
		assertEquals("Shoping list | 2 items, 2 unchecked | 0", listRow(lists, 0));
		assertEquals("To do | 1 items, 1 unchecked | 0", listRow(lists, 1));
	}

	@Test
	public void addButtonAddsNamedListInNameOrderAndIgnoresEmptyName() {
		DorteVexActivity main = startMain();
		ListView lists = main.findViewById(R.id.eLists);
		// A new empty list shows as "all checked" with progress 100, the same scale on which one
		// checked row of two gives 50.
		main.findViewById(R.id.btnAddList).performClick();
		typeInDialog("Apples");
		answer(DialogInterface.BUTTON_POSITIVE);
		// "Apples" sorts before the sample lists, so it takes position 0.
		assertEquals("Apples | 0 items, all checked | 100", listRow(lists, 0));

		// Yes with nothing typed adds no list, so the count stays at three.
		main.findViewById(R.id.btnAddList).performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(3, lists.getCount());
	}

	@Test
	public void removeImageDeletesListAndItsRowsOnYesOnly() {
		DorteVexActivity main = startMain();
		ListView lists = main.findViewById(R.id.eLists);
		// The remove image sits inside the row view that the adapter builds; answering No leaves
		// both lists.
		row(lists, 0).findViewById(R.id.btnRemoveList).performClick();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertEquals(2, lists.getCount());

		row(lists, 0).findViewById(R.id.btnRemoveList).performClick();
		assertEquals("Delete this list?", shadowOf(dialog()).getMessage().toString());
		// Yes removes "Shoping list" and its rows as well, as the empty getShopList for list 1
		// shows.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals(1, lists.getCount());
		assertEquals("To do | 1 items, 1 unchecked | 0", listRow(lists, 0));
		assertEquals("List deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(0, PLUtils.db.getShopList(1, -1, false).getCount());
	}

	@Test
	public void rowTapOpensThatListAndComingBackRefreshesCounts() {
		DorteVexActivity main = startMain();
		ListView lists = main.findViewById(R.id.eLists);
		// The row tap starts the list screen for a result, with the list's id and name as extras
		// and request code 1.
		tapRow(lists, 0);
		ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(ListActivity.class.getName(), started.intent.getComponent().getClassName());
		assertEquals(1, started.intent.getIntExtra("id", 0));
		assertEquals("Shoping list", started.intent.getStringExtra("name"));
		assertEquals(1, started.requestCode);

		// Adding a row while the list screen is open, then delivering its result, shows that the
		// main screen recounts on return: 2 + 1 = 3 items.
		PLUtils.db.addItem(1, "Milk");
		shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
		assertEquals("Shoping list | 3 items, 3 unchecked | 0", listRow(lists, 0));
	}

	@Test
	public void placeLabelFollowsWifiAndScannedNetworks() {
		WifiManager wifi = context().getSystemService(WifiManager.class);
		// With Wi-Fi off, tapping the label only checks again: the text stays and no dialog opens.
		wifi.setWifiEnabled(false);
		scan("Cafe");
		ActivityController<DorteVexActivity> controller =
				Robolectric.buildActivity(DorteVexActivity.class).setup();
		TextView label = controller.get().findViewById(R.id.lblPlaceInfo);
		assertEquals("Wi-Fi is off (tap to check again)", label.getText().toString());
		label.performClick();
		assertEquals("Wi-Fi is off (tap to check again)", label.getText().toString());
		assertNull(dialog());

		wifi.setWifiEnabled(true);
		label.performClick();
		// Once Wi-Fi is on, "Cafe" matches no saved place, so the label offers to save it.
		assertEquals("Unknown place (tap to save it)", label.getText().toString());

		PLUtils.db.savePlace("Home", "HomeNet");
		scan("Cafe", "HomeNet");
		// Pausing and resuming looks up the place again, so the newly saved HomeNet now shows as
		// "Home".
		controller.pause().resume();
		assertEquals("Home", label.getText().toString());
	}

	@Test
	public void tapAtUnknownPlaceSavesItWithTheScannedNetwork() {
		// Two unknown networks are scanned and the dialog names only CafeNet.
		scan("CafeNet", "OtherNet");
		DorteVexActivity main = startMain();
		TextView label = main.findViewById(R.id.lblPlaceInfo);
		label.performClick();
		assertEquals("Identified by network CafeNet", shadowOf(dialog()).getMessage().toString());
		typeInDialog("Cafe");
		// Yes stores the typed name against that network and shows it on the label.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertEquals("Cafe", label.getText().toString());
		assertEquals("Cafe", PLUtils.db.getPlace("CafeNet"));
	}

	@Test
	public void tapAtKnownPlaceOpensPlaces() {
		// startMainAt has saved "Shop" for ShopNet, so the tap opens the places screen instead of
		// a dialog.
		DorteVexActivity main = startMainAt("Shop");
		main.findViewById(R.id.lblPlaceInfo).performClick();
		assertEquals(PlacesActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void placesShowEachPlaceWithNetworkAndRemoveImageDeletesIt() {
		DorteVexActivity main = startMainAt("Shop");
		PLUtils.db.savePlace("Home", "HomeNet");
		main.findViewById(R.id.lblPlaceInfo).performClick();
		Intent started = shadowOf(main).getNextStartedActivity();
		// The places screen is built from the exact intent that the main screen started.
		PlacesActivity places = Robolectric.buildActivity(PlacesActivity.class, started).setup().get();
		ListView list = places.findViewById(R.id.listPlaces);
		// Home shows before Shop although Shop was saved first.
		assertEquals(2, list.getCount());
		View home = row(list, 0);
		assertEquals("Home", ((TextView) home.findViewById(R.id.placeName)).getText().toString());
		assertEquals("HomeNet", ((TextView) home.findViewById(R.id.placeNetwork)).getText().toString());

		// Removal needs no confirmation; afterwards the deleted network looks up as an empty
		// string.
		home.findViewById(R.id.btnRemoveItem).performClick();
		assertEquals("Place deleted", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getCount());
		assertEquals("Shop", ((TextView) row(list, 0).findViewById(R.id.placeName)).getText().toString());
		assertEquals("", PLUtils.db.getPlace("HomeNet"));
	}
}
