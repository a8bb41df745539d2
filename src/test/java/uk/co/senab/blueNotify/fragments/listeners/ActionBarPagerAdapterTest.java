/*
 * Checks ActionBarPagerAdapter, which ties an action bar's list navigation to an FPlusViewPager of
 * fragments. The test builds a bare FragmentActivity with the pager as its content, three Page
 * fragments numbered through their arguments and a three-entry spinner. It then checks that a
 * spinner selection moves the pager, that a swipe moves the spinner, and that with swiping
 * disabled the pager stays still. The swipe helper fakes a finger drag between two x positions.
 */
package uk.co.senab.blueNotify.fragments.listeners;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.ActionBar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import uk.co.senab.blueNotify.views.FPlusViewPager;

/**
 * The spinner navigation of a profile: the action bar's list and the pager of tab fragments follow each other.
 */
@RunWith(RobolectricTestRunner.class)
public class ActionBarPagerAdapterTest {

	/**
	 * Shows its "n" argument as text and records onActivityCreated, so the test can see which
	 * pages were attached; without arguments, getArguments() is null and onCreateView throws.
	 */
	public static class Page extends Fragment {
		boolean activityCreated;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView view = new TextView(getActivity());
			view.setText("page " + getArguments().getInt("n"));
			return view;
		}

		@Override
		public void onActivityCreated(Bundle savedInstanceState) {
			super.onActivityCreated(savedInstanceState);
			activityCreated = true;
		}
	}

	@Test
	public void navigatingAndSwipingMoveThePagerAndTheSpinnerTogether() {
		FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		FPlusViewPager pager = new FPlusViewPager(activity, null);
		// Fragments are placed in a container by view id, so the pager needs an id before the
		// adapter adds pages to it.
		pager.setId(View.generateViewId());
		activity.setContentView(pager);
		ArrayList<Fragment> pages = new ArrayList<Fragment>();
		for (int n = 0; n < 3; n++) {
			Page page = new Page();
			Bundle args = new Bundle();
			args.putInt("n", n);
			page.setArguments(args);
			pages.add(page);
		}
		ActionBar bar = activity.getSupportActionBar();
		bar.setNavigationMode(ActionBar.NAVIGATION_MODE_LIST);
		// The ActionBarPagerAdapter is the list navigation callback and also holds the bar and the
		// pager, so it can drive each one from the other.
		bar.setListNavigationCallbacks(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] { "Wall", "Albums", "Photos" }), new ActionBarPagerAdapter(
				activity.getSupportFragmentManager(), bar, pager, pages));
		// Runs the pending fragment transactions, so the first page is created and attached before
		// it is checked.
		shadowOf(Looper.getMainLooper()).idle();

		Page first = (Page) pages.get(0);
		assertTrue(first.activityCreated);
		// The first page's view must sit directly in the pager.
		assertSame(pager, first.getView().getParent());
		assertEquals(0, pager.getCurrentItem());

		bar.setSelectedNavigationItem(2);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, pager.getCurrentItem());
		Page third = (Page) pages.get(2);
		assertTrue(third.activityCreated);
		assertEquals("page 2", ((TextView) third.getView()).getText().toString());
		// findFragment finds the third page by pager and position, and must return the very
		// instance passed in.
		assertSame(third, GridFragmentPagerAdapter.findFragment(activity.getSupportFragmentManager(), pager, 2));

		// a swipe to the right goes back a page, and the spinner follows
		swipe(pager, 100, pager.getWidth() - 10);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(1, activity.getActionBar().getSelectedNavigationIndex());

		// with swiping turned off the pager stays where it is
		pager.setDisableSwiping(true);
		// A leftward drag that would otherwise advance to page 2.
		swipe(pager, pager.getWidth() - 10, 10);
		assertEquals(1, pager.getCurrentItem());
	}

	/**
	 * Sends one down, five evenly spaced moves and one up, 10 ms apart and 60 ms in all; for
	 * example, from 100 to 500 the moves land at 180, 260, 340, 420 and 500.
	 */
	private static void swipe(View view, float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		// Every event uses the vertical middle, so only x changes during the drag.
		float y = view.getHeight() / 2f;
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, y, 0));
		for (int i = 1; i <= 5; i++) {
			float x = fromX + (toX - fromX) * i / 5;
			view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, y, 0));
	}
}
