/*
 * Robolectric tests of the station list screen, with a local CommentServer started before and
 * stopped after each test. They check the station count, the names in both locales, and the intent
 * a tap produces. They also check the station screen that intent opens.
 */
package info.britenix.khmrt.activities;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.TextView;

import info.britenix.khmrt.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import server.CommentServer;

@RunWith(RobolectricTestRunner.class)
public class BriteNixLoadingTest {

	private CommentServer mServer = new CommentServer();

	@Before
	public void startServer() throws Exception {
		mServer.start();
	}

	@After
	public void stopServer(){
		mServer.stop();
	}

	@Test
	public void listsStationsAndTapOpensStationScreen(){
		ListAdapter stations = Robolectric.buildActivity(BriteNixLoading.class).setup().get().getListAdapter();
		// City 97's data holds five stations, and position 1 is Formosa Boulevard.
		assertEquals(5, stations.getCount());
		assertEquals("Formosa Boulevard", stations.getItem(1));

		Intent intent = Screens.tapStation(1);
		assertEquals(StationMapActivity.class.getName(), intent.getComponent().getClassName());
		// Formosa Boulevard's id is "2", carried as a String extra.
		assertEquals("2", intent.getStringExtra("stationid"));
		// A delta of 0 demands exact double equality.
		assertEquals(22.6313, intent.getDoubleExtra("latitude", 0), 0);
		assertEquals(120.3020, intent.getDoubleExtra("longitude", 0), 0);

		// Opens a fresh StationMapActivity from the captured intent and checks that its title
		// shows the same name.
		StationMapActivity station = Screens.open(intent);
		assertEquals("Formosa Boulevard", ((TextView) station.findViewById(R.id.metroname)).getText().toString());
	}

	@Test
	@Config(qualifiers = "zh")
	public void chineseLocaleShowsChineseNames(){
		assertEquals("美麗島", Robolectric.buildActivity(BriteNixLoading.class).setup().get().getListAdapter().getItem(1));
	}
}
