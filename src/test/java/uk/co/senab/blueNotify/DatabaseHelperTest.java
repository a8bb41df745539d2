/*
 * Saves two posts for account 10 through its helper, one made now and one three days old. It then
 * reopens the helper and checks that the stream holds only the recent post and that the helper
 * reports its account. Account 20's helper must see none of the posts. Each helper is released
 * before the next one is got.
 */
package uk.co.senab.blueNotify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import uk.co.senab.blueNotify.model.Post;

@RunWith(RobolectricTestRunner.class)
public class DatabaseHelperTest {

	/**
	 * Only id, message and time vary; the author id 10 and the type status are the same for every
	 * post.
	 */
	private static Post post(String id, String message, long time) {
		return new Post(id, message, "10", "Ann", null, null, time, "status", false, null, null, null, null, null,
				null, null);
	}

	@Test
	public void aPostSavedForAnAccountIsReadBackForThatAccountOnly() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		DatabaseHelper helper = DatabaseHelperManager.getHelper(context, "10");
		helper.getPostDao().create(post("10_1", "hello", System.currentTimeMillis()));
		// a stream post older than two days is dropped when the stream is read
		helper.getPostDao().create(post("10_2", "old", System.currentTimeMillis() - 3 * 86400000L));
		DatabaseHelperManager.releaseHelper(context, helper);

		helper = DatabaseHelperManager.getHelper(context, "10");
		List<Post> stream = Post.loadStreamPosts(helper);
		assertEquals(1, stream.size());
		assertEquals("hello", stream.get(0).getMessage());
		assertEquals("10", helper.getAccountId());
		DatabaseHelperManager.releaseHelper(context, helper);

		DatabaseHelper other = DatabaseHelperManager.getHelper(context, "20");
		assertTrue(Post.loadStreamPosts(other).isEmpty());
		DatabaseHelperManager.releaseHelper(context, other);
	}
}
