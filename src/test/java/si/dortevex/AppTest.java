package si.dortevex;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.List;

/** Shared set-up for the app's tests: PLUtils is static, so each test starts it afresh. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	@Before
	public void resetStatics() {
		PLUtils.db = null;
		PLUtils.currentPlaceName = "";
		PLUtils.currentWifiId = "";
		PLUtils.unknownPlace = false;
		PLUtils.listId = 0;
	}

	static DorteVexActivity startMain() {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage("si.dortevex");
		return Robolectric.buildActivity(DorteVexActivity.class, launch).setup().get();
	}

	/** Starts the main screen where the network place + "Net" is scanned and saves it as place. */
	static DorteVexActivity startMainAt(String place) {
		scan(place + "Net");
		DorteVexActivity main = startMain();
		main.findViewById(R.id.lblPlaceInfo).performClick();
		typeInDialog(place);
		answer(DialogInterface.BUTTON_POSITIVE);
		return main;
	}

	static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	static void scan(String... networks) {
		List<ScanResult> results = new ArrayList<ScanResult>();
		for (String ssid : networks) {
			ScanResult r = new ScanResult();
			r.SSID = ssid;
			results.add(r);
		}
		shadowOf(context().getSystemService(WifiManager.class)).setScanResults(results);
	}

	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The row view at position, as the list's own adapter makes it. */
	static View row(ListView list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	static void tapRow(ListView list, int position) {
		row(list, list.getCount() - 1); // leave the cursor elsewhere, as drawing the list does
		shadowOf(list).performItemClick(position);
		idle();
	}

	static AlertDialog dialog() {
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static void typeInDialog(String text) {
		((EditText) shadowOf(dialog()).getView()).setText(text);
	}

	static void answer(int button) {
		dialog().getButton(button).performClick();
		idle();
	}
}
