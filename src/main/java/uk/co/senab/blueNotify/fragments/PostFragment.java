/*
 * Shows one post in a list screen: a header with author, message or place, attachment and like
 * line, the post's comments as rows, and a comment box below the list. Loading starts when
 * setPost, setPostIds or loadPost stores a post id and calls startLoading; loadData then asks
 * FacebookRequestService for the post with a PostReloadCallback, and onPostLoaded merges counts
 * and comments from the previous copy, binds the views and requests comments and a fresh copy. If
 * the post comes back null, onPostLoaded retries with ids built from a stored notification, then
 * by owner username, and finally opens the notification's own intent. Like, comment and delete
 * actions go to the service with callback objects that hold this fragment, while static helpers
 * build linked Spannables and share intents without needing an instance. Embedded mode hides the
 * header, skips the network reload in loadData, keeps a postCache and reports count changes from
 * the increment and mark methods instead of from bindPost.
 */
package uk.co.senab.blueNotify.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.MenuItem;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.fragments.listeners.CountListener;
import uk.co.senab.blueNotify.model.FbNotification;
import uk.co.senab.blueNotify.model.Place;
import uk.co.senab.blueNotify.model.Post;
import uk.co.senab.blueNotify.model.Post.PostTag;
import uk.co.senab.blueNotify.model.PostMedia;
import uk.co.senab.blueNotify.services.FacebookRequestService;
import com.handmark.friendcaster.account.Account2;
import com.handmark.friendcaster.account.AccountManager2;

public class PostFragment extends FPlusListFragment<Post> implements View.OnClickListener,
        com.handmark.pulltorefresh.library.b {

    /**
     * Post whose header and comments are shown; null until loaded or restored, replaced whole by
     * onPostLoaded and saved in instance state under "post".
     */
    Post post;
    /**
     * Package-visible so the static submitComment can read and clear the text.
     */
    EditText commentEdit;
    /**
     * Receives comment and like counts: from bindPost and updateLikesText when not embedded, from
     * the increment and mark methods only when embedded.
     */
    private CountListener countListener;

    /**
     * Set only by setEmbedded and never cleared; when true the header is hidden, loadData makes no
     * network request for the post and postCache exists.
     */
    private boolean embedded = false;
    /**
     * Consulted only in embedded mode, and only when the post itself reports that it cannot be
     * commented on.
     */
    private boolean commentsAllowed = false;
    /**
     * Like commentsAllowed, this can only turn the like button on in embedded mode; it never hides
     * a button the post allows.
     */
    private boolean likeAllowed = false;
    /**
     * Created only by setEmbedded; maps post id to Post so loadPost can switch back to a known
     * post and setLikeCount and setCommentCount can update posts that are not shown.
     */
    private HashMap<String, Post> postCache = null;

    /**
     * Id that loadData requests; after a retry it can differ from post.getId(), since the retries
     * rewrite it.
     */
    private String postId;
    /**
     * Second key for the notification lookup when no notification is stored under postId.
     */
    private String recipientId;
    /**
     * Set only by the third retry; once non-null, loadData uses loadPostFromSource with it instead
     * of loadPostForUser.
     */
    private String username;
    /**
     * Looked up on the first null load and kept, so later retries in the chain reuse the same
     * notification.
     */
    private FbNotification notification;

    private ImageButton submitButton;
    private ViewGroup footerView;
    private ViewGroup loadingLayout;

    private Button likeButton;
    private ProgressBar likeProgress;
    private TextView likeText;

    private ViewGroup headerView;

    /**
     * Retry flags consumed once each, in the order recipient, sender, username; resetRetries
     * clears all of them for a new chain.
     */
    private boolean recipientRetried = false;
    private boolean senderRetried = false;
    private boolean usernameRetried = false;

    /**
     * Passed unchanged to both service calls in loadData.
     */
    private boolean fetchAll = false;
    /**
     * Next-page key per post id, filled through putNextPageKey, read by a() and removed in
     * onPostLoaded when the older copy held no comments.
     */
    private HashMap<String, String> nextPageKeys = new HashMap<String, String>();

    /**
     * Set by fetchComments and cleared by onPostRefreshed; while true, fetchComments and a() send
     * no further comment request.
     */
    private boolean loadingMore = false;

    // Sends the text of the comment box as a new comment on the current post
    static void submitComment(PostFragment fragment) {
        // Comment text is read once here; an empty box gives a toast and no request.
        String text = fragment.commentEdit.getText().toString();
        if (text != null && text.length() > 0) {
            FacebookRequestService service = fragment.getService();
            if (service != null) {
                // The post is passed along with its id so the callback can update counts on this
                // same instance.
                service.postComment(fragment.post.getId(), fragment.post, text,
                        new CommentSubmitCallback(fragment, fragment.post));
            }
        } else {
            AppHelper.showToast(fragment.getActivity(),
                    fragment.getString(R.string.toast_err_valid_comment), false);
        }
        // Runs in both branches, so the box is emptied even when no service was available and
        // nothing was sent.
        fragment.commentEdit.getText().clear();
    }

    /**
     * Static entry for the delete-confirm listener; does nothing when the service is missing.
     */
    static void deleteComment(PostFragment fragment, String commentId) {
        FacebookRequestService service = fragment.getService();
        if (service != null) {
            service.deleteComment(commentId, new CommentDeleteCallback(fragment, fragment.post));
        }
    }

    static CharSequence relativeTime(Context context, Post post) {
        // Gives an empty string when there is no context, so callers get text without a null
        // check.
        return context != null ? AppHelper.getRelativeTimeString(context, post.getDate()) : "";
    }

    /**
     * Static wrappers pass true for addToBlock; the context-menu path in onContextItemSelected
     * calls the instance methods with false.
     */
    static void sendUnlike(PostFragment fragment, String postId) {
        fragment.sendUnlike(postId, true);
    }

    static void sendLike(PostFragment fragment, String postId) {
        fragment.sendLike(postId, true);
    }

    /**
     * Chooses an intent by URL pattern, tested in order, so an event or group URL becomes a
     * profile view even when type is "video". For a path like /events/12345/, split gives "",
     * "events", "12345" and the last part 12345 becomes the profile target. For a path of just
     * /events/ the last part is "events", which is rejected, so the raw URL opens as a plain VIEW
     * in a new task.
     */
    public static Intent intentForUrl(Activity activity, String url, String type) {

        Intent intent;
        if (url.contains("facebook.com/event.php")) {
            // Old-style event links carry the id in the eid query parameter; without it the URL
            // opens unchanged.
            String eventId = Uri.parse(url).getQueryParameter("eid");
            if (eventId != null) {
                url = IntentFactory.profileUrl(eventId, -1);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else if (url.contains("facebook.com/events/")) {
            // String.split drops trailing empty strings, so a trailing slash still leaves the id
            // as the last element.
            String[] eventBits = Uri.parse(url).getPath().split("/");
            String eventId = null;
            if (eventBits != null && eventBits.length > 0) {
                eventId = eventBits[eventBits.length - 1];
            }
            if (eventId != null && eventId.length() > 0 && !eventId.equals("events")) {
                url = IntentFactory.profileUrl(eventId, -1);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else if (url.contains("facebook.com/group.php")) {
            // Group links carry the id in the gid query parameter and follow the same fallback as
            // events.
            String groupId = Uri.parse(url).getQueryParameter("gid");
            if (groupId != null) {
                url = IntentFactory.profileUrl(groupId, -1);
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            } else {
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
        } else if (type != null && "video".equals(type)) {
            // For video posts, a URL containing "fbcdn" opens through a chooser as video/mp4; any
            // other video URL goes to IntentFactory.videoIntent.
            if (url.contains("fbcdn")) {

                // Replace HTTPS with HTTP for Facebook video URLs
                url = url.replace("https", "http");

                Intent videoIntent = new Intent(Intent.ACTION_VIEW);
                videoIntent.setDataAndType(Uri.parse(url), "video/mp4");
                intent = IntentFactory.chooserIntent(videoIntent, activity.getString(R.string.videos));

            } else {
                intent = IntentFactory.videoIntent(activity, url);
            }
        } else if (url.startsWith("fplus")) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        } else {
            intent = IntentFactory.videoIntent(activity, url);
        }

        return intent;
    }
    
    /**
     * Builds "Sender > Recipient" and links each name to its id. With sender Alpha and recipient
     * Beta the text is "Alpha > Beta"; setLinkSpanByText finds Alpha at 0 with length 5 and Beta
     * at 8 with length 4. A name is linked only when both its id and its name are present.
     */
    public static Spannable buildAuthorSpannable(Context context, Post post, boolean colored, int color) {
        StringBuilder postBuilder = new StringBuilder(32);
        
        String from = post.getSenderName(context);
        postBuilder.append(from);
        String to = post.getRecipientName();
        
        // Add recipient
        if (to != null) {
            postBuilder.append(" > ").append(to);
        }
        
        Spannable spannable_msg = SpannableStringBuilder.valueOf(postBuilder.toString());
        
        if (post.getSenderId() != null && from != null) {
            spannable_msg = setLinkSpanByText(context, spannable_msg, from, post.getSenderId(),
                    colored, color);
        }
        if (post.getRecipientId() != null && to != null) {
            spannable_msg = setLinkSpanByText(context, spannable_msg, to, post.getRecipientId(),
                    colored, color);
        }
        return spannable_msg;
    }

    /**
     * Returns null when the message is null or empty, so callers must check before use. Tags with
     * start -1 are not in the text and are appended after " - " and joined by ", "; the last two
     * characters are then cut off. Example: message "Hi" with unplaced tags A and B builds "Hi -
     * A, B, " and keeps "Hi - A, B".
     */
    public static Spannable buildMessageSpannable(Context context, Post post, boolean colored, int color) {
        String message = post.getMessage();

        Spannable spannable_msg = null;
        if (message != null && message.length() > 0) {
            List<PostTag> tags = post.getPostTags();

            if (tags != null && tags.size() > 0) {
                StringBuffer buffer = new StringBuffer();

                // Add message
                if (message != null) {
                    buffer.append(message.trim());
                }

                // Add any tags which aren't in text
                boolean tagAdded = false;
                for (PostTag tag : tags) {
                    if (tag.start == -1) {
                        if (!tagAdded) {
                            tagAdded = true;
                            buffer.append(" - ");
                        }
                        buffer.append(tag.text).append(", ");
                    }

                }

                if (tagAdded) {
                    // The message is trimmed only on this path; without appended tags the
                    // untrimmed message is used.
                    message = buffer.substring(0, buffer.length() - 2);
                }

            }

            spannable_msg = SpannableStringBuilder.valueOf(message);
            if (tags != null && tags.size() > 0) {
                for (PostTag tag : tags) {
                    // tag.end is passed to setLinkSpan as a length, not an end offset; tags that
                    // fail this check, including the appended ones, are located by their text
                    // instead.
                    if (tag.end >= 0 && tag.start >= 0 && (tag.end + tag.start) <= spannable_msg.length()) {
                        spannable_msg = setLinkSpan(context, spannable_msg, tag.start, tag.end,
                                tag.link, colored, color);
                    } else {
                        spannable_msg = setLinkSpanByText(context, spannable_msg, tag.text, tag.link,
                                colored, color);
                    }
                }
            }
        }

        return spannable_msg;
    }

    /**
     * Builds "message - place", or just the place name when there is no message. A missing place
     * name leaves "message - " with no link. The link offset comes from indexOf over the whole
     * text, so it lands on the first place the name appears, which may be inside the message.
     */
    public static Spannable buildLocationSpannable(Context context, Post post, boolean colored, int color) {

        Spannable spannable_msg = null;

        // Add message
        String message = post.getMessage();
        StringBuilder postBuilder = new StringBuilder();

        if (message != null) {
            postBuilder.append(message).append(" - ");
        }

        Place place = post.getPlace();
        String placeName = null;
        if (place != null && place.getName() != null) {
            placeName = place.getName();
            postBuilder.append(placeName);
        }

        spannable_msg = SpannableStringBuilder.valueOf(postBuilder.toString());

        if (placeName != null) {
            spannable_msg = setLinkSpan(context, spannable_msg, spannable_msg.toString()
                    .indexOf(placeName), placeName.length(), place.getId(), colored, color);
        }

        return spannable_msg;
    }

    /**
     * Reads "pref_share_internal" from the active account's preferences, defaulting to false when
     * there is no account, and always adds the via text.
     */
    public static void sharePost(Context context, Post post) {
        sharePostTo(context, post,
                AccountManager2.getActiveAccount(context) != null
                        ? AccountManager2.getActiveAccount(context).getPreferences(context)
                                .getBoolean("pref_share_internal", false) : false,
                true);
    }

    /**
     * Photo posts open their link with a VIEW intent carrying "extra_edit_photo" and return early,
     * ignoring to_friend_streams and adding no new-task flag. Other posts use a text/plain SEND,
     * with the custom friendstream action when to_friend_streams is set and a chooser only for the
     * standard action.
     */
    public static void sharePostTo(Context context, Post post, boolean to_friend_streams, boolean add_via) {

        if (null != post.getMedia() && "photo".equals(post.getMedia().getType())) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(post.getMedia().getLinkUrl()));

            intent.putExtra("extra_edit_photo", true);
            String message = buildShareText(context, post, add_via);
            // An empty share text leaves EXTRA_TEXT unset rather than sending "".
            if(message.length() > 0)
            	intent.putExtra(Intent.EXTRA_TEXT, message);

            context.startActivity(intent);
            return;
        }

        Intent sendIntent = new Intent();
        sendIntent.setType("text/plain");
        if (to_friend_streams)
            sendIntent.setAction("friendstream.intent.action.SEND");
        else
            sendIntent.setAction(Intent.ACTION_SEND);

        PostMedia media = post.getMedia();

        if (media != null) {
            // The media name, when present, becomes the subject line of the shared text.
            String subject = media.getName();
            if (subject != null) {
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            }
        }

        String message = buildShareText(context, post, add_via);
        if(message.length() > 0)
        	sendIntent.putExtra(Intent.EXTRA_TEXT, message);

        if (!to_friend_streams) {
            // Only the standard ACTION_SEND is wrapped in a chooser; the friendstream action goes
            // straight to its handler.
            sendIntent = IntentFactory.chooserIntent(sendIntent,
                    context.getString(R.string.share));
        }
        sendIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(sendIntent);
    }

    /**
     * Joins the message, " (via Sender)" when add_via is true and a sender name exists, and the
     * media link if it contains "http". Example: message "Look", sender Alpha and link L give
     * "Look (via Alpha) L". A space goes before the link only when something came before it.
     */
    private static String buildShareText(Context context, Post post, boolean add_via) {
        StringBuilder buffer = new StringBuilder();

        String message = post.getMessage();
        if (message != null) {
            buffer.append(message);
        }

        if (add_via) {
            String from = post.getSenderName(context);
            if (from != null && from.length() > 0)
                buffer.append(" (via ").append(from).append(")");
        }

        PostMedia media = post.getMedia();
        if (media != null) {
            String link = media.getLinkUrl();
            if (link != null && link.contains("http")) {
                if (buffer.length() > 0)
                    buffer.append(" ");
                buffer.append(link);
            }
        }

        return buffer.toString();
    }

    /**
     * Sets a profile span over start to start plus tag_length and returns the same Spannable it
     * was given, changed in place, so calls can be chained. Out-of-range spans are skipped without
     * error.
     */
    private static Spannable setLinkSpan(final Context context, Spannable spannable,
            final int start, final int tag_length, final String id_str, final boolean colored,
            final int color) {
        if (start >= 0 && (start + tag_length) <= spannable.length()) {
            spannable.setSpan(new PostFragmentProfileSpan(colored, context, id_str, color),
                    start, start + tag_length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return spannable;
    }
    
    
    /**
     * Looks up the tag text first and, when it is missing and has more than one word, its first
     * word. Example: tag "Alpha Beta" in "Alpha said hi" is not found, so "Alpha" at 0 with length
     * 5 is linked. If neither is found the Spannable comes back unchanged.
     */
    private static Spannable setLinkSpanByText(Context context, Spannable spannable,
            String tag_str, String id_str, boolean colored, int color) {
        String message = spannable.toString();
        int start = message.indexOf(tag_str);
        if (start == -1) {
            String[] tag_parts = tag_str.split(" ");
            if (tag_parts.length > 1) {
                tag_str = tag_parts[0];
                start = message.indexOf(tag_str);
            }
        }

        if (start >= 0) {
            return setLinkSpan(context, spannable, start, tag_str.length(), id_str, colored, color);
        }

        return spannable;
    }

    /**
     * Does nothing when the same id is already shown. Otherwise it uses a cached post or creates a
     * placeholder holding only the id, caches it and starts loading. It expects setEmbedded to
     * have run, since only that creates postCache.
     */
    public final void loadPost(String targetId) {
        if (this.post == null || !post.getId().equals(targetId)) {
            resetList();
            this.postId = targetId;

            if (postCache != null && postCache.containsKey(targetId)) {
                this.post = postCache.get(targetId);
                bindPost();
            } else {
                // The placeholder is cached before loading, so a second loadPost for this id binds
                // the placeholder instead of sending a new request.
                this.post = new Post(targetId, null, null, null, null, null, 0, null, false, null,
                        null, null, null, null, null, null);
                postCache.put(targetId, this.post);

                startLoading();
            }
        }
    }

    /**
     * API METHODS
     */
    public final void setPost(Post post, String postId) {
        this.post = post;
        this.postId = postId;
        startLoading();
    }

    public final void setPostIds(String postId, String recipientId) {
        // Clearing post makes loadData fetch from the network; recipientId is kept for the
        // notification lookup after a failed load.
        this.post = null;
        this.postId = postId;
        this.recipientId = recipientId;
        startLoading();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        // Registers the list for context menus and removes the empty view, since the header holds
        // the post even when there are no comments.
        super.onActivityCreated(savedInstanceState);

        registerForContextMenu(getListView());
        getListView().setEmptyView(null);
        getListView().setItemsCanFocus(true);
        getView().findViewById(android.R.id.empty).setVisibility(View.GONE);
        // Gets a() calls when the last row becomes visible; a() loads more comments.
        this.setOnLastItemVisibleListener(this);
        this.setHeaderTitle(R.string.comments);

        Dialog dialog = getDialog();
        if (dialog != null) {
            dialog.setCanceledOnTouchOutside(true);
        }

        // Binds a post restored in onCreateView or set before the view existed.
        if (post != null)
            bindPost();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Subtracts the header rows so the menu position maps to an index in items; a header row
        // gives a negative index and is ignored.
        int index = ((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position
                - getListView().getHeaderViewsCount();
        boolean result = false;

        if (index >= 0 && index < items.size()) {
            final Post post = items.get(index);

            switch (item.getItemId()) {
            case R.id.menu_context_comment_profile:
                startActivity(IntentFactory.profileIntent(post.getSenderId(), false));
                result = true;
                break;
            case R.id.menu_context_comment_like:
                sendLike(post.getId(), false);
                result = true;
                break;
            case R.id.menu_context_comment_unlike:
                sendUnlike(post.getId(), false);
                result = true;
                break;
            case R.id.menu_context_comment_likes:

                // We already have likes for this post, show them
                HashMap<String, String> likes = post.getLikes();
                // The likes map is treated as complete once its size reaches the like count; with
                // 5 likes and 3 entries the names are loaded through PostMapCallback first.
                if (likes != null && post.getNumberLikes() <= likes.size()) {
                    showLikers(post);
                } else {
                    // We don't have likes for this post here; do a lookup
                    getService().loadStringMap(post.getId(), new PostMapCallback(this, post));
                }
                result = true;
                break;
            case R.id.menu_context_comment_copy:
                copyToClipboard(post.getMessage());
                result = true;
                break;
            case R.id.menu_context_comment_remove:
                // Deletion waits for the yes button of this dialog; its listener holds the chosen
                // comment.
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(R.string.dialog_sure)
                        .setPositiveButton(R.string.yes, new PostFragmentDeleteCommentConfirmListener(this, post))
                        .setNegativeButton(R.string.no, new PostFragmentDeleteCommentCancelListener(this));
                builder.create().show();
                result = true;
                break;
            default:
                result = super.onContextItemSelected(item);
                break;
            }
        }

        return result;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // Remove is offered when the user wrote the post, the post is addressed to them or they
        // wrote the comment. Exactly one of like and unlike stays, chosen by isUserLikes, and the
        // likes entry shows only when the comment has likes.
        int index = ((AdapterView.AdapterContextMenuInfo) menuInfo).position
                - getListView().getHeaderViewsCount();
        if (index >= 0 && index < items.size()) {
            getActivity().getMenuInflater().inflate(R.menu.post_comments_context_menu, menu);
            Post cmt = items.get(index);
            // The menu title is the comment's own text.
            menu.setHeaderTitle(cmt.getMessage());

            Account2 account = getAccount();
            String userId = null;
            boolean removeEnable = false;

            if (account != null) {
                userId = account.getUserId();
            }

            if (userId != null) {
                boolean postedToMe = false;
                if (this.post.getRecipientId() != null) {
                    postedToMe = userId.equals(this.post.getRecipientId());
                }

                boolean myPost = false;
                if (this.post.getSenderId() != null) {
                    myPost = userId.equals(this.post.getSenderId());
                }

                boolean myComment = userId.equals(cmt.getSenderId());

                if (myPost || postedToMe || myComment) {
                    removeEnable = true;
                }
            }

            if (cmt.getNumberLikes() <= 0) {
                menu.removeItem(R.id.menu_context_comment_likes);
            }

            if (!removeEnable) {
                menu.removeItem(R.id.menu_context_comment_remove);
            }

            // Based on whether we like the comment or not, show like or unlike button
            if (cmt.isUserLikes()) {
                menu.removeItem(R.id.menu_context_comment_like);
            } else {
                menu.removeItem(R.id.menu_context_comment_unlike);
            }

            PostFragmentContextMenuItemClickListener listener = new PostFragmentContextMenuItemClickListener(this);

            // N is read after the removals, so only the items still in the menu get the listener.
            int N = menu.size();
            for (int i = 0; i < N; i++) {
                android.view.MenuItem item = menu.getItem(i);
                if (item != null) {
                    // Each item is routed through PostFragmentContextMenuItemClickListener.
                    item.setOnMenuItemClickListener(listener);
                }
            }

            super.onCreateContextMenu(menu, v, menuInfo);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Restores the saved post before the view is built, so onActivityCreated can bind it.
        if (savedInstanceState != null && savedInstanceState.containsKey("post")) {
            post = (Post) savedInstanceState.getSerializable("post");
        }

        View v = super.onCreateView(inflater, container, savedInstanceState);

        // Add Comment footer
        footerView = (ViewGroup) inflater.inflate(R.layout.comment_post_footer, null);

        submitButton = (ImageButton) footerView.findViewById(R.id.commentSubmitButton);
        // The submit button stays disabled until updateCommentInput finds that comments are
        // allowed.
        submitButton.setEnabled(false);
        commentEdit = (EditText) footerView.findViewById(R.id.commentEditText);

        // Listen for the keyboard's editor action on the EditText
        commentEdit.setOnEditorActionListener(new PostFragmentCommentEditorActionListener(this));

        submitButton.setOnClickListener(new PostFragmentCommentSubmitClickListener(this));

        // The comment footer goes into the fragment's own below_list_layout, not into the ListView
        // like the loading footer.
        FrameLayout extraLayout = (FrameLayout) v.findViewById(R.id.below_list_layout);
        extraLayout.addView(footerView);

        return v;
    }

    @Override
    public final void onItemClicked(ListView l, View v, int position) {
        // A tap opens the same context menu as a long press.
        getActivity().openContextMenu(v);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (post != null) {
            // Post must be Serializable for this; onCreateView reads it back under the same key.
            outState.putSerializable("post", post);
        }
    }

    @Override
    public final void loadData(boolean noCache) {
        // Without a network only a toast is shown. A request is sent only when postId is set, the
        // post is missing or noCache is true, and the fragment is not embedded. Otherwise an
        // existing post is bound and its comments and fresh copy are requested. An embedded
        // fragment with no post does nothing.
        if (AppHelper.isNetworkConnected(getActivity())) {

            String postId = this.postId;

            if (postId != null && (post == null || noCache) && !embedded) {
                if (username != null) {
                    // If we have a username, use that
                    getService().loadPostFromSource(username, postId, noCache, fetchAll,
                            new PostReloadCallback(this));
                } else {
                    getService().loadPostForUser(postId, noCache, fetchAll, new PostReloadCallback(this));
                }
            } else if (post != null) {
                bindPost();
                fetchComments();
                fetchPost(false);
            }
        } else {
            AppHelper.showToast(getActivity(), getString(R.string.toast_err_no_connection), false);
        }
    }

    public final void setCountListener(CountListener countListener) {
        this.countListener = countListener;
    }

    /**
     * Creates postCache and hides the header now if it exists; if the header is inflated later,
     * addHeaderAndFooter hides it instead.
     */
    public final void setEmbedded() {
        embedded = true;

        if (embedded) {
            postCache = new HashMap<String, Post>();
        }

        if (headerView != null) {
            headerView.findViewById(R.id.headerLayout).setVisibility(View.GONE);
        }
    }

    @Override
    protected final void addHeaderAndFooter(ListView listView, LayoutInflater inflater) {
        // The header is added as a non-selectable list row, and the like button stays disabled
        // until updateLikeButton runs.
        final ViewGroup headerView = (ViewGroup) inflater.inflate(R.layout.comment_post_header,
                null);

        if (embedded) {
            headerView.findViewById(R.id.headerLayout).setVisibility(View.GONE);
        }

        // Comment Header
        likeText = (TextView) headerView.findViewById(R.id.likeText);
        likeButton = (Button) headerView.findViewById(R.id.likeButton);
        likeButton.setEnabled(false);
        likeProgress = (ProgressBar) headerView.findViewById(R.id.progressBarLiking);

        listView.addHeaderView(headerView, null, false);

        // Stored so bindPost and setEmbedded can reach the header's views later.
        this.headerView = headerView;

        ViewGroup footerView = (ViewGroup) inflater.inflate(R.layout.loading, null);
        // The loading footer starts invisible, not gone, so it keeps its space below the last
        // comment.
        loadingLayout = (ViewGroup) footerView.findViewById(R.id.loading_layout);
        setLoadingVisible(false);
        listView.addFooterView(footerView, null, false);
    }

    @Override
    protected final void createAdapter() {
        // CommentListAdapter receives this fragment; updateCommentList later casts the adapter
        // back to this type.
        super.setAdapter(new CommentListAdapter(this));
    }

    /**
     * CALLBACKS
     */
    final void onPostRefreshed(Post tempPost) {
        // loadingMore is cleared even when detached so later fetches are not blocked; the list is
        // refreshed only if the refreshed post equals the one shown.
        loadingMore = false;
        if (isAdded()) {
            setLoadingVisible(false);
            if (tempPost.equals(this.post)) {
                updateCommentList();
            }
        }
    }

    final void onPostLoaded(Post post) {
        
        if (isAdded()) {
            if (post != null) {
                // When the new copy equals the current one, comments already loaded are moved onto
                // it, and when the old copy has none the paging key is dropped so paging starts
                // over. Counts of 0 or less in the new copy keep the old value when that is not
                // negative: old 7 comments and new 0 keeps 7.
                if (this.post != null && this.post.equals(post)) {
                    Map<String, Post> comments = this.post.getCommentsMap();
                    
                    if (comments != null && comments.size() > 0) {
                        post.setCommentsMap(comments);
                    } else {
                        nextPageKeys.remove(this.post.getId());
                    }

                    if (this.post.getNumberComments() >= 0 && post.getNumberComments() <= 0) {
                        post.setNumberComments(this.post.getNumberComments());
                    }

                    if (this.post.getNumberLikes() >= 0 && post.getNumberLikes() <= 0) {
                        post.setNumberLikes(this.post.getNumberLikes());
                    }
                }

                this.post = post;
                // Binds first, then requests comments and a fresh copy of the post, as loadData
                // does.
                bindPost();
                fetchComments();
                fetchPost(false);
            } else {
                FacebookRequestService service = getService();
                if (service != null) {

                    // The notification is looked up once, by postId and then by recipientId, and
                    // reused across the retries.
                    if (notification == null) {
                        notification = service.getNotification(postId);
                        if (notification == null && recipientId != null)
                            notification = service.getNotification(recipientId);
                    }

                    if (notification != null) {
                        // Retry with other forms of the post id before giving up
                        if (!recipientRetried) {
                            AppHelper.logWithTime("PostFragment, retrying with recipient prefixed");
                            recipientRetried = true;
                            // With notification recipient R and id F this loads "R_F", then "S_F"
                            // with sender S; setPost does not reset the flags, so each failure
                            // moves to the next step.
                            setPost(null, notification.getRecipient() + "_"
                                    + notification.getFbId());
                        } else if (!senderRetried) {
                            AppHelper.logWithTime("PostFragment, retrying with sender prefixed");
                            senderRetried = true;
                            setPost(null, notification.getSender() + "_"
                                    + notification.getFbId());
                        } else if (!usernameRetried) {
                            AppHelper.logWithTime("PostFragment, retrying with username");
                            usernameRetried = true;
                            String owner = notification.getPostOwnerId();
                            if (owner != null) {
                                String postId = notification.getFbId();

                                // Setting username sends the next loadData through
                                // loadPostFromSource, with the bare notification id as postId.
                                username = owner;
                                this.post = null;
                                this.postId = postId;
                                startLoading();
                            } else {
                                // With no notification or no service nothing further happens and
                                // the fragment stays as it is.
                                openNotification(notification);
                            }
                        } else {
                            openNotification(notification);
                        }
                    }
                }
            }
        }
    }

    /**
     * Shows an error toast and opens the notification elsewhere: the desktop view intent when
     * "pref_backup_action" is "desktop", otherwise the default "web" gives the mobile intent. The
     * fragment is removed with commitAllowingStateLoss, which also works after state was saved.
     * setFlags replaces any flags on the intent with FLAG_ACTIVITY_NEW_TASK.
     */
    private void openNotification(FbNotification notification) {
        AppHelper.showToast(getActivity(),
                getString(R.string.toast_err_post_resp), true);

        Intent originalIntent;
        String openWith = preferences.getString("pref_backup_action", "web");
        if ("desktop".equals(openWith)) {
            originalIntent = notification.getViewIntent();
        } else {
            originalIntent = notification.getMobileIntent();
        }

        getSupportFragmentManager().beginTransaction()
                .remove(this).commitAllowingStateLoss();
        originalIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(originalIntent);
    }

    final void onLikesChanged(Post tempPost) {
        // Updates the like line only for the post currently shown and only while attached.
        if (isAdded() && tempPost.equals(this.post)) {
            updateLikesText();
        }
    }

    final void refreshLocalPost() {
        if (this.post != null) {
            // Clears the comments stored on the post and rebinds the list to what is left.
            this.post.clearComments();
            updateCommentList();
        }
    }

    /**
     * Requests the first page, with a null page key; CommentsCallback gets true here where a()
     * passes false. The loadingMore guard keeps one request in flight.
     */
    final void fetchComments() {
        if (!loadingMore) {
            FacebookRequestService service = getService();
            if (post != null && service != null) {
                loadingMore = true;
                service.loadComments(post.getId(), null, new CommentsCallback(
                        this, post, true));
            }
        }
    }

    public final void reload() {
        fetchPost(false);
    }

    /**
     * With noCache, the post is reloaded by object id and nothing is sent when there is none;
     * without noCache it is reloaded by post id.
     */
    final void fetchPost(boolean noCache) {
        // If we have a post, check if it is updated
        FacebookRequestService service = getService();
        if (post != null && service != null) {
            if (noCache && post.getObjectId() != null) {
                service.loadStringMap(post.getObjectId(), new PostCallback(this, post, noCache));
            } else if (!noCache) {
                service.loadStringMap(post.getId(),
                        new PostCallback(this, post, noCache));
            }

        }
    }

    final void setLoadingVisible(boolean visible) {
        // Invisible keeps the footer's height, while the liking progress below uses GONE and
        // collapses.
        loadingLayout.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    final void setLikingVisible(boolean visible) {
        likeProgress.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
    
    /**
     * The keys of the likes map are shown as list items; the listener receives the same array, so
     * a clicked index maps back to its key.
     */
    final void showLikers(Post post) {
        if (post != null) {
            HashMap<String, String> likes = post.getLikes();
            if (likes != null) {

                CharSequence[] likersArr = likes.keySet().toArray(new CharSequence[0]);
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getString(R.string.dialog_likes_title));
                builder.setItems(likersArr, new PostFragmentLikerProfileClickListener(this, post, likersArr));
                builder.create().show();
            }
        }
    }
    
    /**
     * Ignored while detached. Re-enabling with clear set refetches comments, empties the box and
     * hides the keyboard.
     */
    final void setInputEnabled(boolean enabled, boolean clear) {
        if (isAdded()) {
            submitButton.setEnabled(enabled);
            commentEdit.setEnabled(enabled);
            if (enabled && clear) {
                fetchComments();
                commentEdit.setText("");
                hideKeyboard(commentEdit.getWindowToken());
            }
        }
    }

    private void sendLike(String comment_post_id, boolean addToBlock) {
        FacebookRequestService service = getService();
        // The callback holds the current post together with the flags, whichever id is being
        // liked.
        if (service != null) {
            service.setFlagAsync(comment_post_id, true, new LikeToggleCallback(
                    this, addToBlock, true, post));
        }
    }

    private void updateCommentList() {
        // Needs a non-null post; items is replaced with the post's comment list before the adapter
        // is told.
        items = post.getComments();
        ((CommentListAdapter) adapter).notifyDataSetChanged();
    }

    private void updateLikesText() {
        boolean userLiked = false;
        // User liked status comes only from the likes map values matching the account's user id.
        // With 3 likes including the user, num becomes 2, giving "You and" plus the plural for 2;
        // with only the user's like it gives "You" plus like_this. Otherwise the plural text has
        // its first character upper-cased. Without a likes map only the capitalized total is shown
        // and userLiked stays false.
        if (countListener != null && !embedded) {
            countListener.onLikeCountChanged(post.getId(), post.getNumberLikes());
        }

        if (post.getNumberLikes() > 0) {
            if (post.getLikes() != null) {
                String userId = null;
                Account2 account = getAccount();
                if (account != null) {
                    userId = account.getUserId();
                }

                if (userId != null && post.getLikes().containsValue(userId)) {
                    userLiked = true;
                }

                StringBuilder likeTextBuilder = new StringBuilder();

                int num = post.getNumberLikes();

                if (userLiked) {
                    num--;
                    likeTextBuilder.append(getString(R.string.you)).append(" ");
                    if (num > 0) {
                        likeTextBuilder.append(getString(R.string.and)).append(" ")
                                .append(getResources().getQuantityString(R.plurals.number_likes,
                                        num, num));
                    } else {
                        likeTextBuilder.append(getString(R.string.like_this));
                    }
                } else {
                    likeTextBuilder.append(getResources().getQuantityString(
                            R.plurals.number_likes, num, num));
                    likeTextBuilder.replace(
                            0,
                            1,
                            likeTextBuilder.substring(0, 1).toUpperCase());
                }

                likeText.setText(likeTextBuilder.toString());

                // Only this branch sets the click listener that opens the likers dialog.
                likeText.setOnClickListener(new PostFragmentShowLikersClickListener(this));

                likeText.setVisibility(View.VISIBLE);
            } else {
                StringBuilder likeTextBuilder = new StringBuilder(getResources()
                        .getQuantityString(R.plurals.number_likes, post.getNumberLikes(),
                                post.getNumberLikes()));
                likeTextBuilder.replace(0, 1, likeTextBuilder.substring(0, 1).toUpperCase());

                likeText.setText(likeTextBuilder.toString());
                likeText.setVisibility(View.VISIBLE);
            }
        } else {
            // Invisible rather than gone, so the header keeps its layout when there are no likes.
            likeText.setVisibility(View.INVISIBLE);
        }

        // The like button is set from the liked state worked out above, so with no likes map it
        // offers Like.
        updateLikeButton(userLiked);
    }

    private void bindPost() {
        // Needs a created view. Only a non-embedded fragment fills the header; every mode then
        // updates the comment input, the like line and the list.
        if (post != null && getView() != null) {

            if (countListener != null && !embedded) {
                countListener.onCommentCountChanged(post.getId(), post.getNumberComments());
                countListener.onLikeCountChanged(post.getId(), post.getNumberLikes());
            }

            if (!embedded) {

                int textcolor_message = getStreamTextColor();
                int textcolor = getBlueAccentColor();

                // The account's access token is passed to image loads that need it.
                final String key = getAccount().getAccessToken();

                Post body_post = post;
                AsyncImageView profilePic = (AsyncImageView)headerView.findViewById(R.id.profilePic);
                profilePic.setUrl(AppHelper.buildPictureUrl(true, body_post.getSenderId(), 3), key);
                profilePic.setTag(body_post);

                TextView tvMessage = (TextView) headerView.findViewById(R.id.post);
                TextView tvMessageTime = (TextView) headerView.findViewById(R.id.postTime);
                TextView tvAuthor = (TextView) headerView.findViewById(R.id.post_participants);
                TextView tvCheckinTags = (TextView) headerView.findViewById(R.id.checkin_tags);

                tvMessageTime.setText(AppHelper.getRelativeTimeString(getActivity(),
                        body_post.getDate()));

                tvAuthor.setMovementMethod(LinkMovementMethod.getInstance());
                tvAuthor.setText(buildAuthorSpannable(getActivity(), body_post, true, textcolor),
                        TextView.BufferType.SPANNABLE);

                // A post with a place shows the location text in place of the message, plus the
                // tagged names when there are any.
                if (body_post.getPlace() != null) {
                    Spannable spannable = buildLocationSpannable(getActivity(), body_post, true,
                            textcolor_message);
                    if (spannable != null && spannable.length() > 0) {
                        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
                        tvMessage.setText(spannable, TextView.BufferType.SPANNABLE);
                        tvMessage.setVisibility(View.VISIBLE);
                    } else {
                        tvMessage.setVisibility(View.GONE);
                    }

                    String tags = body_post.getTaggedNamesText();
                    if (tags != null) {
                        tvCheckinTags.setText(tags);
                        tvCheckinTags.setVisibility(View.VISIBLE);
                    } else {
                        tvCheckinTags.setVisibility(View.GONE);
                    }
                } else {
                    if (body_post.getMessage() != null) {
                        final Activity activity = getActivity();
                        Spannable spannable_message = buildMessageSpannable(activity, body_post,
                                true, textcolor_message);
                        // When the message has a supported video URL, a PostFragmentVideoSpan is
                        // laid over that URL's text, checked against the Spannable's bounds.
                        if (spannable_message != null
                                && AppHelper.isYoutubeSupported(activity, body_post.getMessage())) {
                            final String youtubeUrl = AppHelper.findYoutubeUrl(body_post.getMessage());

                            if (youtubeUrl != null) {
                                int postion = spannable_message.toString().indexOf(youtubeUrl);
                                if (postion >= 0) {
                                    int end = postion + youtubeUrl.length();
                                    if (end <= spannable_message.length()) {
                                        spannable_message.setSpan(new PostFragmentVideoSpan(activity,
                                                youtubeUrl, textcolor_message), postion, end,
                                                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    }
                                }
                            }
                        }

                        tvMessage.setText(spannable_message, TextView.BufferType.SPANNABLE);
                        tvMessage.setMovementMethod(LinkMovementMethod.getInstance());
                        tvMessage.setVisibility(View.VISIBLE);
                    } else {
                        tvMessage.setVisibility(View.GONE);
                    }
                    tvCheckinTags.setVisibility(View.GONE);
                }

                RelativeLayout attachmentLayout = (RelativeLayout) headerView.findViewById(R.id.attachmentLayout);
                PostMedia postMedia = body_post.getMedia();
                AsyncImageView attachmentPic = (AsyncImageView) attachmentLayout.findViewById(R.id.linkPic);

                RelativeLayout webattachmentLayout = (RelativeLayout) headerView.findViewById(R.id.link_layout);
                AsyncImageView webPicture = (AsyncImageView) webattachmentLayout.findViewById(R.id.link_picture);
                TextView webTitle = (TextView) webattachmentLayout.findViewById(R.id.link_headline_name);
                TextView webCaption = (TextView) webattachmentLayout.findViewById(R.id.link_caption);

                View pic_name_layout = attachmentLayout.findViewById(R.id.ll_pic_name_desc);
                pic_name_layout.setVisibility(View.GONE);
                TextView picTitle = (TextView)pic_name_layout.findViewById(R.id.tv_pic_name);
                TextView picDescription = (TextView)pic_name_layout.findViewById(R.id.tv_pic_desc);

                // Three cases: non-link media fills the picture attachment, link media fills the
                // web card, and anything else hides both.
                if (body_post.hasNonLinkMedia(postMedia)) {

                    String postPictureUrl = postMedia.getPictureUrl();
                    String postVideoUrl = postMedia.getLinkUrl();

                    if (postPictureUrl != null) {
                        boolean bGoodNetwork = AppHelper.isGoodNetworkConnected(getActivity());
                        
                        // Pictures from the graph host load with the access key; on a good
                        // network, photo and checkin posts load by their typed object id;
                        // otherwise the plain URL is used.
                        if(postPictureUrl.contains("graph.facebook.com")){
                            attachmentPic.setUrl(postPictureUrl, key);
                        } else if (bGoodNetwork && body_post.hasPhotoOrCheckin()) {
                            attachmentPic.setUrl(body_post.getTypedObjectId(), postPictureUrl,
                                    key);
                        } else {
                            attachmentPic.setUrl(postPictureUrl);
                        }

                        // The layout is clickable only when the media has a link; the post in the
                        // tag is what onClick reads.
                        if (postVideoUrl != null) {
                            attachmentLayout.setOnClickListener(this);
                            attachmentLayout.setTag(body_post);
                        }

                        attachmentPic.setVisibility(View.VISIBLE);
                    } else {
                        attachmentPic.setVisibility(View.GONE);
                        attachmentPic.setOnClickListener(null);
                    }

                    String name = postMedia.getName();

                    // Name and description each make the caption block visible; the block was
                    // hidden above and stays hidden when both are null.
                    if (name != null) {
                        picTitle.setText(name);
                        pic_name_layout.setVisibility(View.VISIBLE);
                        picTitle.setVisibility(View.VISIBLE);
                    } else {
                        picTitle.setVisibility(View.GONE);
                    }

                    String description = postMedia.getDescription();

                    if (description != null) {
                        picDescription.setText(description);
                        pic_name_layout.setVisibility(View.VISIBLE);
                        picDescription.setVisibility(View.VISIBLE);
                    } else {
                        picDescription.setVisibility(View.GONE);
                    }

                    // always force the width to 240.
                    ViewGroup.LayoutParams lp = attachmentLayout.getLayoutParams();
                    lp.width = (int) AppHelper.dpToPixels(getActivity(),
                            240);
                    attachmentLayout.setLayoutParams(lp);

                    webattachmentLayout.setVisibility(View.GONE);
                    
                } else if (body_post.isLinkMedia(postMedia)) {
                    String webTarget = postMedia.getLinkUrl();
                    String pictureUrl = postMedia.getPictureUrl();

                    if (pictureUrl != null) {
                    	if(pictureUrl.contains("graph.facebook.com")){
                    		webPicture.setUrl(pictureUrl, key);
                    	}
                    	else{
                    		webPicture.setUrl(pictureUrl);
                    	}
                    }
                    
                    String webtitle = postMedia.getName();
                    if (webtitle != null) {
                        webTitle.setText(webtitle);
                        webTitle.setVisibility(View.VISIBLE);
                    } else {
                        webTitle.setVisibility(View.GONE);
                    }

                    String caption = postMedia.getCaption();
                    if (caption == null) {
                        caption = postMedia.getLinkUrl();
                    }
                    if (caption != null) {
                        webCaption.setText(caption);
                        webCaption.setVisibility(View.VISIBLE);
                    } else {
                        webCaption.setVisibility(View.GONE);
                    }
                    
                    if (webTarget != null) {
                        webattachmentLayout.setOnClickListener(this);
                        webattachmentLayout.setTag(body_post);
                    }

                    webattachmentLayout.setVisibility(View.VISIBLE);
                    // Hiding the picture here also hides attachmentLayout in the check below.
                    attachmentPic.setVisibility(View.GONE);
                    
                } else {
                    pic_name_layout.setVisibility(View.GONE);
                    attachmentPic.setVisibility(View.GONE);
                    webattachmentLayout.setVisibility(View.GONE);
                    webattachmentLayout.setOnClickListener(null);
                    pic_name_layout.setVisibility(View.GONE);
                    picTitle.setVisibility(View.GONE);
                    picDescription.setVisibility(View.GONE);
                }

                // attachmentLayout follows the picture's visibility, so a name or description
                // without a picture is not shown.
                if (attachmentPic.getVisibility() == View.VISIBLE) {
                    attachmentLayout.setVisibility(View.VISIBLE);
                } else {
                    attachmentLayout.setVisibility(View.GONE);
                }
            }

            // updateLikesText also refreshes the like button, so it needs the header views from
            // addHeaderAndFooter.
            updateCommentInput();
            updateLikesText();
            updateCommentList();
        }
    }

    private void sendUnlike(String comment_post_id, boolean addToBlock) {
        FacebookRequestService service = getService();
        if (service != null) {
            service.setFlagAsync(comment_post_id, false, new LikeToggleCallback(
                    this, addToBlock, false, post));
        }
    }

    @Override
    public void onClick(View v) {
        Post postTag = null;
        PostMedia postMedia = null;
        Intent i = null;

        // Both clickable layouts carry the post as their tag, set in bindPost.
        postTag = (Post) v.getTag();

        switch (v.getId()) {
        case R.id.link_layout:
        case R.id.attachmentLayout:
            // Any failure here, such as missing media or no activity for the intent, ends in the
            // no-activity toast.
            try {
                postMedia = postTag.getMedia();
                String target = postMedia.getLinkUrl();
                i = intentForUrl(getActivity(), target, postTag.getType());
                getActivity().startActivity(i);
            } catch (Exception e) {
                AppHelper.showToast(getActivity(), getString(R.string.toast_err_no_activity),
                        false);
            }
            break;
        }

    }

    /**
     * API methods
     */
    public final void resetRetries() {
        recipientRetried = false;
        senderRetried = false;
        usernameRetried = false;
    }

    public final void setFetchAll(boolean fetchAll) {
        this.fetchAll = fetchAll;
    }

    // Loads the next page of comments once more than 50 are shown
    @Override
    public final void a() {
        // Uses the stored page key, which is null when none was stored, and sends nothing while
        // loadingMore is set.
        if (items != null && items.size() > 50) {
            if (!loadingMore) {
                FacebookRequestService service = getService();
                if (post != null && service != null) {
                    String nextPageKey = nextPageKeys.get(post.getId());
                    service.loadComments(post.getId(), nextPageKey,
                            new CommentsCallback(this, post, false));
                }
            }
        }
    }

    /**
     * Adds one to the given post, notifies the listener only when embedded, and copies the count
     * onto the shown post when ids match, since the two may be different objects.
     */
    public final void incrementCommentCount(Post post) {
        if (post != null) {
            post.setNumberComments(post.getNumberComments() + 1);

            if (countListener != null && embedded) {
                countListener.onCommentCountChanged(post.getId(), post.getNumberComments());
            }

            if (this.post != null && this.post.getId().equals(post.getId())) {
                this.post.setNumberComments(post.getNumberComments());
            }
        }
    }

    public final void decrementCommentCount(Post post) {
        if (post != null) {
            // Same as incrementCommentCount but subtracts one; there is no lower bound here.
            post.setNumberComments(post.getNumberComments() - 1);

            if (countListener != null && embedded) {
                countListener.onCommentCountChanged(post.getId(), post.getNumberComments());
            }

            if (this.post != null && this.post.getId().equals(post.getId())) {
                this.post.setNumberComments(post.getNumberComments());
            }
        }
    }

    public final void markLiked(Post post) {
        if (post != null) {
            // A negative (unknown) count counts as 0, so -1 becomes 1 and 4 becomes 5.
            post.setNumberLikes(Math.max(0, post.getNumberLikes()) + 1);
            post.setUserLikes(true);

            if (countListener != null && embedded) {
                countListener.onLikeCountChanged(post.getId(), post.getNumberLikes());
            }

            if (this.post != null && this.post.getId().equals(post.getId())) {
                this.post.setNumberLikes(post.getNumberLikes());
            }
        }
    }

    public final void markUnliked(Post post) {
        if (post != null) {
            // Never goes below zero: 0 stays 0 and 5 becomes 4.
            post.setNumberLikes(Math.max(1, post.getNumberLikes()) - 1);
            post.setUserLikes(false);

            if (countListener != null && embedded) {
                countListener.onLikeCountChanged(post.getId(), post.getNumberLikes());
            }

            if (this.post != null && this.post.getId().equals(post.getId())) {
                this.post.setNumberLikes(post.getNumberLikes());
            }
        }
    }

    /**
     * The shown post gets its like line redrawn; a post that is only cached is updated without
     * touching the views.
     */
    public final void setLikeCount(String postId, int num) {
        if (post != null && post.getId().equals(postId)) {
            post.setNumberLikes(num);

            updateLikesText();
        } else if (postCache != null && postCache.containsKey(postId)) {
            postCache.get(postId).setNumberLikes(num);
        }
    }

    public final void setCommentCount(String postId, int num) {
        if (post != null && post.getId().equals(postId)) {
            post.setNumberComments(num);

            // Only the list is refreshed here; the header is not rebound.
            updateCommentList();
        } else if (postCache != null && postCache.containsKey(postId)) {
            postCache.get(postId).setNumberComments(num);
        }
    }

    public final void putNextPageKey(String id, String key) {
        nextPageKeys.put(id, key);
    }

    public final void setCommentsAllowed(boolean commentsAllowed) {
        this.commentsAllowed = commentsAllowed;
    }

    public final void setLikeAllowed(boolean likeAllowed) {
        this.likeAllowed = likeAllowed;
    }

    public final void updateCommentInput() {

        // Needs a loaded post; in embedded mode commentsAllowed can show the input the post
        // refuses, but it never hides it.
        boolean showInput = post.canBeCommented();
        if (!showInput && embedded) {
            showInput = commentsAllowed;
        }

        if (showInput) {
            commentEdit.setVisibility(View.VISIBLE);
            submitButton.setVisibility(View.VISIBLE);
            submitButton.setEnabled(true);
        } else {
            commentEdit.setVisibility(View.GONE);
            submitButton.setVisibility(View.GONE);
            submitButton.setEnabled(false);
        }
    }

    /**
     * Shows Unlike or Like with a fresh listener on each call; when the post cannot be liked, the
     * button is hidden and its listener and state are left as they were.
     */
    public final void updateLikeButton(boolean liked) {
        boolean showLikeButton = post.canBeLiked();
        if (!showLikeButton && embedded) {
            showLikeButton = likeAllowed;
        }

        if (showLikeButton) {
            if (liked) {
                likeButton.setText(R.string.act_comment_unlike);
                likeButton.setOnClickListener(new PostFragmentUnlikeClickListener(this));
            } else {
                likeButton.setText(R.string.act_comment_like);
                likeButton.setOnClickListener(new PostFragmentLikeClickListener(this));
            }
            likeButton.setVisibility(View.VISIBLE);
            likeButton.setEnabled(true);
        } else {
            likeButton.setVisibility(View.GONE);
        }
    }
}
