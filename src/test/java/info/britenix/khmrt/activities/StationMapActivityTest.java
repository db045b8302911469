/*
 * Tests the Formosa Boulevard screen (id "2"), each opened from a fresh list tap. They cover the
 * exit map taken from the station zip and the fallbacks without it. They also cover the redirect
 * when no city is set, the favourite toggle kept in SharedPreferences, the Google map link, the
 * schedule tab and the back button.
 */
package info.britenix.khmrt.activities;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import info.britenix.khmrt.R;
import info.britenix.khmrt.util.CityManager;
import info.britenix.khmrt.util.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StationMapActivityTest {

	private Intent mIntent;

	@Before
	public void tapFormosaBoulevard(){
		// The tap runs BriteNixLoading.onCreate, which writes the zip again before each test, so
		// the zip changes made by tests start from the bundled file.
		mIntent = Screens.tapStation(1);
	}

	/**
	 * Reads the last URL the WebView was asked to load, as recorded by Robolectric's shadow.
	 */
	private static String url(StationMapActivity station){
		return shadowOf((WebView) station.findViewById(R.id.wbvStationMap)).getLastLoadedUrl();
	}

	@Test
	public void opensExitMapExtractedFromZip() throws Exception {
		StationMapActivity station = Screens.open(mIntent);
		// The page is expected in the cache directory at stainfo/sta_<id>.htm.
		File htm = new File(station.getCacheDir(), "stainfo/sta_2.htm");
		assertEquals("file://" + htm.getAbsolutePath(), url(station));
		ZipFile zip = new ZipFile(Constants.getDataPath(station) + "/97/97_stainfo.zip");
		// The extracted page must equal the zip entry byte for byte.
		assertArrayEquals(zip.getInputStream(zip.getEntry("stainfo/sta_2.htm")).readAllBytes(), Files.readAllBytes(htm.toPath()));
		// The page's image beside it is extracted too.
		assertTrue(new File(station.getCacheDir(), "stainfo/sta_2.png").exists());
	}

	@Test
	public void withoutZipOpensOnlineMap(){
		// Deleted after the tap wrote it, so the station screen finds no zip.
		new File(Constants.getDataPath(RuntimeEnvironment.getApplication()) + "/97/97_stainfo.zip").delete();
		StationMapActivity station = Screens.open(mIntent);
		// Going to the schedule tab and back to exits checks that the exit tab hides the info
		// panel again and shows the web view.
		station.findViewById(R.id.sta_time).performClick();
		station.findViewById(R.id.sta_exit).performClick();
		assertEquals(View.GONE, station.findViewById(R.id.infoStationExit).getVisibility());
		assertEquals(View.VISIBLE, station.findViewById(R.id.wbvStationMap).getVisibility());
		// Without the zip, the online map for staid 2 is expected.
		assertEquals("http://comments.transitapp.example/android/stationmap/?staid=2", url(station));
	}

	@Test
	public void zipWithoutPageOpensBlank() throws Exception {
		// Replaces the zip with one holding only the png, so there is no page for station 2.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(Constants.getDataPath(RuntimeEnvironment.getApplication()) + "/97/97_stainfo.zip"));
		zip.putNextEntry(new ZipEntry("stainfo/sta_2.png"));
		zip.close();
		assertEquals("about:blank", url(Screens.open(mIntent)));
	}

	@Test
	public void withoutCityGoesToLoading(){
		// A resource of 0 makes CityManager.getCityName return null.
		CityManager.getSingleton().setCityName(0);
		// Only create() is run, since the screen is expected to start the loading screen and
		// finish inside onCreate.
		StationMapActivity station = Robolectric.buildActivity(StationMapActivity.class, mIntent).create().get();
		assertEquals(BriteNixLoading.class.getName(), shadowOf(station).getNextStartedActivity().getComponent().getClassName());
		assertTrue(station.isFinishing());
	}

	private static int icon(ImageView view){
		// Identifies the icon by the drawable resource it was made from.
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	@Test
	public void favouriteToggles(){
		StationMapActivity station = Screens.open(mIntent);
		ImageView fav = (ImageView) station.findViewById(R.id.fav_img);
		// Favourites for city 97 live in this preferences file, keyed by station id.
		SharedPreferences prefs = station.getSharedPreferences("favorite_Station_97", Context.MODE_PRIVATE);

		fav.performClick();
		assertTrue(prefs.contains("2"));
		assertEquals(R.drawable.icon_remove_from_favourite_stat, icon(fav));
		fav.performClick();
		assertFalse(prefs.contains("2"));
		assertEquals(R.drawable.icon_add_to_favourite_stat, icon(fav));

		// A third click leaves it a favourite. A newly opened screen must show the remove icon, so
		// the state is read back from the preferences.
		fav.performClick();
		assertEquals(R.drawable.icon_remove_from_favourite_stat, icon((ImageView) Screens.open(mIntent).findViewById(R.id.fav_img)));
	}

	@Test
	public void mapButtonShowsGoogleMap(){
		StationMapActivity station = Screens.open(mIntent);
		station.findViewById(R.id.go_map_img).performClick();
		// The longitude 120.3020 appears as 120.302 because Double's string form drops trailing
		// zeros. The name's space is left unencoded.
		assertEquals("http://maps.google.com/maps?q=Formosa Boulevard@22.6313,120.302", url(station));
	}

	@Test
	public void scheduleTabListsLines(){
		StationMapActivity station = Screens.open(mIntent);
		station.findViewById(R.id.sta_time).performClick();
		// The schedule tab hides the web view.
		assertEquals(View.GONE, station.findViewById(R.id.wbvStationMap).getVisibility());
		ListView list = (ListView) station.findViewById(android.R.id.list);
		// Station 2 has four schedule rows; row 3 is checked.
		assertEquals(4, list.getAdapter().getCount());
		View row = list.getAdapter().getView(3, null, list);
		assertEquals("Orange Line to Daliao", ((TextView) row.findViewById(android.R.id.text1)).getText().toString());
		assertEquals("First train 06:05, last train 00:08", ((TextView) row.findViewById(android.R.id.text2)).getText().toString());
	}

	@Test
	public void backFinishes(){
		StationMapActivity station = Screens.open(mIntent);
		station.findViewById(R.id.btnBack).performClick();
		assertTrue(station.isFinishing());
	}
}
