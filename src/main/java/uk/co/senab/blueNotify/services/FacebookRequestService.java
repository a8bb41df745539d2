/*
 * Bound Android service that puts one FacebookService client in front of the app's screens. Plain
 * methods call the client on the caller's thread and return its result. The load and async methods
 * instead wrap a small Provider, which reads client only when it runs, together with a
 * ResultCallback in a FetchRunnable on a bounded thread pool. The client is shared mutable state:
 * it is built for the active account in onCreate and replaced when an account-change broadcast
 * arrives. Binding drives the lifetime: the first bind also starts the service, and 20 seconds
 * after the bind count drops to zero it stops itself.
 */
package uk.co.senab.blueNotify.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import com.facebook.android.FacebookError;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.ErrorMessages;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.RequestType;
import uk.co.senab.blueNotify.model.Album;
import uk.co.senab.blueNotify.model.Checkin;
import uk.co.senab.blueNotify.model.CommentsResponse;
import uk.co.senab.blueNotify.model.Event;
import uk.co.senab.blueNotify.model.Favourite;
import uk.co.senab.blueNotify.model.FbNotification;
import uk.co.senab.blueNotify.model.FriendList;
import uk.co.senab.blueNotify.model.Group;
import uk.co.senab.blueNotify.model.GroupMember;
import uk.co.senab.blueNotify.model.IGraphObject;
import uk.co.senab.blueNotify.model.InboxThread;
import uk.co.senab.blueNotify.model.InboxThreadMessage;
import uk.co.senab.blueNotify.model.MutualFriend;
import uk.co.senab.blueNotify.model.NewsFeedCategory;
import uk.co.senab.blueNotify.model.NewsFeedCategoryFilter;
import uk.co.senab.blueNotify.model.PagesResponse;
import uk.co.senab.blueNotify.model.Photo;
import uk.co.senab.blueNotify.model.PhotoTag;
import uk.co.senab.blueNotify.model.PhotoUpload;
import uk.co.senab.blueNotify.model.Place;
import uk.co.senab.blueNotify.model.Post;
import uk.co.senab.blueNotify.model.SearchResult;
import uk.co.senab.blueNotify.model.StreamPage;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.model.Video;
import uk.co.senab.blueNotify.model.ZippedItem;

public class FacebookRequestService extends Service {
    /**
     * Up to 5 core threads run first, then up to 10 tasks wait in the queue, and only a full queue
     * makes extra threads, up to 128. E.g. with 15 tasks in flight, the 16th gets a sixth thread.
     * Once 128 threads are busy and 10 tasks are queued, the default abort policy makes submit
     * throw RejectedExecutionException. Idle extra threads end after 1 second.
     */
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(5, 128, 1L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10));

    private LocalBroadcastManager localBroadcastManager;
    /**
     * Registered for AccountManager2's account-changed filter in onCreate and unregistered from
     * the same manager in onDestroy.
     */
    private BroadcastReceiver accountReceiver;

    /**
     * Volatile because providers on pool threads read it while onAccountChanged may replace it;
     * each read sees the most recently published client.
     */
    volatile FacebookService client;
    private WeakReferenceBinder<FacebookRequestService> serviceBinder;
    /**
     * Touched only by onBind and onUnbind: the change from 0 to 1 starts the service, and the
     * change from 1 to 0 schedules the delayed stop.
     */
    private int bindCount;
    /**
     * A no-argument Handler binds to the looper of the thread that constructs the service, so the
     * stop task and the toast run there.
     */
    private final Handler handler = new Handler();
    /**
     * A single instance, so removeCallbacks can cancel exactly the stop that onUnbind posted.
     */
    private final Runnable stopRunnable = new FacebookRequestService$1(this);
    /**
     * Built once in onCreate and reused; package-private so the posted show runnable can reach it.
     */
    Toast toast;

    // Broadcasts an error for a failed request; database errors are not reported
    static void handleException(FacebookRequestService service, Throwable throwable, RequestType errorCode) {
        // SQLException is dropped without any broadcast; every other throwable leads to exactly
        // one error broadcast.
        if (!(throwable instanceof SQLException)) {
            FacebookError facebookError;
            if (throwable instanceof FacebookError) {
                facebookError = (FacebookError) throwable;
            } else {
                facebookError = null;
            }
            boolean loginRequired;
            // Session validity is checked only for FacebookError, so any other throwable never
            // sets loginRequired.
            if (facebookError != null) {
                if (service.client.isSessionInvalid()) {
                    AppHelper.logWithTime("FacebookRequestService, handleException session is NOT valid");
                    loginRequired = true;
                } else {
                    AppHelper.logWithTime("FacebookRequestService, handleException session is valid");
                    loginRequired = false;
                }
            } else {
                loginRequired = false;
            }
            String message;
            String title;
            // Order of precedence: an invalid session beats errorCode, errorCode beats the generic
            // FacebookError text, and any other throwable shows its own message under a generic
            // title. E.g. a FacebookError with a valid session and a null errorCode yields the
            // unable_to_process_request message with a null title.
            if (facebookError != null && loginRequired) {
                message = service.getString(R.string.notification_error_login_required_summary);
                title = null;
            } else if (errorCode != null) {
                message = ErrorMessages.getErrorMessage(service, errorCode);
                title = null;
            } else if (facebookError != null) {
                message = service.getString(R.string.unable_to_process_request);
                title = null;
            } else {
                title = service.getString(R.string.unable_to_process_request);
                // The message is whatever the throwable carries, which may be null.
                message = throwable.getMessage();
            }
            Intent intent = IntentFactory.errorIntent(title, message, loginRequired);
            // Sent through the local broadcast manager, so only receivers registered inside this
            // app receive it.
            LocalBroadcastManager.getInstance(service).sendBroadcast(intent);
        }
    }

    /**
     * Async overload: the comment is posted on a pool thread, and the Boolean result goes through
     * FetchRunnable to the callback.
     */
    public final void postComment(String objectId, Post post, String message, ResultCallback<Boolean> callback) {
        runAsync(callback, new FacebookRequestService$12(this, objectId, post, message));
    }

    /**
     * Passes a null name, type -1 and a null extra. The client takes message before url, the
     * reverse of this method's parameter order.
     */
    public final boolean postToFeed(String userId, String url, String message) {
        return client.postToFeed(userId, message, url, null, -1, null);
    }

    public final void storeGraphObject(IGraphObject graphObject) {
        client.addFavourite(graphObject);
    }

    public final boolean postCheckin(String placeId, String message, String taggedUsers) {
        return client.postCheckin(placeId, message, taggedUsers);
    }

    public final boolean tagPhoto(String photoId, PhotoTag photoTag) {
        return client.postPhotoTag(photoId, photoTag);
    }

    /**
     * Synchronous overload: the client call runs on the caller's thread and blocks it until the
     * result returns.
     */
    public final boolean postComment(String objectId, Post post, String message) {
        return client.postComment(objectId, post, message);
    }

    public final boolean deleteItem(String id) {
        return client.deleteItem(id);
    }

    public final void deleteComment(String id, ResultCallback<Boolean> callback) {
        runAsync(callback, new FacebookRequestService$13(this, id));
    }

    public final Album createAlbum(String id, String name, boolean refresh) {
        return this.client.getAlbum(id, name, refresh);
    }

    public final String getToken(String photoId) {
        return this.client.getAlbumIdForPhoto(photoId);
    }

    public final void loadAlbums(String userId, boolean refresh, ResultCallback<List<Album>> callback) {
        runAsync(callback, new FacebookRequestService$14(this, userId, refresh));
    }

    public final String getCurrentUserId() {
        return this.client.updateCoverPhoto();
    }

    public final boolean saveNotification(FbNotification notification) {
        return this.client.addZippedNotification(notification);
    }

    public final boolean setPostFlag(Post post, int flag) {
        return this.client.addZippedPost(post, flag);
    }

    public final boolean saveUser(User user) {
        return this.client.addZippedUser(user);
    }

    public final void saveZippedItem(ZippedItem item) {
        this.client.removeZippedItem(item);
    }

    public final List<ZippedItem> getZippedItems() {
        return this.client.getAllZippedItems();
    }

    public final List<ZippedItem> getZippedItemsPage(int type) {
        return this.client.getZippedItemsByType(type);
    }

    public final HashMap<String, ZippedItem> getZippedItemMap() {
        return this.client.getZippedItemMap();
    }

    public final HashMap<String, ZippedItem> getZippedItemMapByIds(int[] ids) {
        return this.client.getZippedItemMapForIds(ids);
    }

    public final List<PhotoUpload> getPhotoUploads() {
        return this.client.getPhotoUploads();
    }

    public final List<NewsFeedCategoryFilter> getCategoryFilters() {
        return this.client.getNewsFeedCategoryFilters();
    }

    public final HashMap<String, NewsFeedCategoryFilter> getCategoryFilterMap() {
        return this.client.getNewsFeedCategoryFilterMap();
    }

    /**
     * Passes a null after cursor; loadComments lets the caller continue from a given cursor.
     */
    public final CommentsResponse getComments(String postId) {
        return this.client.getComments(postId, null);
    }

    public final void loadComments(String postId, String after, ResultCallback<CommentsResponse> callback) {
        runAsync(callback, new FacebookRequestService$15(this, postId, after));
    }

    public final void loadEvent(String eventId, ResultCallback<Event> callback) {
        runAsync(callback, new FacebookRequestService$16(this, eventId));
    }

    public final List<Event> getEvents() {
        return this.client.getEvents();
    }

    public final List<Favourite> getFavourites() {
        return this.client.getFavourites();
    }

    public final List<FriendList> getFriendLists(boolean refresh) {
        return this.client.getFriendLists(refresh);
    }

    /**
     * Passes no FriendList (the provider sends null); loadFriendsOfList sends a chosen list to the
     * same client method.
     */
    public final void loadFriends(boolean refresh, ResultCallback<List<User>> callback) {
        runAsync(callback, new FacebookRequestService$17(this, refresh));
    }

    public final void loadFriendsOfList(FriendList friendList, boolean refresh, ResultCallback<List<User>> callback) {
        runAsync(callback, new FacebookRequestService$18(this, friendList, refresh));
    }

    public final List<Checkin> getCheckins(boolean refresh) {
        return this.client.getCheckins(refresh);
    }

    public final void loadAllAlbums(ResultCallback<List<Album>> callback) {
        runAsync(callback, new FacebookRequestService$19(this));
    }

    public final List<User> getFriends() {
        return this.client.getCachedFriends();
    }

    public final void loadGraphObject(String id, boolean refresh, ResultCallback<IGraphObject> callback) {
        runAsync(callback, new FacebookRequestService$2(this, id, refresh));
    }

    public final void loadGroupMembers(String groupId, ResultCallback<List<GroupMember>> callback) {
        runAsync(callback, new FacebookRequestService$3(this, groupId));
    }

    public final List<Group> getGroups(boolean refresh) {
        return client.getGroups(refresh);
    }

    public final List<InboxThread> getInboxThreads(boolean refresh) {
        return client.getInboxThreads(refresh);
    }

    public final List<InboxThreadMessage> getInboxThreadMessages(String threadId, long since, boolean refresh) {
        return this.client.getInboxThreadMessages(threadId, since, refresh);
    }

    public final HashMap<String, String> getLikes(String id) {
        return this.client.getLikes(id);
    }

    public final void loadStringMap(String id, ResultCallback<HashMap<String, String>> callback) {
        runAsync(callback, new FacebookRequestService$4(this, id));
    }

    public final List<MutualFriend> getMutualFriends(String userId) {
        return this.client.getMutualFriends(userId);
    }

    public final List<NewsFeedCategory> getNewsFeedCategories(boolean refresh) {
        return this.client.getNewsFeedCategories(refresh);
    }

    public final FbNotification getNotification(String id) {
        return this.client.getNotification(id);
    }

    public final List<FbNotification> getNotifications() {
        return this.client.getNotifications();
    }

    public final PagesResponse fetchPages(boolean refresh, int type, String after) {
        return this.client.getPages(refresh, type, after);
    }

    public final Photo getPhoto(String photoId) {
        return this.client.getPhoto(photoId);
    }

    public final List<PhotoTag> getPhotoTags(String photoId) {
        return this.client.getPhotoTags(photoId);
    }

    public final List<Place> getNearbyPlaces(String query, double latitude, double longitude) {
        return this.client.getPlaces(query, latitude, longitude);
    }

    /**
     * Always passes full as false; loadPostFromSource lets the caller choose it.
     */
    public final Post getPost(String postId, boolean refresh) {
        return this.client.getPost(postId, refresh, false);
    }

    /**
     * Passes a null userId, so the provider skips the user lookup and requests postId unchanged.
     */
    public final void loadPostForUser(String postId, boolean refresh, boolean full, ResultCallback<Post> callback) {
        loadPostFromSource(null, postId, refresh, full, callback);
    }

    /**
     * When userId resolves to a user, the provider requests "<user id>_<postId>" instead of postId
     * alone.
     */
    public final void loadPostFromSource(String userId, String postId, boolean refresh, boolean full, ResultCallback<Post> callback) {
        runAsync(callback, new FacebookRequestService$5(this, userId, postId, refresh, full));
    }

    /**
     * since and until land in the provider's query and after slots and reach loadStreamPage in
     * that order, after refresh and before category.
     */
    public final void loadStream(boolean refresh, String since, String until, NewsFeedCategory category, ResultCallback<StreamPage> callback) {
        runAsync(callback, new FacebookRequestService$6(this, refresh, since, until, category));
    }

    public final void loadHomeStream(ResultCallback<StreamPage> callback) {
        runAsync(callback, new FacebookRequestService$7(this));
    }

    public final void updatePost(Post post, boolean liked, boolean hidden) {
        this.client.setPostFlags(post, liked, hidden);
    }

    /**
     * One pool task gathers friends, two page types and groups into a single list; the provider
     * skips empty sources.
     */
    public final void loadMixedObjects(ResultCallback<List<IGraphObject>> callback) {
        runAsync(callback, new FacebookRequestService$8(this));
    }

    public final List<Photo> getPhotos(String albumId) {
        return this.client.getPhotos(albumId);
    }

    public final List<Photo> getAlbumPhotos(String groupId) {
        return this.client.getGroupPhotos(groupId);
    }

    public final List<Photo> getTaggedPhotos(String userId) {
        return this.client.getPhotos(userId);
    }

    public final List<FbNotification> getCachedNotifications() {
        return this.client.getCachedNotifications();
    }

    public final User getUser(String userId) {
        return this.client.getUser(userId);
    }

    public final List<Video> getVideos(boolean refresh, String userId) {
        return this.client.getVideos(refresh, userId);
    }

    public final Video getVideo(String videoId) {
        return this.client.getVideo(videoId);
    }

    /**
     * since and until become the two arguments of the client's getWall call.
     */
    public final void loadStreamPage(boolean refresh, String since, String until, ResultCallback<StreamPage> callback) {
        runAsync(callback, new FacebookRequestService$9(this, refresh, since, until));
    }

    public final boolean saveCategory(NewsFeedCategory category) {
        return this.client.addNewsFeedCategoryFilter(category);
    }

    public final boolean hasUser(String userId) {
        return this.client.isFavourite(userId);
    }

    public final boolean setLiked(String id, boolean like) {
        return this.client.setLiked(id, like);
    }

    public final void setFlagAsync(String id, boolean flag, ResultCallback<Boolean> callback) {
        runAsync(callback, new FacebookRequestService$10(this, id, flag));
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Cancels any stop scheduled by an earlier last unbind, so a client that binds within the
        // 20 second window keeps the service alive.
        this.handler.removeCallbacks(this.stopRunnable);
        int count = 1 + this.bindCount;
        this.bindCount = count;
        // Only the 0 to 1 transition starts the service, which keeps it running as a started
        // service after clients leave until stopRunnable calls stopSelf. E.g. two binds and two
        // unbinds return the count to 0, and a stop follows 20 s later unless a new bind arrives.
        if (count == 1)
            startService(new Intent(this, FacebookRequestService.class));
        // Every bind returns the same binder instance; onDestroy clears it and drops the
        // reference.
        return this.serviceBinder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.serviceBinder = new WeakReferenceBinder<FacebookRequestService>(this);
        this.accountReceiver = new FacebookRequestReceiver(this);
        this.localBroadcastManager = LocalBroadcastManager.getInstance(getApplicationContext());
        // Lets an account change reach onAccountChanged, which swaps the client; this must be
        // undone in onDestroy.
        this.localBroadcastManager.registerReceiver(this.accountReceiver, AccountManager2.getAccountChangedFilter());
        // client is built here for the active account. Every request method dereferences it, so
        // none of them may run before onCreate.
        Account2 account = AccountManager2.getActiveAccount(getApplicationContext());
        WeakRequestListener listener = new WeakRequestListener(this);
        this.client = new FacebookService(this, account, listener);
        this.bindCount = 0;
        // Duration 1 is Toast.LENGTH_LONG; the toast is shown through showConnectionToast.
        this.toast = Toast.makeText(this, R.string.toast_err_no_connection, 1);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes any pending stop so stopRunnable does not run against a destroyed service.
        this.handler.removeCallbacks(this.stopRunnable);
        this.client.clearUserCache();
        this.serviceBinder.clear();
        this.serviceBinder = null;
        this.localBroadcastManager.unregisterReceiver(this.accountReceiver);
        // shutdown lets tasks already submitted finish, but any later runAsync call is rejected
        // with RejectedExecutionException.
        this.executor.shutdown();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // 2 is START_NOT_STICKY: if the process is killed, the system does not recreate the
        // service only because onBind started it.
        return 2;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Clears any earlier pending stop first, so at most one stop is ever queued.
        this.handler.removeCallbacks(this.stopRunnable);
        int count = -1 + this.bindCount;
        this.bindCount = count;
        // Only the 1 to 0 transition schedules the stop, 20000 ms (20 s) later.
        if (count == 0)
            this.handler.postDelayed(this.stopRunnable, 20000L);
        return super.onUnbind(intent);
    }

    /**
     * Full form of postToFeed, where the caller supplies the name, type and extra itself.
     */
    public final boolean submitRequest(String targetId, String message, String link, String name, int type, String extra) {
        return this.client.postToFeed(targetId, message, link, name, type, extra);
    }

    public final void saveCategoryFilter(NewsFeedCategoryFilter filter) {
        this.client.updateNewsFeedCategoryFilter(filter);
    }

    public final NewsFeedCategoryFilter getCategoryFilter(NewsFeedCategory category) {
        return this.client.getNewsFeedCategoryFilter(category);
    }

    public final void removeItem(String id) {
        this.client.removeFavourite(id);
    }

    public final boolean hideItem(String eventId, int rsvp) {
        return this.client.rsvpEvent(eventId, rsvp);
    }

    public final List<SearchResult> search(String query, int type, int limit) {
        return this.client.search(query, type, limit);
    }

    public final boolean isLoggedIn() {
        return this.client.refreshAccessToken();
    }

    final void onAccountChanged(Intent intent) {
        // Ignores any other action and any intent without an account id extra.
        if ((intent.getAction().equals("com.handmark.friendcaster.core.account.ACTION_ACCOUNT_CHANGED")) && (intent.hasExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID"))) {
            Account2 account = AccountManager2.getAccountById(getApplicationContext(), intent.getStringExtra("com.handmark.friendcaster.core.accounts.ACCOUNT_ID"));
            // An id with no matching account leaves the current client in place.
            if (account != null) {
                WeakRequestListener listener = new WeakRequestListener(this);
                // The new client is fully built before it is published, and the old one's user
                // cache is cleared only afterwards, so client is never left unset.
                FacebookService newClient = new FacebookService(this, account, listener);
                FacebookService oldClient = this.client;
                this.client = newClient;
                oldClient.clearUserCache();
            }
        }
    }

    final void showConnectionToast() {
        // May be called from pool threads; posting to the handler moves the show onto the
        // service's looper thread, which Toast requires.
        this.handler.post(new FacebookRequestService$11(this));
    }

    private <T> void runAsync(ResultCallback<T> callback, Provider<T> provider) {
        // The Future from submit is discarded, so the caller has no handle to wait on or cancel
        // the request.
        this.executor.submit(new FetchRunnable<T>(callback, provider));
    }
}
