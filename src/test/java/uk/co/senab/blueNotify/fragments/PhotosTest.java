/*
 * Follows photos from the albums list to the full-screen viewer, then saving and tagging, with
 * Robolectric against a FacebookServer. Each screen hosts its main fragment in the first_pane
 * container, which firstPane returns as whatever type the caller's variable expects. Tests wait on
 * asynchronous loads with Launch.await. Where the app starts a picker, they deliver its result by
 * hand. They then compare the server's stored data, or the bytes it serves, with what the app
 * produced.
 */
package uk.co.senab.blueNotify.fragments;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.server.FacebookServer;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Album;
import uk.co.senab.blueNotify.views.TouchWebImageView;

/**
 * Albums, an album's photos, a photo full screen, saving it and tagging a friend in it, against the Facebook stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class PhotosTest {

	private FacebookServer server;

	@Before
	public void setUp() throws Exception {
		server = Launch.startSignedIn();
	}

	@After
	public void tearDown() throws Exception {
		Launch.stopWhenQuiet(server);
	}

	private static <T> T firstPane(Activity activity) {
		// The target type comes from the caller's assignment, so the caller decides the cast.
		return (T) ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentById(R.id.first_pane);
	}

	private static List<String> albumNames(ListView list) {
		List<String> names = new ArrayList<String>();
		ListAdapter adapter = list.getAdapter();
		// Keeps only Album items, and stops at once when the adapter is not set yet.
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Album) {
				names.add(((Album) adapter.getItem(i)).getName());
			}
		}
		return names;
	}

	/** A photo by its id, full screen once its image has loaded. */
	private Activity openPhoto(String id) throws Exception {
		Activity activity = Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse(IntentFactory.photoUrl(id))));
		final PhotoFragment fragment = firstPane(activity);
		// Waits for the image itself, not just the view, so later menu actions act on a displayed
		// photo.
		Launch.await(() -> fragment.getCurrentImageView() != null && fragment.getCurrentImageView().isImageLoaded());
		assertEquals(id, fragment.getCurrentPhoto().getId());
		return activity;
	}

	private static void selectMenuItem(Activity activity, int id) {
		// A RoboMenu filled by the activity's own onCreateOptionsMenu holds the item ids, so one
		// can be selected without an action bar.
		Menu menu = new RoboMenu(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onOptionsItemSelected(menu.findItem(id));
	}

	@Test
	public void theAlbumsListOpensAnAlbumWhosePhotoOpensFullScreen() throws Exception {
		Activity albums = Launch.start(IntentFactory.albumsIntent(false));
		final AlbumsListFragment list = firstPane(albums);
		// Exactly two albums are expected.
		Launch.await(() -> albumNames(list.getListView()).size() == 2);
		// the friends' recent albums, then the user's own
		assertEquals("[Race day, Holiday]", albumNames(list.getListView()).toString());

		ListView listView = list.getListView();
		int holiday = 0;
		// Walks positions until the Album named Holiday, passing over any item that is not an
		// Album.
		while (!(listView.getAdapter().getItem(holiday) instanceof Album)
				|| !"Holiday".equals(((Album) listView.getAdapter().getItem(holiday)).getName())) {
			holiday++;
		}
		listView.performItemClick(null, holiday, holiday);
		// Lets the album grid take over first_pane before it is read.
		Launch.idle();
		final AlbumGridFragment grid = firstPane(albums);
		Launch.await(() -> grid.items.size() == 2);
		assertEquals("Sunset", grid.items.get(0).getCaption());

		grid.getGridView().performItemClick(null, 0, 0);
		// The grid click starts a separate activity, which the test starts by hand.
		Activity photo = Launch.start(shadowOf(albums).getNextStartedActivity());
		final PhotoFragment fragment = firstPane(photo);
		Launch.await(() -> fragment.getCurrentImageView() != null && fragment.getCurrentImageView().isImageLoaded());
		assertEquals("601", fragment.getCurrentPhoto().getId());
		assertEquals("Sunset", ((TextView) fragment.getView().findViewById(R.id.captionText)).getText().toString());
	}

	@Test
	public void aCaptionShowsItsTagsAsNamesAndAnUnclosedBracketAsWritten() throws Exception {
		// Edits the stored caption before the photo opens: the closed tag must show as its name,
		// and the unclosed "@[pier" must stay as written.
		server.get("601").put("name", "Sunset with @[101:1:Bob Baker] by the @[pier");
		Activity photo = openPhoto("601");

		TextView caption = (TextView) ((PhotoFragment) firstPane(photo)).getView().findViewById(R.id.captionText);
		assertEquals("Sunset with Bob Baker by the @[pier", caption.getText().toString());
	}

	@Test
	public void savingAPhotoWritesTheImageTheServerServedIntoTheChosenFolder() throws Exception {
		Activity activity = openPhoto("601");
		selectMenuItem(activity, R.id.menu_save);
		// the first save asks whether to choose the folder
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Launch.idle();
		// The picker starts for a result, and its intent is kept to hand that result back.
		Intent pickerIntent = shadowOf(activity).getNextStartedActivityForResult().intent;

		// A fresh temporary folder, so the saved file is the only one with its name.
		File folder = Files.createTempDirectory("saved").toFile();
		Activity picker = Launch.start(new Intent(pickerIntent));
		SavedImagesPickerListFragment pickerFragment = (SavedImagesPickerListFragment) ((android.support.v4.app.FragmentActivity) picker)
				.getSupportFragmentManager().findFragmentById(R.id.content_pane);
		// Hands the folder to the picker fragment directly.
		pickerFragment.onItemSelected(folder);
		Launch.idle();
		picker.findViewById(R.id.select_folder_button).performClick();
		assertTrue(picker.isFinishing());
		// Passes the picker's own result code and intent back to the photo screen, completing the
		// round trip.
		shadowOf(activity).receiveResult(pickerIntent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		// The name is expected to join user id 100 and photo id 601.
		final File saved = new File(folder, "100_601.jpg");
		Launch.await(() -> saved.length() > 0);
		PhotoFragment fragment = firstPane(activity);
		// Fetches the full image from the server again and compares it byte for byte with the
		// saved file.
		try (InputStream served = new URL(fragment.getCurrentPhoto().getSrcFull()).openStream()) {
			assertArrayEquals(served.readAllBytes(), Files.readAllBytes(saved.toPath()));
		}
	}

	@Test
	public void holdingThePhotoTagsTheFriendPickedThere() throws Exception {
		Activity activity = openPhoto("601");
		final PhotoFragment fragment = firstPane(activity);
		selectMenuItem(activity, R.id.menu_tags);
		// Opening tags shows the tag layout, with the friend already tagged in it.
		Launch.await(() -> fragment.getView().findViewById(R.id.tagLayout).isShown());
		assertEquals("Carol Cooper", ((TextView) fragment.getView().findViewById(R.id.photo_tag_layout)).getText());

		// a long press on the middle of the photo picks the friend to tag there
		TouchWebImageView image = fragment.getCurrentImageView();
		long now = SystemClock.uptimeMillis();
		float x = image.getWidth() / 2f, y = image.getHeight() / 2f;
		image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		// A down event with no up, held past the long-press timeout plus 100 ms by advancing the
		// main looper's clock, fires the long press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ViewConfiguration.getLongPressTimeout() + 100));
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("fplus://pickfriend", pick.getDataString());

		// the friend list hands back its own intent with the friend (PickFriendListActivity)
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent(pick).putExtra("extra_result_friend_id", "101"));
		// Two tags: the existing one and the new one at index 1.
		Launch.await(() -> server.edge("601", "tags").size() == 2);
		JSONObject tag = (JSONObject) server.edge("601", "tags").get(1);
		assertEquals("101", tag.getString("id"));
		// Tag positions are percentages of the image, so a press at the centre gives 50 on both
		// axes, within 1.
		assertEquals(50.0, Double.parseDouble(tag.getString("x")), 1.0);
		assertEquals(50.0, Double.parseDouble(tag.getString("y")), 1.0);
	}
}
