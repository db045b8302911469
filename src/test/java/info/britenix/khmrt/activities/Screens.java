/*
 * Helpers for the activity tests. They reach the station screen the way a user would, by tapping
 * the list. They also wait for results delivered from background threads.
 */
package info.britenix.khmrt.activities;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

class Screens {

	static Intent tapStation(int position){
		BriteNixLoading loading = Robolectric.buildActivity(BriteNixLoading.class).setup().get();
		// Runs onListItemClick. The started intent is only recorded, not launched, and the next
		// line reads it back.
		shadowOf(loading.getListView()).performItemClick(position);
		return shadowOf(loading).getNextStartedActivity();
	}

	static StationMapActivity open(Intent intent){
		return Robolectric.buildActivity(StationMapActivity.class, intent).setup().get();
	}

	/**
	 * Checks the condition up to 501 times. Each failed check sleeps 20 ms and then runs the main
	 * looper, so Handler messages from worker threads are delivered. Five hundred sleeps, about 10
	 * s, end in a failed test.
	 */
	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		for(int i = 0; !condition.getAsBoolean(); i++){
			if(i == 500){
				fail("timed out");
			}
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
