/*
 * Shares generated JPEG files into the app and follows them through the upload fragment,
 * PhotoUploadService and the FacebookServer's photo edges. A further test takes a photo through
 * the effects SDK's crop and chooser activities, backed by an EffectsServer. The tests read the
 * fragment's fields (albumSpinner, uploadService, uploads, items) directly. Robolectric does not
 * run a started service, so each upload test hands the recorded start intent to the bound
 * service's onStartCommand itself, then waits for the service's queue to empty.
 */
package uk.co.senab.blueNotify.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.server.FacebookServer;
import com.valdedex.effects_sdk.EffectsChooserActivity;
import com.valdedex.effects_sdk.server.EffectsServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import uk.co.senab.blueNotify.Launch;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.services.PhotoUploadService;

/**
 * Photos shared into FPlus: uploading them to an album, the uploads list, and editing one in the effects editor.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadsTest {

	private FacebookServer server;
	/**
	 * The application context supplies the cache directory for the images, the shadow that records
	 * started services, and the notification manager.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		server = Launch.startSignedIn();
	}

	@After
	public void tearDown() throws Exception {
		Launch.stopWhenQuiet(server);
	}

	/** A JPEG file as the gallery would share it. */
	private Uri image(String name) throws Exception {
		File file = new File(app.getCacheDir(), name);
		// The blank 300 x 200 image is not square, which lets the crop test tell a square crop
		// apart from the untouched photo.
		ImageIO.write(new BufferedImage(300, 200, BufferedImage.TYPE_INT_RGB), "jpg", file);
		return Uri.fromFile(file);
	}

	private static UploadMediaFragment uploadScreen(Activity activity) {
		// The upload screen is the fragment placed in content_pane.
		return (UploadMediaFragment) ((FragmentActivity) activity).getSupportFragmentManager()
				.findFragmentById(R.id.content_pane);
	}

	@Test
	public void twoSharedImagesUploadToTheChosenAlbumWithTheirCaptionsAndShowAmongTheUploads() throws Exception {
		// The two files are shared with ACTION_SEND_MULTIPLE, which gives one upload row each, as
		// the row count below confirms.
		ArrayList<Uri> images = new ArrayList<Uri>(Arrays.asList(image("pier.jpg"), image("beach.jpg")));
		Activity activity = Launch.start(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
				.putParcelableArrayListExtra(Intent.EXTRA_STREAM, images));
		final UploadMediaFragment fragment = uploadScreen(activity);
		// the new album choice, then the user's albums
		Launch.await(() -> fragment.albumSpinner.getCount() == 2);
		// Position 0 is the new-album choice, so position 1 picks the first of the user's albums.
		fragment.albumSpinner.setSelection(1);
		LinearLayout rows = (LinearLayout) activity.findViewById(R.id.photo_uploads_items);
		assertEquals(2, rows.getChildCount());
		((EditText) rows.getChildAt(0).findViewById(R.id.caption_edit_text)).setText("The pier");
		((EditText) rows.getChildAt(1).findViewById(R.id.caption_edit_text)).setText("The beach");
		activity.findViewById(R.id.start_upload_btn).performClick();

		// Robolectric leaves a started service's work undone: the bound upload service is given it
		final PhotoUploadService service = fragment.uploadService;
		// The recorded intent is passed with flags 0 and start id 1, as a first start would be.
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		Launch.await(() -> service.getUploadQueue().isEmpty());
		// Album 600 ends with four photos. The two new ones come first in the edge, which is why
		// their captions are read at indexes 0 and 1.
		assertEquals(4, server.edge("600", "photos").size());
		List<Object> album = server.edge("600", "photos");
		// The captions are compared as sets, since the order in which the two uploads finish is
		// not checked.
		assertEquals(new HashSet<String>(Arrays.asList("The pier", "The beach")), new HashSet<String>(Arrays.asList(
				server.get((String) album.get(0)).getString("name"), server.get((String) album.get(1)).getString("name"))));

		// the finished upload's notification opens the Completed tab
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The test waits until notification 4540 drops FLAG_ONGOING_EVENT, meaning the upload
		// notification is no longer shown as in progress.
		Launch.await(() -> (shadowOf(notifications).getNotification(4540).flags & Notification.FLAG_ONGOING_EVENT) == 0);
		// Launching the intent saved in the notification's PendingIntent reproduces tapping it.
		Activity uploads = Launch.start(shadowOf(shadowOf(notifications).getNotification(4540).contentIntent).getSavedIntent());
		assertEquals(1, ((ViewPager) uploads.findViewById(R.id.view_pager)).getCurrentItem());
		// Pager fragments are found by the tag that FragmentPagerAdapter gives them, here for page
		// 1.
		final UploadsListFragment completed = (UploadsListFragment) ((FragmentActivity) uploads).getSupportFragmentManager()
				.findFragmentByTag(FragmentPagerAdapter.makeFragmentName(R.id.view_pager, 1));
		Launch.await(() -> completed.items.size() == 2);
		ListView list = completed.getListView();
		List<String> rowTexts = new ArrayList<String>();
		for (int i = 0; i < 2; i++) {
			// Asking the adapter for each row with no recycled view builds the rows without a
			// layout pass.
			View row = list.getAdapter().getView(i, null, list);
			rowTexts.add(((TextView) row.findViewById(R.id.top_line)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.bottom_line)).getText());
		}
		// Both rows name Holiday, the album chosen through position 1.
		assertEquals(new HashSet<String>(Arrays.asList("The pier | Uploaded to Holiday", "The beach | Uploaded to Holiday")),
				new HashSet<String>(rowTexts));
	}

	@Test
	public void aPageUploadThenAnAlbumUploadInOneBatchPostEachAsItsOwner() throws Exception {
		// the managed pages and their tokens, as the pages list keeps them
		final ListView pages = (ListView) Launch.start(new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://pages?type=1")))
				.findViewById(android.R.id.list);
		Launch.await(() -> Launch.texts(pages).toString().contains("Alice's Bakery"));
		Activity toPage = Launch.start(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, image("shop.jpg")).putExtra("extra_result_friend_id", "201"));
		toPage.findViewById(R.id.start_upload_btn).performClick();
		Activity toAlbum = Launch.start(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
				.putExtra(Intent.EXTRA_STREAM, image("pier.jpg")));
		final UploadMediaFragment fragment = uploadScreen(toAlbum);
		Launch.await(() -> fragment.albumSpinner.getCount() == 2);
		fragment.albumSpinner.setSelection(1);
		toAlbum.findViewById(R.id.start_upload_btn).performClick();

		final PhotoUploadService service = fragment.uploadService;
		// Both uploads are queued before the service runs, so one start command has to work
		// through them in order.
		assertEquals(2, service.getUploadQueue().size());
		service.onStartCommand(shadowOf(app).getNextStartedService(), 0, 1);
		Launch.await(() -> service.getUploadQueue().isEmpty());
		assertEquals("201", server.get((String) server.edge("201", "photos").get(0)).getJSONObject("from").getString("id"));
		// The page photo is posted from page 201 and the album photo from user 100, so each upload
		// used its own owner.
		assertEquals("100", server.get((String) server.edge("600", "photos").get(0)).getJSONObject("from").getString("id"));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void aPhotoEditedInTheEffectsEditorComesBackToItsUploadRow() throws Exception {
		EffectsServer effects = new EffectsServer(new File(getClass().getResource("/effects-server").toURI()));
		// The effects SDK reads its server address from this system property, so it is set before
		// any activity starts.
		System.setProperty("fplus.effects.url", effects.getUrl());
		try {
			Activity activity = Launch.start(new Intent(Intent.ACTION_SEND).setType("image/jpeg")
					.putExtra(Intent.EXTRA_STREAM, image("pier.jpg")));
			final UploadMediaFragment fragment = uploadScreen(activity);
			LinearLayout rows = (LinearLayout) activity.findViewById(R.id.photo_uploads_items);
			rows.getChildAt(0).findViewById(R.id.edit_photo_button).performClick();

			// Robolectric only records the crop activity's intent, so the activity is built from
			// that intent.
			Activity crop = Robolectric.buildActivity(com.valdedex.effects_sdk.CropImage.class,
					shadowOf(activity).getNextStartedActivity()).setup().get();
			// Idling for 500 ms lets the crop screen load the photo before the square option is
			// pressed.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
			crop.findViewById(com.valdedex.effects_sdk.R.id.square).performClick();
			crop.findViewById(com.valdedex.effects_sdk.R.id.useButton).performClick();
			// Pressing use starts the effects chooser for a result, and the test waits for that
			// start to be recorded.
			Launch.await(() -> shadowOf(crop).peekNextStartedActivityForResult() != null);
			Activity editor = Robolectric.buildActivity(EffectsChooserActivity.class,
					shadowOf(crop).getNextStartedActivityForResult().intent).setup().get();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			editor.findViewById(com.valdedex.effects_sdk.R.id.next_button).performClick();

			// Pressing next hands the edited file back asynchronously, so the test waits until the
			// upload row has an edited URI.
			Launch.await(() -> fragment.uploads.get(0).hasEditedUri());
			// the square crop of the 300 x 200 photo
			Bitmap edited = BitmapFactory.decodeFile(fragment.uploads.get(0).getEditedUri().getPath());
			assertTrue(edited.getWidth() < 300);
			// A difference of up to 2 pixels is allowed between width and height to cover rounding
			// in the crop.
			assertTrue(Math.abs(edited.getWidth() - edited.getHeight()) <= 2);
			assertTrue(editor.isFinishing());
		} finally {
			// The effects server is stopped even if an assertion fails.
			effects.stop();
		}
	}
}
