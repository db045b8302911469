/*
 * Entry screen. It copies the bundled station-info zip for city "97" out of the assets into the
 * app's files directory and loads that city into StationManager. It then sets the city name in
 * CityManager and lists the station names. Tapping a row opens StationMapActivity with that
 * station's id and coordinates.
 */
package info.britenix.khmrt.activities;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import info.britenix.khmrt.R;
import info.britenix.khmrt.models.Station;
import info.britenix.khmrt.util.CityManager;
import info.britenix.khmrt.util.Constants;
import info.britenix.khmrt.util.StationManager;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;

public class BriteNixLoading extends ListActivity {

	private ArrayList<Station> mStations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Any failure while copying or loading is rethrown unchecked, so the activity crashes
		// rather than showing an empty list.
		try {
			File f = new File(Constants.getDataPath(this) + "/97/97_stainfo.zip");
			// Creates files/97 on first run. The FileOutputStream below truncates, so the zip is
			// rewritten on every onCreate.
			f.getParentFile().mkdirs();
			InputStream stream = getAssets().open("97/97_stainfo.zip");
			BufferedOutputStream fo = new BufferedOutputStream(new FileOutputStream(f));
			byte[] buf = new byte[1024];
			int c;
			while ((c = stream.read(buf)) != -1)
			{
				fo.write(buf, 0, c);
			}
			fo.close();
			stream.close();
			StationManager.getSingleton().loadCity(this, "97");
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		CityManager.getSingleton().setCityName(R.string.city_97);

		// This is the manager's own list, built in file order. The names below are added in the
		// same order, so list positions match indexes here.
		mStations = StationManager.getSingleton().getStations();
		ArrayList<String> names = new ArrayList<String>();
		for(Station station : mStations){
			names.add(station.getName(this));
		}
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		// Works because the adapter's names were built from mStations in the same order.
		Station station = mStations.get(position);
		Intent intent = new Intent();
		intent.setClass(this, StationMapActivity.class);
		// stationid goes as a String and the coordinates as doubles.
		intent.putExtra("stationid", station.getStationID());
		intent.putExtra("latitude", station.getLatitude());
		intent.putExtra("longitude", station.getLongitude());
		startActivity(intent);
	}
}
