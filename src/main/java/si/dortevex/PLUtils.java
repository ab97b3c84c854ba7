/*
 * Static helpers and shared state: one database handle, the current place and network, and a date
 * format, used by all screens. The remaining methods reformat day.month.year and year-month-day
 * strings, split "name (network)" labels, and list the saved places whose network is among the
 * scanned ones.
 */
package si.dortevex;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.util.List;

public class PLUtils {
	
	public static PLDbAdapter db;
	
	public static String currentPlaceName = "";
	public static String currentWifiId = "";
	public static boolean unknownPlace = false;
	public static DateFormat dateFormat;
	public static int listId = 0;
	
	/**
	 * Pads to at least two digits: 5 gives "05", 123 stays "123".
	 */
	public static String Format00(int what) {
		DecimalFormat dec = new DecimalFormat("00");
		return dec.format(what);
	}
	
	/**
	 * Reads day, month and year from fixed positions of a day.month.year string and returns
	 * year-month-day; input shorter than ten characters throws StringIndexOutOfBoundsException.
	 */
	public static String DateToNative(String LocDate)
	{
		String dan = LocDate.substring(0, 2); 
		String mesec = LocDate.substring(3, 5);
		String leto = LocDate.substring(6, 10);
		return leto + "-" + mesec + "-" + dan;
	}

	public static String NativeToDate(String LocDate)
	{
		String leto = LocDate.substring(0, 4);
		String mesec = LocDate.substring(5, 7); 
		String dan = LocDate.substring(8, 10);
		return dan + "." + mesec + "." + leto;
	}
	
	public static String extractPlace(String place) {
		int index = place.indexOf(" (");
		if (index != -1) return place.substring(0, index);
		return place;
	}
	
	/**
	 * "Home (net)" gives "net": the text after " (" with its last character dropped. Without " ("
	 * the result is empty.
	 */
	public static String extractWifi(String place) {
		int index = place.indexOf(" (");
		String result = "";
		if (index != -1) {
	    	result = place.substring(index+2);
    		result = result.substring(0,result.length()-1);
		} 
		return result;
	}
	
	/**
	 * Column 1 is the place name and column 2 its network. Returns "" when the scan is empty or
	 * null, "?" when no place matches, else each matching name followed by ";".
	 */
	public static String IdentifyPlaceByWifi(Activity activity) {
		String place = "";
		WifiManager mWifiManager = (WifiManager) activity.getSystemService (Context.WIFI_SERVICE);

		List<ScanResult> wfList = mWifiManager.getScanResults();
		
		if (wfList != null && wfList.size() > 0) {
			//searching database for matching wifi
			Cursor places = db.getPlaces();
			places.moveToFirst();
			
			for (int cc=0; cc < places.getCount(); cc++) {
				for (int cd = 0; cd < wfList.size(); cd++) {
					ScanResult r = wfList.get(cd);
					if (r.SSID.equals(places.getString(2))) {
						place += places.getString(1) + ";";
						break;
					}
				}
				places.moveToNext();			
			}
			places.close();
			if (place.equals("")) {
				place = "?";
			}
		}
		
		return place;
	}
	
}
