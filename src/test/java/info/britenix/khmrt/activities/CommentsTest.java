/*
 * Tests the comments part of the Formosa Boulevard screen (station "2") against an in-memory
 * CommentServer seeded by each test. They cover ordering, paging, liking, adding, sharing and a
 * server that is down. Comments load off the main thread, so results are awaited with
 * Screens.waitFor instead of checked at once.
 */
package info.britenix.khmrt.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.AbsListView.OnScrollListener;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import info.britenix.khmrt.R;
import info.britenix.khmrt.adapters.CommentAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import server.CommentServer;

@RunWith(RobolectricTestRunner.class)
public class CommentsTest {

	private CommentServer mServer = new CommentServer();
	private StationMapActivity mStation;
	private ListView mList;

	@Before
	public void openStation() throws Exception {
		mServer.start();
		mStation = Screens.open(Screens.tapStation(1));
		mList = (ListView) mStation.findViewById(android.R.id.list);
	}

	@After
	public void stopServer(){
		mServer.stop();
	}

	/**
	 * Waits for both the adapter type and the count, because the list shows another adapter before
	 * the tab's data arrives.
	 */
	private ListAdapter showTips(int count) throws InterruptedException {
		mStation.findViewById(R.id.sta_strategy).performClick();
		Screens.waitFor(() -> mList.getAdapter() instanceof CommentAdapter && mList.getAdapter().getCount() == count);
		return mList.getAdapter();
	}

	private void waitForToast(int text) throws InterruptedException {
		// Compares against the text of the most recent toast, resolved from the resource id.
		Screens.waitFor(() -> mStation.getString(text).equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void tipsTabShowsStationCommentsMostLikedFirst() throws Exception {
		mServer.add("97", "2", "amy", "Exit 1 leads to the night market");
		// Likes the returned id by 3, so it should sort before amy's comment with 0 likes.
		mServer.like(mServer.add("97", "2", "小林", "光之穹頂很美"), 3);
		// Belongs to station "1", so it must not appear; hence 2 rows expected.
		mServer.add("97", "1", "bob", "Another station");
		ListAdapter comments = showTips(2);
		// Each row string starts content%%username%%liked.
		assertTrue(((String) comments.getItem(0)).startsWith("光之穹頂很美%%小林%%3%%"));
		assertTrue(((String) comments.getItem(1)).startsWith("Exit 1 leads to the night market%%amy%%0%%"));
	}

	@Test
	public void scrollingToTheEndAppendsNextPage() throws Exception {
		// Twelve comments, of which the server returns ten per page.
		for(int i = 0; i < 12; i++){
			mServer.add("97", "2", "amy", "tip " + i);
		}
		showTips(10);
		mList.setSelection(9);
		// Once row 9 is the last one visible, the next line fetches the list's private scroll
		// listener by reflection and reports SCROLL_STATE_IDLE. That stands for the user stopping
		// at the bottom, so the count should grow to 12 with the second page.
		Screens.waitFor(() -> mList.getLastVisiblePosition() == 9);
		((OnScrollListener) ReflectionHelpers.getField(mList, "mOnScrollListener")).onScrollStateChanged(mList, OnScrollListener.SCROLL_STATE_IDLE);
		Screens.waitFor(() -> mList.getAdapter().getCount() == 12);
	}

	@Test
	public void upCountsLikeAndRefreshes() throws Exception {
		mServer.add("97", "2", "amy", "Take exit 11");
		// getView builds a fresh row bound to comment 0, and the click goes through
		// ActivityFactory.stationMap.
		showTips(1).getView(0, null, mList).findViewById(R.id.btnUp).performClick();
		waitForToast(R.string.upcommentdone);
		// After the up, the reloaded list should show liked as 1.
		Screens.waitFor(() -> ((String) mList.getAdapter().getItem(0)).startsWith("Take exit 11%%amy%%1%%"));
	}

	@Test
	public void addCommentRefusesEmptyAndStoresWritten() throws Exception {
		mStation.findViewById(R.id.btnAddComment).performClick();
		// Builds the add screen from the intent the station screen started, so it gets the city
		// and station extras.
		AddCommentActivity add = Robolectric.buildActivity(AddCommentActivity.class, shadowOf(mStation).getNextStartedActivity()).setup().get();
		// The empty check runs on the click itself, so the toast is there without waiting.
		add.findViewById(R.id.btnSubmit).performClick();
		assertEquals(add.getString(R.string.emptycomment), ShadowToast.getTextOfLatestToast());

		((EditText) add.findViewById(R.id.edtComment)).setText("出口很多");
		((EditText) add.findViewById(R.id.edtUserName)).setText("amy");
		add.findViewById(R.id.btnSubmit).performClick();
		// The screen finishes only when the server answered 201.
		Screens.waitFor(() -> add.isFinishing());
		// The new comment starts with 0 likes.
		assertTrue(((String) showTips(1).getItem(0)).startsWith("出口很多%%amy%%0%%"));
	}

	@Test
	public void shareHandsCommentToChooser() throws Exception {
		mServer.add("97", "2", "amy", "Take exit 11");
		showTips(1).getView(0, null, mList).findViewById(R.id.btnShare).performClick();
		ShareToAllActivity share = Robolectric.buildActivity(ShareToAllActivity.class, shadowOf(mStation).getNextStartedActivity()).setup().get();
		// The chooser wraps the actual send intent in EXTRA_INTENT.
		Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		// The shared text is expected to begin with the station name, a colon, the comment, two
		// spaces and R.string.msginfo.
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("Formosa Boulevard: Take exit 11  " + share.getString(R.string.msginfo)));
	}

	@Test
	public void serverDownShowsNetworkError() throws Exception {
		// Stopped before the tab click, so the comment request fails and the error toast is
		// expected.
		mServer.stop();
		mStation.findViewById(R.id.sta_strategy).performClick();
		waitForToast(R.string.getcommentnetworkerror);
	}
}
