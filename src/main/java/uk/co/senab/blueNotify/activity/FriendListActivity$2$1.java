/*
 * Callback tied to the long-pressed user. a(0) adds the user as a favourite, a(1) opens Facebook's
 * mobile remove-friend page for the user's id in a new task, and any other value does nothing.
 */
package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.net.Uri;

import uk.co.senab.blueNotify.model.User;

final class FriendListActivity$2$1 implements greendroid.widget.c {
    private FriendListActivity$2 outer;
    private User user;

    FriendListActivity$2$1(FriendListActivity$2 outer, User user) {
        this.outer = outer;
        this.user = user;
    }

    @Override
    public final void a(int i) {
	switch (i) {
	    case 0:
		outer.activity.addFavourite(user);
		break;

	    case 1:
		Intent intent = new Intent(Intent.ACTION_VIEW,
			Uri.parse("http://m.facebook.com/removefriend.php?friend_id=" + user.getId()));
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		outer.activity.startActivity(intent);
		break;
	}
    }
}
