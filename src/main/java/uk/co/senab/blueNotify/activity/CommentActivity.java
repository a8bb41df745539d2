/*
 * Shows a single post with its comments and likes, and lets the user comment, like, share and act
 * on individual comments. fetchItems either starts LoadPostTask with the id taken from the launch
 * URI, or, when a post is already held, calls populate, then loadComments and loadFeed. populate
 * renders the post and then calls updateLikes and populateComments. The post field is the shared
 * state: it comes from the intent's "post" extra, is replaced by any saved instance state, and all
 * three render methods read it. The submit and like buttons start disabled and are enabled only
 * once a post has been rendered.
 */
package uk.co.senab.blueNotify.activity;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.IntentFactory;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Post;
import uk.co.senab.blueNotify.model.PostMedia;
import uk.co.senab.blueNotify.views.TouchWebImageView;
import com.handmark.friendcaster.account.Account2;

public class CommentActivity extends FPlusActivity {

    /**
     * Null until set from the intent extra or saved state. populate returns early while it is
     * null, but populateComments and updateLikes dereference it directly, so they must only run
     * once it is set.
     */
    Post post;
    /**
     * Taken from the launch URI's "id" query parameter and passed to LoadPostTask. It stays null
     * when the intent carries no data URI.
     */
    String postId;
    private Intent intent;

    private TextView postText;
    private Button likeButton;
    private TextView likeText;
    private TouchWebImageView profilePic;
    EditText commentEditText;
    ImageButton submitButton;
    private TextView postTimeText;

    /**
     * Scrolled to the bottom when the comment box is tapped.
     */
    ScrollView scrollView;

    /**
     * Builds a share intent from the post's text and media link and launches it. It goes straight
     * to this app's own POST_FEED action when the pref_share_internal preference is set, and
     * otherwise goes through a system chooser as a plain-text ACTION_SEND.
     */
    public static void sharePost(final Context context, final Post post) {
        final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        final boolean sendToApp = prefs.getBoolean("pref_share_internal", false);

        Intent i;
        if (sendToApp) {
            // The internal intent is given no MIME type; only the ACTION_SEND branch sets
            // text/plain.
            i = new Intent("uk.co.senab.blueNotify.action.POST_FEED");
        } else {
            i = new Intent(Intent.ACTION_SEND);
            i.setType("text/plain");
        }

        // Plain text message, crediting the original poster.
        String textMsg = post.getMessage();
        // A null message stays null, so no credit suffix is added and no message extra is set
        // below.
        if (textMsg != null) {
            textMsg += " (via " + post.getSenderName(context) + ")";
        }

        final PostMedia media = post.getMedia();
        if (media != null) {
            final String linkUrl = media.getLinkUrl();
            if (linkUrl != null && linkUrl.startsWith("http")) {
                i.putExtra(Intent.EXTRA_TEXT, linkUrl);

                if (textMsg != null) {
                    // Add the text message as the extra
                    i.putExtra("extra_share_msg", textMsg);
                }

                final String linkTitle = media.getName();
                if (linkTitle != null) {
                    i.putExtra(Intent.EXTRA_SUBJECT, linkTitle);
                }
            } else if (textMsg != null) {
                i.putExtra(Intent.EXTRA_TEXT, textMsg);
            }
        } else if (textMsg != null) {
            // As we don't have a media, use the text message as extra.
            i.putExtra(Intent.EXTRA_TEXT, textMsg);
        }

        // Only the external intent is wrapped in a chooser; the internal action is started
        // directly.
        context.startActivity(sendToApp ? i : Intent.createChooser(i, context.getString(R.string.share)));
    }

    /**
     * Treats post.getTime() as epoch milliseconds, wraps it in a Date and returns the helper's
     * relative time text.
     */
    private static String formatPostTime(Context context, Post post) {
        return AppHelper.getRelativeTimeString(context, new Date(post.getTime())).toString();
    }

    /**
     * Finds only the first occurrence of search in the text and attaches a clickable span over
     * exactly that range. Clicking opens the profile for urlLink. The text is returned unchanged
     * when search is absent. Spans are exclusive at both ends, so text inserted at either edge is
     * not absorbed.
     */
    private static Spannable linkify(final Context context, final Spannable input, String search, String urlLink, final boolean isOwner) {
        final int start = input.toString().indexOf(search);
        if (start >= 0) {
            final String link = urlLink;
            final int end = start + search.length();
            input.setSpan(new ClickableSpan() {
                // Always true, so every span created here opens the profile on click.
                private final boolean clickable = true;
                private final String url = link;
                private final boolean isBold = isOwner;

                @Override
                public final void onClick(View widget) {
                    if (clickable) {
                        final Intent i = IntentFactory.profileIntent(url, false);
                        context.startActivity(i);
                    }
                }

                @Override
                public final void updateDrawState(TextPaint ds) {
                    // Drops the default link underline and uses a fixed colour. Bold is applied
                    // only when isOwner was passed as true.
                    ds.setUnderlineText(false);
                    ds.setColor(0xFF5D579A);
                    if (isBold) {
                        ds.setTypeface(Typeface.DEFAULT_BOLD);
                    }
                }
            }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return input;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before any findViewById call below, or the lookups return null.
        setActionBarContentView(R.layout.comment_activity);

        intent = getIntent();
        Uri data = intent.getData();
        // A launch without a data URI leaves postId null.
        if (data != null) {
            postId = data.getQueryParameter("id");
        }

        // A post passed in the intent lets fetchItems render at once instead of loading it.
        if (intent.hasExtra("post")) {
            post = (Post) intent.getSerializableExtra("post");
        }

        postText = (TextView) findViewById(R.id.post);
        scrollView = (ScrollView) findViewById(R.id.scrollView);
        likeText = (TextView) findViewById(R.id.likeText);
        likeButton = (Button) findViewById(R.id.likeButton);
        // Enabled later by updateLikes, so liking is impossible before a post is shown.
        likeButton.setEnabled(false);
        postTimeText = (TextView) findViewById(R.id.postTime);

        submitButton = (ImageButton) findViewById(R.id.commentSubmitButton);
        // Enabled later by populate once a post is rendered.
        submitButton.setEnabled(false);
        commentEditText = (EditText) findViewById(R.id.commentEditText);
        commentEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean res = false;
                // The keyboard's Send action submits. Returning true consumes only that action,
                // and every other action falls through to default handling.
                if(actionId == EditorInfo.IME_ACTION_SEND) {
                    submitComment();
                    res =true;
                }
                return res;
            }
        });

        commentEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reveals the submit button and, after a 300 ms delay, scrolls the page to its
                // bottom.
                submitButton.setVisibility(View.VISIBLE);
                scrollView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.fullScroll(View.FOCUS_DOWN);
                    }
                }, 300L);
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                submitComment();
            }
        });

        profilePic = (TouchWebImageView) findViewById(R.id.profilePic);

        // Saved state is read after the intent extra, so a post saved across recreation replaces
        // the one in the launch intent.
        if (savedInstanceState != null && savedInstanceState.containsKey("post")) {
            post = (Post) savedInstanceState.getSerializable("post");
        }

        // The id 6 passed here is the value the switch in onHandleActionBarItemClick matches to
        // trigger sharing.
        addActionBarItem(greendroid.widget.h.Share, 6);
    }

    /**
     * An empty box shows an error toast instead of starting CommentPostTask. The box is cleared in
     * both cases. The null check can never fail, since toString never returns null.
     */
    private void submitComment(){
        String msg = commentEditText.getText().toString();
        if (msg != null && msg.length() > 0) {
            new CommentPostTask(this, this).execute(msg);
        } else {
            AppHelper.showToast(this, getString(R.string.toast_err_valid_comment), false);
        }
        commentEditText.getText().clear();
    }

    @Override
    public final boolean onHandleActionBarItemClick(greendroid.widget.v item, int position) {
        super.onHandleActionBarItemClick(item, position);

        boolean handled = false;

        // Case 6 is the share item added in onCreate. It reports handled even when there is no
        // post yet and nothing is shared.
        switch (item.g()) {
            case 6:
                if (post != null) {
                    sharePost(this, post);
                }
                handled = true;
                break;
            default:
                break;
        }

        return handled;
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        AppHelper.logWithTime("Restoring Post");

        // Reads the post before calling super, so the field is set before the framework restores
        // view state.
        if (savedInstanceState.containsKey("post")) {
            post = (Post) savedInstanceState.getSerializable("post");
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        AppHelper.logWithTime("Saving Post");

        super.onSaveInstanceState(outState);

        // A null post is simply not saved, so onRestoreInstanceState and onCreate leave the field
        // unchanged.
        if (post != null) {
            outState.putSerializable("post", post);
        }
    }

    /**
     * Renders the post header, profile picture, time line and any attachment, then refreshes the
     * likes and comment list. It relies on prefs and on the views looked up in onCreate.
     */
    public final void populate() {
        if (post == null) {
            AppHelper.logWithTime("Can't populate null post object");
            return;
        }

        // When hi_res_display is set, 1 is passed to buildPictureUrl instead of 3.
        final boolean hiRes = prefs.getBoolean("hi_res_display", false);

        // Without a LinkLinkMovementMethod the clickable spans added below would not respond to
        // taps.
        postText.setMovementMethod(LinkMovementMethod.getInstance());

        // Builds "sender > recipient message". For example, sender A, recipient B and message "hi"
        // give "A > B hi". The recipient part is skipped when it is null, and the message part is
        // skipped when it is empty.
        StringBuffer text = new StringBuffer();

        String fromName = post.getSenderName(CommentActivity.this);
        text.append(fromName);

        String toName = post.getRecipientName();
        if (toName != null) {
            text.append(" > ");
            text.append(toName);
        }

        String msg = post.getMessage();
        if (msg != null && msg.length() > 0) {
            text.append(" ");
            text.append(post.getMessage());
        }

        Spannable spannableText = SpannableStringBuilder.valueOf(text.toString());

        // Sender and recipient names are linked bold to their ids. Each link covers the first
        // place its name appears in the combined text.
        spannableText = linkify(CommentActivity.this, spannableText, fromName, post.getSenderId(), true);
        if (toName != null) {
            spannableText = linkify(CommentActivity.this, spannableText, toName, post.getRecipientId(), true);
        }

        // Now linkify any @name's
        HashMap<String, String> tagged = post.getTags();
        if (tagged != null) {
            // Each tag key is a name found in the text and is linked, not bold, to the id stored
            // as its value.
            Set<String> taggedKeys = post.getTags().keySet();
            for (String taggedName : taggedKeys) {
                spannableText = linkify(CommentActivity.this, spannableText, taggedName, tagged.get(taggedName), false);
            }
        }

        // BufferType.SPANNABLE keeps the spans attached once the text is set.
        postText.setText(spannableText, TextView.BufferType.SPANNABLE);

        // ProfilePic
        String profUrl = AppHelper.buildPictureUrl(false, post.getSenderId(), hiRes ? 1 : 3);
        profilePic.setUrl(profUrl);

        // Meta Data
        StringBuffer metaData = new StringBuffer();
        // Shows the relative post time, followed by " - " and the attribution when there is one.
        metaData.append(formatPostTime(getApplicationContext(), post));
        if (post.getAttribution() != null) {
            metaData.append(" - ");
            metaData.append(post.getAttribution());
        }
        postTimeText.setText(metaData);

        // Commenting is allowed only from here on, once a post has been rendered.
        submitButton.setEnabled(true);

        // Attachment
        PostMedia media = post.getMedia();
        // The attachment views are looked up inside attachmentLayout, which is made visible only
        // when the post has media.
        RelativeLayout attachmentLayout = (RelativeLayout) findViewById(R.id.attachmentLayout);
        final TouchWebImageView linkPic = (TouchWebImageView) attachmentLayout.findViewById(R.id.linkPic);
        final TextView linkName = (TextView) attachmentLayout.findViewById(R.id.linkName);
        final TextView linkCaption = (TextView) attachmentLayout.findViewById(R.id.linkCaption);
        final TextView linkDescription = (TextView) attachmentLayout.findViewById(R.id.linkDescription);

        if (media != null) {
            final String linkPicUrl = media.getPictureUrl();
            final String linkWebUrl = media.getLinkUrl();

            // Each attachment piece is shown only when its value is non-null, so a missing value
            // keeps the view's layout visibility.
            if (linkPicUrl != null) {
                linkPic.setUrl(linkPicUrl);
                linkPic.setVisibility(View.VISIBLE);
            }

            // Picks the intent for tapping the attachment image. Event and group links carrying an
            // eid or gid query parameter become a profile URL for that id. The same links without
            // one, and other web links, open as given in a new task.
            if (linkWebUrl != null) {
                final String postType = post.getType();
                final Intent i;

                if (linkWebUrl.contains("facebook.com/event.php")) {
                    final String eidTest = Uri.parse(linkWebUrl).getQueryParameter("eid");
                    if (eidTest != null) {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(IntentFactory.profileUrl(eidTest, -1)));
                    } else {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkWebUrl));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } else if (linkWebUrl.contains("facebook.com/group.php")) {
                    final String gidTest = Uri.parse(linkWebUrl).getQueryParameter("gid");
                    if (gidTest != null) {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(IntentFactory.profileUrl(gidTest, -1)));
                    } else {
                        i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkWebUrl));
                        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                } else if (postType != null && "video".equals(postType) && linkWebUrl.contains("fbcdn")) {
                    i = new Intent(Intent.ACTION_VIEW);
                    i.setDataAndType(Uri.parse(linkWebUrl), "video/mp4");
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                } else if (linkWebUrl.startsWith("fplus")) {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkWebUrl));
                } else {
                    i = new Intent(Intent.ACTION_VIEW, Uri.parse(linkWebUrl));
                    i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }

                // The chosen intent is final and captured by the listener. With no link URL, no
                // click listener is set.
                attachmentLayout.findViewById(R.id.imgLayout).setOnClickListener(
                        new View.OnClickListener() {
                            public void onClick(View v) {
                                startActivity(i);
                            }
                        });
            }

            // The name, caption and description views each stay hidden unless their value is
            // present.
            final String nameTitle = media.getName();
            if (nameTitle != null) {
                linkName.setText(nameTitle);
                linkName.setVisibility(View.VISIBLE);
            }

            final String descriptionCaption = media.getCaption();
            if (descriptionCaption != null) {
                linkCaption.setText(descriptionCaption);
                linkCaption.setVisibility(View.VISIBLE);
            }

            final String description = media.getDescription();
            final String postType = post.getType();

            // A description from the media always wins. Only a "checkin" post without a
            // description and with at least one tag gets a generated, linked list of tagged names.
            if (description != null) {
                linkDescription.setText(description);
                linkDescription.setVisibility(View.VISIBLE);
            } else if (postType != null && "checkin".equals(postType) && post.getTags() != null && !post.getTags().isEmpty()) {
                final StringBuffer desc = new StringBuffer(getString(R.string.tagged_users));
                desc.append(": ");

                // Appends each tagged name followed by ", ". For tags {X, Y} the text becomes
                // "prefix: X, Y, ", and trimming two characters leaves "prefix: X, Y". This is
                // safe because the branch requires a non-empty tag map.
                Set<String> taggedKeys = post.getTags().keySet();
                for (String taggedName : taggedKeys) {
                    desc.append(taggedName);
                    desc.append(", ");
                }

                // We need to remove the last , and Space
                String descTrimmed = desc.substring(0, desc.length() - 2);

                Spannable spannableDesc = SpannableStringBuilder.valueOf(descTrimmed);

                // Each name is linked bold to its id. As in linkify, only the first match of each
                // name is linked.
                for (Map.Entry<String, String> entry : post.getTags().entrySet()) {
                    spannableDesc = linkify(CommentActivity.this, spannableDesc, entry.getKey(), entry.getValue(), true);
                }

                // Needed for the linked tag names in the description to be tappable.
                linkDescription.setMovementMethod(LinkMovementMethod.getInstance());
                linkDescription.setText(spannableDesc);
                linkDescription.setVisibility(View.VISIBLE);
            }

            attachmentLayout.setVisibility(View.VISIBLE);
        }

        // Both helpers dereference post, which the early return above guarantees is non-null here.
        updateLikes();
        populateComments();
    }

    @Override
    protected final void fetchItems(final boolean refresh) {
        if (AppHelper.isNetworkConnected(this)) {
            String id = postId;
            if (refresh || post == null) {
                new LoadPostTask(this, this).execute(id);
            } else {
                populate();
                loadComments();
                loadFeed();
            }
        } else {
            AppHelper.showToast(this, getString(R.string.toast_err_no_connection), false);
            finish();
        }
    }

    /**
     * Rebuilds the comment rows from post.getComments(). Each row is inflated from
     * comment_list_item and given sender, message, picture, like count and time, plus a long-click
     * action list. A null or empty list leaves any existing rows untouched.
     */
    final void populateComments() {
        List<Post> comments = post.getComments();

        if (comments != null && comments.size() > 0) {

            final LayoutInflater inflater = (LayoutInflater) CommentActivity.this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            final LinearLayout commentLayout = (LinearLayout) CommentActivity.this.findViewById(R.id.commentListLayout);
            final boolean highRes = prefs.getBoolean("hi_res_display", false);
            View commentView;
            TextView fromLine;
            TextView msgLine;
            TouchWebImageView profPic;

            // Clearing first keeps repeated calls from duplicating rows.
            commentLayout.removeAllViews();

            // Decide if each comment is deletable by the current user

            boolean ownPost = false;

            Account2 auth = getAccount();
            // Starts as an empty string so the checks below can run even when no account is
            // available.
            String authorId = "";
            if (auth != null) {
                authorId = auth.getUserId();
            }

            final int count = comments.size();
            for (int i = 0; i < count; i++) {
                // This local post is the comment. The outer post is reached as this.post inside
                // the loop.
                final Post post = comments.get(i);

                commentView = inflater.inflate(R.layout.comment_list_item, commentLayout, false);
                fromLine = (TextView) commentView.findViewById(R.id.topLine);
                msgLine = (TextView) commentView.findViewById(R.id.bottomLine);
                profPic = (TouchWebImageView) commentView.findViewById(R.id.comment_icon);

                fromLine.setText(post.getSenderName(CommentActivity.this));
                msgLine.setText(post.getMessage());

                final RelativeLayout commentRow = (RelativeLayout) commentView.findViewById(R.id.comment_row);

                // Removal is offered when the current user is the parent post's recipient, its
                // sender, or this comment's sender. For example, user U commenting on someone
                // else's post, with U not the recipient, still gets removal on U's own comments
                // only.
                if (authorId != null) {
                    boolean authorIsPageDerp = false;
                    if(this.post.getRecipientId() != null){
                        authorIsPageDerp = authorId.equals(this.post.getRecipientId());
                    }

                    boolean authorIsOwner = false;
                    if(this.post.getSenderId() != null){
                        authorIsOwner = authorId.equals(this.post.getSenderId());
                    }

                    boolean authorIsComment = false;
                    authorIsComment = authorId.equals(post.getSenderId());

                    ownPost = authorIsOwner || authorIsPageDerp || authorIsComment;
                }


                // A final copy is needed because the long-click listener captures it, while
                // ownPost itself is reassigned on each pass.
                final boolean ownPostActionable = ownPost;

                commentRow.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        final greendroid.widget.l qa = new greendroid.widget.l(CommentActivity.this);

                        qa.a(new greendroid.widget.c() {
                            @Override
                            public void a(int position) {
                                // Position 0 likes the comment, 1 opens the commenter's profile, 2
                                // copies the message and 3 asks for confirmation before
                                // DeleteCommentTask. These match the order of the items added
                                // below, where the remove item is added only for
                                // ownPostActionable.
                                switch (position) {
                                    case 0:
                                        final ToggleLikeTask t = new ToggleLikeTask(CommentActivity.this, CommentActivity.this, true);
                                        t.execute(post.getId());
                                        break;
                                    case 1:
                                        final Intent i = IntentFactory.profileIntent(post.getSenderId(), false);
                                        startActivity(i);
                                        break;
                                    case 2:
                                        CommentActivity.this.copyText(post.getMessage());
                                        break;
                                    case 3:
                                        AlertDialog.Builder builder = new AlertDialog.Builder(CommentActivity.this);
                                        builder.setTitle(R.string.dialog_sure)
                                                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        new DeleteCommentTask(CommentActivity.this, CommentActivity.this).execute(post.getId());
                                                    }
                                                })
                                                .setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                                                    public void onClick(DialogInterface dialog, int id) {
                                                        dialog.cancel();
                                                    }
                                                });

                                        builder.create().show();
                                        break;
                                    default:
                                        break;
                                }
                            }
                        });

                        qa.a(new greendroid.widget.r(CommentActivity.this, R.drawable.ic_ab_like, R.string.act_comment_like));
                        qa.a(new greendroid.widget.r(CommentActivity.this, R.drawable.ic_ab_profile, post.getSenderName(CommentActivity.this)));
                        qa.a(new greendroid.widget.r(CommentActivity.this, R.drawable.ic_ab_copy, R.string.copy));
                        if(ownPostActionable){
                            qa.a(new greendroid.widget.r(CommentActivity.this, R.drawable.ic_ab_remove, R.string.remove));
                        }

                        qa.a(v);

                        return true;
                    }
                });

                String pic = post.getSenderId();
                // Uses the same hi_res_display switch as the post's own picture: 1 when set,
                // otherwise 3.
                profPic.setUrl(AppHelper.buildPictureUrl(false, pic, highRes ? 1 : 3));

                final TextView numLikesText = (TextView) commentView.findViewById(R.id.num_like_text);
                final ImageView numLikesImg = (ImageView) commentView.findViewById(R.id.numLikesImg);
                final int numLikes = post.getNumberLikes();
                // The like count and icon are shown only for a positive count, and are gone
                // otherwise.
                if (numLikes > 0) {
                    numLikesText.setText(Integer.toString(numLikes));
                    numLikesText.setVisibility(View.VISIBLE);
                    numLikesImg.setVisibility(View.VISIBLE);
                } else {
                    numLikesText.setVisibility(View.GONE);
                    numLikesImg.setVisibility(View.GONE);
                }

                final TextView timeText = (TextView) commentView.findViewById(R.id.topLineDetail);
                timeText.setText(formatPostTime(CommentActivity.this.getApplicationContext(), post));
                timeText.setVisibility(View.VISIBLE);

                commentLayout.addView(commentView);
            }
        }
    }

    /**
     * Sets the like summary text and points the like button at like or unlike. The user counts as
     * a liker when their id is among the values of post.getLikes(). That check happens only when
     * the like count is positive and the likes map is non-null.
     */
    final void updateLikes() {
        boolean iLiked = false;

        if (post.getNumberLikes() > 0) {
            if (post.getLikes() != null) {
                Account2 auth = getAccount();
                String authorId;

                // The assignment inside the condition keeps authorId non-null before containsValue
                // is called.
                if (auth != null && (authorId = auth.getUserId()) != null && post.getLikes().containsValue(authorId)) {
                    iLiked = true;
                }


                final StringBuffer likeText = new StringBuffer();
                int count = post.getNumberLikes();
                // The user is removed from the count and named separately. For example, 3 likes
                // including the user gives the "you" string, then the "and" string, then the
                // plural for 2. With 1 like it gives "you" followed by like_this.
                if (iLiked) {
                    count--;

                    likeText.append(getString(R.string.you));
                    likeText.append(" ");

                    if (count > 0) {
                        likeText.append(getString(R.string.and));
                        likeText.append(" ");
                        likeText.append(getResources().getQuantityString(R.plurals.number_likes, count, count));
                    } else {
                        likeText.append(getString(R.string.like_this));
                    }
                } else {
                    likeText.append(getResources().getQuantityString(R.plurals.number_likes, count, count));
                    // Upper-cases only the first character of the plural text.
                    likeText.replace(0, 1, likeText.substring(0, 1).toUpperCase());
                }

                this.likeText.setText(likeText.toString());
                this.likeText.setOnClickListener(new View.OnClickListener(){
                    @Override
                    public void onClick(View view) {
                        // The likes map keys are listed as the dialog items. The tapped key is
                        // looked up again to get the id for the profile intent.
                        // ActivityNotFoundException is caught so a missing handler only logs.
                        final CharSequence[] CS = post.getLikes().keySet().toArray(new CharSequence[0]);

                        android.app.AlertDialog.Builder dialog = new android.app.AlertDialog.Builder(CommentActivity.this);
                        dialog.setTitle(CommentActivity.this.getString(R.string.dialog_likes_title));
                        dialog.setItems(CS, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                final Intent intent = IntentFactory.profileIntent(post.getLikes().get(CS[i]), false);
                                try {
                                    CommentActivity.this.startActivity(intent);
                                } catch (ActivityNotFoundException e) {
                                    AppHelper.logWithTime("FB App not installed");
                                }
                            }
                        });
                        android.app.AlertDialog alert = dialog.create();
                        alert.show();
                    }
                });
                this.likeText.setVisibility(View.VISIBLE);
            } else {
                // With a count but no likes map, only the capitalised count is shown, and the text
                // gets no click listener.
                final StringBuffer likeText = new StringBuffer(getResources().getQuantityString(R.plurals.number_likes, post.getNumberLikes(), post.getNumberLikes()));
                likeText.replace(0, 1, likeText.substring(0, 1).toUpperCase());

                this.likeText.setText(likeText.toString());
                this.likeText.setVisibility(View.VISIBLE);
            }
        } else {
            // INVISIBLE rather than GONE, so the text keeps its space in the layout.
            likeText.setVisibility(View.INVISIBLE);
        }

        // The like button's task gets false when the user already likes the post and true
        // otherwise.
        if (iLiked) {
            likeButton.setText(R.string.act_comment_unlike);
            likeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    String postId = post.getId();
                    new ToggleLikeTask(CommentActivity.this, CommentActivity.this, false).execute(postId);
                }
            });
        } else {
            likeButton.setText(R.string.act_comment_like);
            likeButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    final ToggleLikeTask t = new ToggleLikeTask(CommentActivity.this, CommentActivity.this, true);
                    t.execute(post.getId());
                }
            });
        }
        // Enabled only here, after the first render has set its label and listener.
        this.likeButton.setEnabled(true);
    }

    /**
     * Starts LoadCommentsTask. It takes no arguments, so it works from the activity passed in.
     */
    final void loadComments() {
        new LoadCommentsTask(this, this).execute();
    }

    /**
     * Starts LoadFeedTask with no arguments. fetchItems calls it right after loadComments.
     */
    final void loadFeed() {
        new LoadFeedTask(this, this).execute();
    }
}
