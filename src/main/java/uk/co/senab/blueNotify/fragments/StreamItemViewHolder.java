/*
 * Holds the views of one stream_list_item row. StreamListItemAdapter looks them up once and finds
 * them again through the row's tag when the row is reused. The adapter also passes the whole
 * holder to StreamListFragment.bindCommentRow to fill the comment rows.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

final class StreamItemViewHolder {
    AsyncImageView profilePic;
    View profilePicMask;
    TextView postText;
    TextView postTime;
    TextView participants;
    TextView checkinTags;
    RelativeLayout attachmentLayout;
    AsyncImageView linkPic;
    RelativeLayout linkLayout;
    AsyncImageView linkPicture;
    TextView linkHeadline;
    TextView linkCaption;
    View picNameDescLayout;
    TextView picName;
    TextView picDesc;
    TextView commentsAndLikesCount;
    RelativeLayout comment1Layout;
    RelativeLayout comment2Layout;
    RelativeLayout viewAllCommentsLayout;
    TextView viewAllCommentsText;
    TextView likesCount;
    ImageView commentOrLike;
    ImageView commentOrLikePicture;
    TextView comment1Text;
    TextView comment1Time;
    TextView comment1Likes;
    TextView comment2Text;
    TextView comment2Time;
    TextView comment2Likes;
    /**
     * These two zipper views are the only ones shown for a zipped post; the adapter hides every
     * other field then.
     */
    ImageView zipperImage;
    TextView zippedDetail;



}
