package uk.co.senab.blueNotify.activity;

import android.content.Intent;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.PickFavouriteListFragment$OnFavouriteClickListener;
import uk.co.senab.blueNotify.fragments.PostToFeedFragment;
import uk.co.senab.blueNotify.model.Event;
import uk.co.senab.blueNotify.model.Favourite;
import uk.co.senab.blueNotify.model.Group;
import uk.co.senab.blueNotify.model.IGraphObject;
import uk.co.senab.blueNotify.model.Page;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.services.FacebookRequestService;

/**
 * The composer (PostToFeedFragment): a status on the user's news feed or a post on the wall of a friend, group,
 * page or event. Opened by fplus://posttofeed, the POST_FEED action and shares of text and links; a target
 * picked from the favourites is looked up first for its name and kind.
 */
public class PostToFeedActivity extends FPlusDialogFragmentActivity implements
		PickFavouriteListFragment$OnFavouriteClickListener {

	PostToFeedFragment fragment;

	public PostToFeedActivity() {
		noTitle = true;
	}

	@Override
	protected final void initViews() {
		fragment = new PostToFeedFragment();
		getSupportFragmentManager().beginTransaction().add(R.id.content_pane, fragment).commitAllowingStateLoss();
	}

	@Override
	protected final void handleIntent(Intent intent) {
		fragment.handleIntent(intent);
	}

	@Override
	public final void setRefreshing(boolean refreshing) {
	}

	@Override
	public final void onFavouriteClick(Favourite favourite) {
		FacebookRequestService service = getRequestService();
		// With no request service the pick is dropped without a message.
		if (service != null) {
			// The favourite is loaded first because only the loaded object tells its name and
			// kind.
			service.loadGraphObject(favourite.getId(), false, new PostObjectResultTask(this));
		}
	}

	/** Makes the object, whose kind is now known, the target of the post. */
	static void setTarget(PostToFeedActivity activity, IGraphObject target) {
		// The number given to the fragment: 0 when no kind below matches, 1 user, 2 group, 3 page,
		// 4 event; the tests are not in number order.
		int type = 0;
		if (target instanceof User) {
			type = 1;
		} else if (target instanceof Event) {
			type = 4;
		} else if (target instanceof Group) {
			type = 2;
		} else if (target instanceof Page) {
			type = 3;
		}
		activity.fragment.setTarget(target.getName(), target.getId(), type);
	}

	/** Loads the event's details, which then become the target. */
	static void loadEventTarget(PostToFeedActivity activity, IGraphObject event) {
		// As in onFavouriteClick, nothing happens while there is no request service.
		FacebookRequestService service = activity.getRequestService();
		if (service != null) {
			service.loadEvent(event.getId(), new PostEventResultTask(activity));
		}
	}
}
