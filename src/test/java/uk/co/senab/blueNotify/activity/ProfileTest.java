package uk.co.senab.blueNotify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.server.FacebookServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.R;

/**
 * Profiles (user, group, event with its tabs) and the events list with RSVP, against the Facebook stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private FacebookServer server;
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void logInAlice() throws Exception {
		server = Launch.startSignedIn();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private static Activity open(String uri) throws Exception {
		return Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
	}

	/** The top and bottom lines of the list's rows. */
	private static List<String> rows(ListView list) {
		List<String> rows = new ArrayList<String>();
		for (int i = list.getHeaderViewsCount(); i < list.getCount() - list.getFooterViewsCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.topLine)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.bottomLine)).getText());
		}
		return rows;
	}

	@Test
	public void theEventsListShowsTheUsersEventsAndOpensAnEventsProfile() throws Exception {
		EventListActivity events = (EventListActivity) open("fplus://events");
		final ListView list = events.getListView();
		Launch.await(() -> rows(list).size() == 2);

		List<String> rows = rows(list);
		// the latest first; the user's answer follows the time
		assertTrue(rows.get(0), rows.get(0).startsWith("Summer Barbecue | ") && !rows.get(0).contains(" - "));
		assertTrue(rows.get(1), rows.get(1).startsWith("Book Club | ") && rows.get(1).endsWith(" - Attending"));
		list.performItemClick(null, list.getHeaderViewsCount() + 1, 0);
		assertEquals("fplus://profile?id=401", shadowOf(events).getNextStartedActivity().getDataString());
	}
}
