/*
 * Reads the latitude, longitude and content string extras, substitutes the coordinates into the
 * map query, and shares "content URL". It finishes at once, so only the chooser is left on screen.
 */
package info.britenix.khmrt.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import info.britenix.khmrt.R;

/** Hands the shared text, with a map link of the position, to Android's share chooser. */
public class ShareToAllActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle extras = getIntent().getExtras();
		// The placeholders are replaced verbatim. For example, "22.6313" and "120.302" give
		// ...q=22.6313,120.302.
		String sURL = "http://maps.google.com/maps?q=%lat,%lng";
		sURL = sURL.replace("%lat", extras.getString("latitude"));
		sURL = sURL.replace("%lng", extras.getString("longitude"));

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, extras.getString("content") + " " + sURL);
		startActivity(Intent.createChooser(send, getString(R.string.share)));
		finish();
	}
}
