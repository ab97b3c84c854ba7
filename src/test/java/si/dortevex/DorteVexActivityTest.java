package si.dortevex;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

public class DorteVexActivityTest extends AppTest {

	static DorteVexActivity startMain() {
		Intent launch = context().getPackageManager().getLaunchIntentForPackage("si.dortevex");
		return Robolectric.buildActivity(DorteVexActivity.class, launch).setup().get();
	}

	static String listRow(ListView lists, int position) {
		android.view.View row = row(lists, position);
		return ((TextView) row.findViewById(R.id.eList)).getText() + " | "
				+ ((TextView) row.findViewById(R.id.eListInfo)).getText() + " | "
				+ ((ProgressBar) row.findViewById(R.id.Progress)).getProgress();
	}

	@Test
	public void startShowsSampleListsSortedByName() {
		ListView lists = startMain().findViewById(R.id.eLists);
		assertEquals(2, lists.getCount());
		assertEquals("Shoping list | 2 items, 2 unchecked | 0", listRow(lists, 0));
		assertEquals("To do | 1 items, 1 unchecked | 0", listRow(lists, 1));
	}
}
