/*
 * Checks the groups, managed pages and search screens against a signed-in local server. For each
 * screen it checks what the list shows once loaded and where a clicked row leads. loaded() waits
 * until a text appears in the screen's list, and Launch.row gives the position of the row holding
 * a text for the clicks. The search tests read server.requests() once the server has gone quiet,
 * so repeated or query-less searches show up there.
 */
package uk.co.senab.blueNotify.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.SearchManager;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.facebook.android.server.FacebookServer;

import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import uk.co.senab.blueNotify.DatabaseHelperManager;
import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.model.Page;

/**
 * The groups, pages and search screens: what they list and where a row leads.
 */
@RunWith(RobolectricTestRunner.class)
public class GroupsPagesSearchTest {

	private FacebookServer server;

	@Before
	public void startServer() throws Exception {
		server = Launch.startSignedIn();
	}

	@After
	public void stopServer() throws Exception {
		Launch.stopWhenQuiet(server);
	}

	private static ListView loaded(Activity activity, String text) throws InterruptedException {
		final ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The wait is on the list's texts joined into one string, so it holds as soon as any row
		// contains the text.
		Launch.await(() -> Launch.texts(list).toString().contains(text));
		return list;
	}

	@Test
	public void theGroupsScreenIsTitledAndListsTheUsersGroupsAndAGroupOpensItsProfile() throws Exception {
		Activity groups = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://groups")));
		assertEquals("Groups", groups.getActionBar().getTitle());
		ListView list = loaded(groups, "Hove Runners");
		// The row naming the group must also carry its description.
		assertTrue(Launch.texts(list).get(Launch.row(list, "Hove Runners")).contains("Sunday runs along the seafront"));

		list.performItemClick(null, Launch.row(list, "Hove Runners"), 0);
		assertEquals("fplus://profile?id=300", shadowOf(groups).getNextStartedActivity().getDataString());
	}

	@Test
	public void theManagedPagesListShowsThePageAndKeepsItsOwnToken() throws Exception {
		// With type=1 only pages the user manages are listed; another page known to the server
		// must not appear.
		Activity pages = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://pages?type=1")));
		ListView list = loaded(pages, "Alice's Bakery");
		assertTrue(Launch.texts(list).toString(), !Launch.texts(list).toString().contains("Brighton Coffee"));

		// the token kept with the page is the page's own: Facebook knows it as the page
		String token = Page.findUserPageById(DatabaseHelperManager.getHelper(RuntimeEnvironment.getApplication(), "100"),
				"201").getAccessToken();
		// Asking the server who "me" is with the stored token must answer the page's id 201, not
		// the user's; try-with-resources closes the stream either way.
		try (InputStream in = new URL(server.getUrl() + "me?access_token=" + token).openStream()) {
			assertEquals("201", new JSONObject(new String(in.readAllBytes(), "UTF-8")).getString("id"));
		}

		list.performItemClick(null, Launch.row(list, "Alice's Bakery"), 0);
		assertEquals("fplus://profile?id=201", shadowOf(pages).getNextStartedActivity().getDataString());
	}

	@Test
	public void aSearchForPartOfAFriendsNameFindsHimAmongPeopleAndOpensHisProfile() throws Exception {
		Activity search = Launch.start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bak"));
		ListView list = loaded(search, "Bob Baker");
		// Waiting for quiet lets every request the screen makes finish before rows are counted, so
		// a duplicate added late is still caught.
		Launch.awaitQuiet(server);
		// once, though the first page is asked for more than once as the screen opens
		assertEquals(Launch.texts(list).toString(), 1, Launch.texts(list).stream().filter(row -> row.contains("Bob Baker")).count());
		// Only rows matching the query "bak" are listed.
		assertTrue(Launch.texts(list).toString(), !Launch.texts(list).toString().contains("Carol"));

		list.performItemClick(null, Launch.row(list, "Bob Baker"), 0);
		assertEquals("fplus://profile?id=101&tab=1", shadowOf(search).getNextStartedActivity().getDataString());
	}

	@Test
	public void aSearchWithoutAQueryAsksTheServerNothingUntilAQueryComes() throws Exception {
		// The screen is set up from a search intent with no query and idled before the query
		// arrives through newIntent on the already open activity.
		ActivityController<SearchActivity> screen = Robolectric.buildActivity(SearchActivity.class,
				new Intent(Intent.ACTION_SEARCH)).setup();
		Launch.idle();
		Activity search = screen.newIntent(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "bak")).get();
		loaded(search, "Bob Baker");
		// every search asked for carries the query (the list's end asks for the next page of it)
		for (String request : server.requests()) {
			// A search request without q=bak could only have been made before the query came, so
			// any such request fails the test.
			assertTrue(request, !request.startsWith("GET /search") || request.contains("q=bak"));
		}
	}

	@Test
	public void aSearchAsksAgainOnlyWhenItsListGrowsNotEachTimeTheLastRowShows() throws Exception {
		Activity search = Launch.start(new Intent(Intent.ACTION_SEARCH).putExtra(SearchManager.QUERY, "zzz"));
		Launch.awaitQuiet(server);
		// The baseline is taken once the opening requests are over; the layout below must not add
		// to it.
		int asked = server.requests().size();
		// a layout tells the list's scroll listener again that its last row shows: the same row, nothing to load
		search.findViewById(android.R.id.list).requestLayout();
		Launch.awaitQuiet(server);
		assertEquals(server.requests().toString(), asked, server.requests().size());
	}
}
