/*
 * Binds each Post in the stream list to a row inflated from stream_list_item and reuses rows
 * through a StreamItemViewHolder kept in the view's tag. A row takes one of two shapes. A zipped
 * post collapses to the zipper image with an optional description. A normal post shows the profile
 * picture, the author line, message or check-in text, one kind of media attachment, a comments and
 * likes summary, and the comment-or-like icon. Preferences, strings, colours and the cache key are
 * read once in the constructor. Clickable views get the Post as tag and the fragment as listener,
 * so clicks are handled by the fragment.
 */
package uk.co.senab.blueNotify.fragments;

import android.text.Spannable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;


import greendroid.widget.AsyncImageView;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.model.Post;
import uk.co.senab.blueNotify.model.PostMedia;

/**
 * The base adapter is an inner class of FPlusListFragment, so it needs an enclosing instance; the
 * constructor supplies the stream fragment for that.
 */
final class StreamListItemAdapter extends FPlusListFragment.FPlusListAdapter {
    final StreamListFragment streamFragment;
    /**
     * Holds the getStreamTextColor value, which is passed as the last argument to
     * buildLocationSpannable and buildMessageSpannable.
     */
    final int commentLimit;
    /**
     * Holds the getBlueAccentColor value, which is passed as the last argument to
     * buildAuthorSpannable.
     */
    final int textFlags;
    /**
     * Cache key from the base adapter, passed as the second argument to AsyncImageView.setUrl for
     * the profile picture and for graph.facebook.com image URLs.
     */
    final String accessToken;
    /**
     * Content description for both comment-or-like icons, joined once from two string resources
     * with " or " between them.
     */
    final String likeOrCommentText;
    final String viewProfileText;
    final String viewAllText;
    final String commentsText;
    /**
     * Both zip settings default to true and are snapshotted here, so a later preference change is
     * seen only by a newly built adapter.
     */
    final boolean showZipper;
    final boolean showZippedDetails;


    StreamListItemAdapter(StreamListFragment streamListFragment) {
        // Qualified superclass constructor call binding the inner base class to the fragment; Java
        // requires it to be the first statement.
        streamListFragment.super();
        streamFragment = streamListFragment;

        commentLimit = streamFragment.getStreamTextColor();
        textFlags = streamFragment.getBlueAccentColor();

        accessToken = getCacheKey();
        likeOrCommentText = streamFragment.getString(R.string.comment) + " or " + streamFragment.getString(R.string.like);
        viewProfileText = streamFragment.getString(R.string.view_profile_for);
        viewAllText = streamFragment.getString(R.string.view_all);
        commentsText = streamFragment.getString(R.string.comments);

        showZipper = streamFragment.preferences.getBoolean("pref_zip_it_show_zipper", true);
        showZippedDetails = streamFragment.preferences.getBoolean("pref_zip_it_show_zipped_details", true);
    }



    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        StreamItemViewHolder viewHolder;

        // A recycled view with no tag has no holder to cast, so it is treated like a missing view
        // and inflated afresh.
        if (convertView == null || convertView.getTag() == null) {
            // Inflating with the parent but without attaching gives the row the parent's layout
            // params and leaves adding it to the ListView.
            convertView = getInflater().inflate(R.layout.stream_list_item, parent, false);
            viewHolder = new StreamItemViewHolder();
            viewHolder.profilePic = (AsyncImageView) convertView.findViewById(R.id.profilePic);
            viewHolder.profilePicMask = convertView.findViewById(R.id.profilePicMask);
            viewHolder.postText = (TextView) convertView.findViewById(R.id.post);
            viewHolder.postTime = (TextView) convertView.findViewById(R.id.postTime);
            viewHolder.participants = (TextView) convertView.findViewById(R.id.post_participants);
            viewHolder.checkinTags = (TextView) convertView.findViewById(R.id.checkin_tags);
            viewHolder.attachmentLayout = (RelativeLayout) convertView.findViewById(R.id.attachmentLayout);
            viewHolder.linkPic = (AsyncImageView) convertView.findViewById(R.id.linkPic);
            viewHolder.linkLayout = (RelativeLayout) convertView.findViewById(R.id.link_layout);
            viewHolder.linkPicture = (AsyncImageView) convertView.findViewById(R.id.link_picture);
            viewHolder.linkHeadline = (TextView) convertView.findViewById(R.id.link_headline_name);
            viewHolder.linkCaption = (TextView) convertView.findViewById(R.id.link_caption);
            viewHolder.picNameDescLayout = convertView.findViewById(R.id.ll_pic_name_desc);
            viewHolder.picName = (TextView) convertView.findViewById(R.id.tv_pic_name);
            viewHolder.picDesc = (TextView) convertView.findViewById(R.id.tv_pic_desc);
            viewHolder.commentsAndLikesCount = (TextView) convertView.findViewById(R.id.comments_and_likes_count_text);
            viewHolder.comment1Layout = (RelativeLayout) convertView.findViewById(R.id.comment_1_layout);
            viewHolder.comment2Layout = (RelativeLayout) convertView.findViewById(R.id.comment_2_layout);
            viewHolder.viewAllCommentsLayout = (RelativeLayout) convertView.findViewById(R.id.view_all_comments_layout);
            viewHolder.viewAllCommentsText = (TextView) convertView.findViewById(R.id.view_all_comments_text);
            viewHolder.likesCount = (TextView) convertView.findViewById(R.id.likes_count_text);
            viewHolder.commentOrLike = (ImageView) convertView.findViewById(R.id.comment_or_like);
            viewHolder.commentOrLikePicture = (ImageView) convertView.findViewById(R.id.comment_or_like_picture);
            viewHolder.comment1Text = (TextView) convertView.findViewById(R.id.comment_text_1);
            viewHolder.comment1Time = (TextView) convertView.findViewById(R.id.comment_post_time_1);
            viewHolder.comment1Likes = (TextView) convertView.findViewById(R.id.comment_likes_1);
            viewHolder.comment2Text = (TextView) convertView.findViewById(R.id.comment_text_2);
            viewHolder.comment2Time = (TextView) convertView.findViewById(R.id.comment_post_time_2);
            viewHolder.comment2Likes = (TextView) convertView.findViewById(R.id.comment_likes_2);
            viewHolder.zippedDetail = (TextView) convertView.findViewById(R.id.zipped_detail);
            viewHolder.zipperImage = (ImageView) convertView.findViewById(R.id.zipper_image);


            // Storing the holder lets the else branch skip all findViewById calls on reuse.
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (StreamItemViewHolder) convertView.getTag();
        }

        // Every list item must be a Post, or this cast throws.
        Post post = (Post) getListItem(position);


        // A post is zipped only when the zipper preference is on and it matches the fragment's
        // zippedItems; with the preference off, zipped posts render normally. Every content view
        // is hidden here, because the recycled row may have come from a normal post.
        if (showZipper && post.matchesItem(streamFragment.zippedItems)) {
            // If post is zipped, just show [Zipper]
            viewHolder.profilePic.setVisibility(View.GONE);
            viewHolder.profilePicMask.setVisibility(View.GONE);
            viewHolder.postText.setVisibility(View.GONE);
            viewHolder.postTime.setVisibility(View.GONE);
            viewHolder.participants.setVisibility(View.GONE);
            viewHolder.checkinTags.setVisibility(View.GONE);
            viewHolder.attachmentLayout.setVisibility(View.GONE);

            viewHolder.linkPic.setVisibility(View.GONE);
            viewHolder.linkLayout.setVisibility(View.GONE);
            viewHolder.linkPicture.setVisibility(View.GONE);
            viewHolder.linkHeadline.setVisibility(View.GONE);
            viewHolder.linkCaption.setVisibility(View.GONE);
            viewHolder.picNameDescLayout.setVisibility(View.GONE);
            viewHolder.picName.setVisibility(View.GONE);
            viewHolder.picDesc.setVisibility(View.GONE);

            viewHolder.commentsAndLikesCount.setVisibility(View.GONE);
            viewHolder.comment1Layout.setVisibility(View.GONE);
            viewHolder.comment2Layout.setVisibility(View.GONE);
            viewHolder.viewAllCommentsLayout.setVisibility(View.GONE);
            viewHolder.viewAllCommentsText.setVisibility(View.GONE);
            viewHolder.likesCount.setVisibility(View.GONE);
            viewHolder.commentOrLike.setVisibility(View.GONE);
            viewHolder.commentOrLikePicture.setVisibility(View.GONE);
            viewHolder.comment1Text.setVisibility(View.GONE);
            viewHolder.comment1Time.setVisibility(View.GONE);
            viewHolder.comment1Likes.setVisibility(View.GONE);
            viewHolder.comment2Text.setVisibility(View.GONE);
            viewHolder.comment2Time.setVisibility(View.GONE);
            viewHolder.comment2Likes.setVisibility(View.GONE);
            viewHolder.zipperImage.setVisibility(View.VISIBLE);

            // With details off, the zipped row shows the zipper image alone.
            if (showZippedDetails) {
                viewHolder.zippedDetail.setText(post.getZippedDescription(streamFragment.getActivity()));
                viewHolder.zippedDetail.setVisibility(View.VISIBLE);
            } else {
                viewHolder.zippedDetail.setVisibility(View.GONE);
            }



            // The (int) cast truncates the converted size; the same value pads all four sides of a
            // zipped row.
            int zippedPadding = (int) AppHelper.dpToPixels(streamFragment.getActivity(), 6);

            // The background is set on every bind, because a recycled row may switch between the
            // zipped background and the normal stream background.
            convertView.setBackgroundDrawable(StreamListFragment.listItemBackground(streamFragment));
            convertView.setPadding(zippedPadding, zippedPadding, zippedPadding, zippedPadding);
        } else {
            // Clears zipper views that a recycled, previously zipped row may still show.
            viewHolder.zippedDetail.setVisibility(View.GONE);
            viewHolder.zipperImage.setVisibility(View.GONE);
            

            // The picture URL is built from the sender id; the profile view's tag carries the
            // post, and the fragment is its click listener.
            String imageUrl = AppHelper.buildPictureUrl(true, post.getSenderId(), 3);

            viewHolder.profilePicMask.setVisibility(View.VISIBLE);
            viewHolder.profilePic.setVisibility(View.VISIBLE);
            viewHolder.profilePic.setUrl(imageUrl, accessToken);
            viewHolder.profilePic.setTag(post);
            // The description string and the sender id are joined with no separator.
            viewHolder.profilePic.setContentDescription(viewProfileText + post.getSenderId());
            viewHolder.profilePic.setOnClickListener(streamFragment);

            // Update date/time
            viewHolder.postTime.setText(AppHelper.getRelativeTimeString(streamFragment.getAppContext(), post.getDate()));
            viewHolder.postTime.setVisibility(View.VISIBLE);

            viewHolder.participants.setVisibility(View.VISIBLE);

            // Clearing the auto-link mask before setText stops the TextView from running its own
            // link detection over the prepared spannable.
            viewHolder.participants.setAutoLinkMask(0);
            // BufferType.SPANNABLE keeps the author spans as built rather than flattening them.
            viewHolder.participants.setText(PostFragment.buildAuthorSpannable(streamFragment.getActivity(), post, false, textFlags), TextView.BufferType.SPANNABLE);


            // A non-null place marks a check-in. Its text comes from the location spannable, and a
            // null or empty result hides the text view.
            if (post.getPlace() != null) {
                // Check-in post
                Spannable description = PostFragment.buildLocationSpannable(streamFragment.getActivity(), post, false, commentLimit);

                if (description != null && description.length() > 0) {
                    viewHolder.postText.setText(description);
                    viewHolder.postText.setVisibility(View.VISIBLE);
                    // Non-focusable child text keeps focus and clicks with the list row.
                    viewHolder.postText.setFocusable(false);
                } else {
                    viewHolder.postText.setVisibility(View.GONE);
                }

                // Show the check-in tags, if any
                String tagText = post.getTaggedNamesText();

                // Only a null tag string hides the view; an empty string still shows an empty tags
                // line.
                if (tagText != null) {
                    viewHolder.checkinTags.setText(tagText);
                    viewHolder.checkinTags.setVisibility(View.VISIBLE);
                } else {
                    viewHolder.checkinTags.setVisibility(View.GONE);
                }

            } else {
                // A null or empty message hides the post text entirely.
                if (post.getMessage() != null && post.getMessage().length() > 0) {
                    viewHolder.postText.setAutoLinkMask(0);
                    viewHolder.postText.setText(PostFragment.buildMessageSpannable(streamFragment.getActivity(), post, false, commentLimit), TextView.BufferType.SPANNABLE);
                    viewHolder.postText.setVisibility(View.VISIBLE);
                    viewHolder.postText.setFocusable(false);
                } else {
                    viewHolder.postText.setVisibility(View.GONE);
                }

                viewHolder.checkinTags.setVisibility(View.GONE);
            }

            // Now we deal with any media attached to the message
            PostMedia postMedia = post.getMedia();

            // Reset first: only a media name or description below turns this layout back on.
            viewHolder.picNameDescLayout.setVisibility(View.GONE);

            // Three attachment shapes are mutually exclusive: non-link media in linkPic with name
            // and description, a link card in linkLayout, or nothing.
            if (post.hasNonLinkMedia(postMedia)) {
                final String mediaUrl = postMedia.getPictureUrl();
                if (mediaUrl != null) {
                    // The graph.facebook.com check comes first, so such URLs always load with the
                    // cache key. Otherwise the object-id variant is used only when time stamps are
                    // on and the post is a photo or check-in.
                    if (mediaUrl.contains("graph.facebook.com")) {
                        viewHolder.linkPic.setUrl(mediaUrl, accessToken);
                    } else if (streamFragment.showTimeStamps && post.hasPhotoOrCheckin()) {
                        viewHolder.linkPic.setUrl(post.getTypedObjectId(), mediaUrl, accessToken);
                    } else {
                        viewHolder.linkPic.setUrl(mediaUrl);
                    }
                    
                    // Click and long-click listeners are attached only when the media has a link
                    // URL.
                    if(postMedia.getLinkUrl() != null) {
                        viewHolder.linkPic.setOnClickListener(streamFragment);
                        viewHolder.linkPic.setOnLongClickListener(streamFragment);
                        viewHolder.linkPic.setTag(post);
                    }
                    
                    viewHolder.linkPic.setVisibility(View.VISIBLE);
                    
                    // The image view is handed to the fragment's trackImageView only after its URL
                    // is set.
                    streamFragment.trackImageView(viewHolder.linkPic);
                } else {
                    // Without a picture URL, the view is hidden and both listeners are cleared.
                    viewHolder.linkPic.setVisibility(View.GONE);
                    viewHolder.linkPic.setOnClickListener(null);
                    viewHolder.linkPic.setOnLongClickListener(null);
                }

                final String picName = postMedia.getName();
                // Name and description each reveal the shared layout on their own; if both are
                // null, it stays hidden from the earlier reset.
                if (picName != null) {
                    viewHolder.picName.setText(picName);
                    viewHolder.picNameDescLayout.setVisibility(View.VISIBLE);
                    viewHolder.picName.setVisibility(View.VISIBLE);
                    viewHolder.picName.setFocusable(false);
                } else {
                    viewHolder.picName.setVisibility(View.GONE);
                }

                String picDesc = postMedia.getDescription();
                if (picDesc != null) {
                    viewHolder.picDesc.setText(picDesc);
                    viewHolder.picNameDescLayout.setVisibility(View.VISIBLE);
                    viewHolder.picDesc.setVisibility(View.VISIBLE);
                    viewHolder.picDesc.setFocusable(false);
                } else {
                    viewHolder.picDesc.setVisibility(View.GONE);
                }

                // This shape fixes the attachment width at 240 dp, and the other two set
                // FILL_PARENT. Each branch must set the width, because a recycled row keeps the
                // last width it was given.
                ViewGroup.LayoutParams layoutParams = viewHolder.attachmentLayout.getLayoutParams();
                layoutParams.width = (int) AppHelper.dpToPixels(streamFragment.getAppContext(), 240);
                viewHolder.attachmentLayout.setLayoutParams(layoutParams);

                // This shape uses linkPic, so the link card is hidden.
                viewHolder.linkLayout.setVisibility(View.GONE);

            } else if (post.isLinkMedia(postMedia)) {
                // A link post shows its picture inside the card's linkPicture, not in linkPic.
                final String mediaUrl = postMedia.getPictureUrl();
                if (mediaUrl != null) {

                    if (mediaUrl.contains("graph.facebook.com")) {
                        viewHolder.linkPicture.setUrl(mediaUrl, accessToken);
                    } else {
                        viewHolder.linkPicture.setUrl(mediaUrl);
                    }
                    viewHolder.linkPicture.setVisibility(View.VISIBLE);

                    streamFragment.trackImageView(viewHolder.linkPicture);
                } else {
                    viewHolder.linkPicture.setVisibility(View.GONE);
                }


                String title = postMedia.getName();
                if (title != null) {
                    viewHolder.linkHeadline.setText(title);
                    viewHolder.linkHeadline.setVisibility(View.VISIBLE);
                    viewHolder.linkHeadline.setFocusable(false);
                } else {
                    viewHolder.linkHeadline.setVisibility(View.GONE);
                }


                // Fall back to the link URL when there is no caption
                String caption = postMedia.getCaption();
                if (caption == null) {
                    caption = postMedia.getLinkUrl();
                }

                // If both the caption and the link URL are null, the caption line is hidden.
                if (caption != null) {
                    viewHolder.linkCaption.setText(caption);
                    viewHolder.linkCaption.setVisibility(View.VISIBLE);
                    viewHolder.linkCaption.setFocusable(false);
                } else {
                    viewHolder.linkCaption.setVisibility(View.GONE);
                }

                ViewGroup.LayoutParams attachmentLayoutParams = viewHolder.attachmentLayout.getLayoutParams();
                attachmentLayoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
                viewHolder.attachmentLayout.setLayoutParams(attachmentLayoutParams);

                // The card becomes clickable only when there is a link URL; its tag then carries
                // the post.
                if (postMedia.getLinkUrl() != null) {
                    viewHolder.linkLayout.setOnClickListener(streamFragment);
                    viewHolder.linkLayout.setTag(post);
                }
                viewHolder.linkLayout.setVisibility(View.VISIBLE);
                // Hiding linkPic makes the later checks treat a link post as having no picture.
                // That moves the likes text into likesCount and the icon under the status text.
                viewHolder.linkPic.setVisibility(View.GONE);
                
            } else {
                // With no media, every attachment view is hidden and the card's click listener is
                // removed.
                viewHolder.picNameDescLayout.setVisibility(View.GONE);
                viewHolder.linkPic.setVisibility(View.GONE);
                viewHolder.linkLayout.setVisibility(View.GONE);
                viewHolder.linkLayout.setOnClickListener(null);
                ViewGroup.LayoutParams attachmentLayoutParams = viewHolder.attachmentLayout.getLayoutParams();
                attachmentLayoutParams.width = ViewGroup.LayoutParams.FILL_PARENT;
                viewHolder.attachmentLayout.setLayoutParams(attachmentLayoutParams);

                viewHolder.picNameDescLayout.setVisibility(View.GONE);
                viewHolder.picName.setVisibility(View.GONE);
                viewHolder.picDesc.setVisibility(View.GONE);
            }


            // Now for the comments and likes section - Check to see if we have pre-loaded comments
            Post comment1 = post.getFirstComment();
            Post comment2 = post.getSecondComment();

            // These two counts, together with whether any comment is preloaded and whether linkPic
            // is visible, choose among the four comment and like layouts below.
            int numComments = post.getNumberComments();
            int numLikes = post.getNumberLikes();

            // if there are comments, but we did not pre-load any,
            // we will show only the number of likes and comments
            if ( numComments > 0 && (comment1 == null) && (comment2 == null))  {
                // then show number of comments and number of likes (no links to comment or like)
                viewHolder.comment1Layout.setVisibility(View.GONE);
                viewHolder.comment2Layout.setVisibility(View.GONE);
                viewHolder.viewAllCommentsLayout.setVisibility(View.GONE);

                // The summary line stands alone here, and no comment rows or "view all" row
                // appear.
                viewHolder.commentsAndLikesCount.setText(post.getLikesAndCommentsText(streamFragment.getAppContext()));
                viewHolder.commentsAndLikesCount.setVisibility(View.VISIBLE);

            }
            // if there are comments and we do have some pre-loaded stuff, use it
            else if ( numComments > 0 && ((comment1 != null) || (comment2 != null) ) ) {


                // Only one of the two comments needs to be preloaded, so bindCommentRow may
                // receive null for the missing one.
                viewHolder.commentsAndLikesCount.setText(post.getLikesAndCommentsText(streamFragment.getAppContext()));
                viewHolder.commentsAndLikesCount.setVisibility(View.VISIBLE);


                // populate first comment
                StreamListFragment.bindCommentRow(streamFragment, viewHolder, comment1, 1);

                // populate second comment
                StreamListFragment.bindCommentRow(streamFragment, viewHolder, comment2, 2);

                // if there are even more comments, show option to view all following the pattern "View all X comments"
                if( numComments > StreamListFragment.pageCount ) {

                    // For example, with 5 comments above pageCount, the text is the view_all
                    // string, a space, 5, a space and the comments string.
                    String buttonText = viewAllText
                            + " "
                            + numComments
                            + " "
                            + commentsText;

                    viewHolder.viewAllCommentsText.setText(buttonText);
                    viewHolder.viewAllCommentsLayout.setVisibility(View.VISIBLE);
                    viewHolder.viewAllCommentsText.setVisibility(View.VISIBLE);
                }
                else {
                    // no more comments, don't show
                    viewHolder.viewAllCommentsLayout.setVisibility(View.GONE);
                    viewHolder.viewAllCommentsText.setVisibility(View.GONE);
                }

            }
            // if there are no comments but likes and a picture - show number of likes above picture
            else if ( numComments <= 0 && numLikes > 0 && viewHolder.linkPic.getVisibility() == View.VISIBLE) {
                // This case depends on linkPic's visibility, so it must run after the media
                // section sets it. The likes text becomes clickable, with the post as tag.
                viewHolder.commentsAndLikesCount.setText(post.getLikesText(streamFragment.getAppContext()));
                viewHolder.commentsAndLikesCount.setTag(post);
                viewHolder.commentsAndLikesCount.setOnClickListener(streamFragment);
                viewHolder.commentsAndLikesCount.setVisibility(View.VISIBLE);

                viewHolder.comment1Layout.setVisibility(View.GONE);
                viewHolder.comment2Layout.setVisibility(View.GONE);
                viewHolder.viewAllCommentsLayout.setVisibility(View.GONE);

            }
            // otherwise hide the comments section
            else {
                // No comments and no likes, or likes without a visible picture, hide the whole
                // comments section.
                viewHolder.commentsAndLikesCount.setVisibility(View.GONE);
                viewHolder.comment1Layout.setVisibility(View.GONE);
                viewHolder.comment2Layout.setVisibility(View.GONE);
                viewHolder.viewAllCommentsLayout.setVisibility(View.GONE);

            }

            // with no comments and no picture, show number of likes as a clickable link
            // otherwise hide it
            if (numComments <= 0 && numLikes > 0 && viewHolder.linkPic.getVisibility() == View.GONE) {
                // This is the complement of the picture case above. Whenever there are no comments
                // but some likes, exactly one of commentsAndLikesCount or likesCount shows them,
                // because linkPic is always left VISIBLE or GONE by this point.
                viewHolder.likesCount.setText(post.getLikesText(streamFragment.getAppContext()));
                viewHolder.likesCount.setTag(post);
                viewHolder.likesCount.setOnClickListener(streamFragment);
                viewHolder.likesCount.setVisibility(View.VISIBLE);
            }
            else {
                viewHolder.likesCount.setVisibility(View.GONE);
            }



            // Tags, descriptions and listeners are set on both icons even when they end up hidden,
            // so whichever one shows is already wired.
            viewHolder.commentOrLike.setTag(post);
            viewHolder.commentOrLike.setContentDescription(likeOrCommentText);
            viewHolder.commentOrLike.setOnClickListener(streamFragment);

            viewHolder.commentOrLikePicture.setTag(post);
            viewHolder.commentOrLikePicture.setContentDescription(likeOrCommentText);
            viewHolder.commentOrLikePicture.setOnClickListener(streamFragment);


            // Show the comment & like icon only if the post can be commented on or liked
            if (post.canBeCommented() || post.canBeLiked()) {
                if (viewHolder.linkPic.getVisibility() == View.VISIBLE) {
                    // If we're showing the picture, we'll show the comment & like icon to the right
                    viewHolder.commentOrLike.setVisibility(View.GONE);
                    viewHolder.commentOrLikePicture.setVisibility(View.VISIBLE);
                } else {
                    // Otherwise we'll show them under the status text
                    viewHolder.commentOrLike.setVisibility(View.VISIBLE);
                    viewHolder.commentOrLikePicture.setVisibility(View.GONE);
                }
            } else {
                // A post that can be neither commented on nor liked gets neither icon.
                viewHolder.commentOrLike.setVisibility(View.GONE);
                viewHolder.commentOrLikePicture.setVisibility(View.GONE);
            }


            // Only show the attachment layout if something inside it is visible
            if (viewHolder.linkPic.getVisibility() == View.VISIBLE
                    || viewHolder.commentsAndLikesCount.getVisibility() == View.VISIBLE) {
                // Only linkPic and commentsAndLikesCount decide this; likesCount and the icons do
                // not.
                viewHolder.attachmentLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.attachmentLayout.setVisibility(View.GONE);
            }


            // A normal row is padded 14 dp on the top, left and bottom and 6 dp on the right, each
            // truncated to whole pixels.
            int remainingPadding = (int) AppHelper.dpToPixels(streamFragment.getActivity(), 6);
            int imagePadding = (int) AppHelper.dpToPixels(streamFragment.getActivity(), 14);

            convertView.setBackgroundDrawable(StreamListFragment.streamItemBackground(streamFragment));
            convertView.setPadding(imagePadding, imagePadding, remainingPadding, imagePadding);
        }

        return convertView;
    }
}
