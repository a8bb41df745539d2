/*
 * Renders each album in the main album list as a row with a thumbnail, the album name and a second
 * line. The second line shows the description, or a relative last-updated time when there is none.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Album;

final class AlbumsListFragment$1 extends FPlusListFragment.FPlusListAdapter
{
	/**
	 * The cache key is read once, when the adapter is constructed, and then passed with every
	 * thumbnail URL.
	 */
	final String cacheKey = getCacheKey();
	final AlbumsListFragment fragment;
    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View v;
        AsyncImageView thumbView = null;
        // A recycled view is reused only if it contains the left_icon image; any other view is
        // discarded and a fresh row is inflated.
        if(convertView != null)
        {
            thumbView = 
                (AsyncImageView)convertView.findViewById(R.id.left_icon);
            v = thumbView != null ? convertView : null;
        } else
        {
            v = null;
        }
        if(v == null)
        {
            // Without an inflater no row can be built, so null is returned to the list.
            if(getInflater() == null)
                return null;
            v = getInflater().inflate(R.layout.normal_list_item, null);
            thumbView = (AsyncImageView)v.findViewById(R.id.left_icon);
        }
        Album album = (Album)getListItem(position);
        // The thumbnail URL is derived from the album ID alone, not from the album's own data.
        String picUrl = AppHelper.buildPictureUrl(true, album.getId(), 0);
        fragment.trackImageView(thumbView);
        if(picUrl != null)
            thumbView.setUrl(picUrl, cacheKey);
        TextView topText = (TextView)v.findViewById(R.id.topLine);
        topText.setText(album.getName());
        TextView bottomText = (TextView)v.findViewById(R.id.bottomLine);
        String description = album.getDescription();
        // Example: with no description the line reads as the last_updated string, a colon, then
        // the relative time of the album's update date.
        if(description != null)
            bottomText.setText(description);
        else
            bottomText.setText((new StringBuilder()).append(fragment.getString(R.string.last_updated)).append(": ").append(AppHelper.getRelativeTimeString(fragment.getAppContext(), album.getUpdatedDate())).toString());
        return v;
    }

    AlbumsListFragment$1(AlbumsListFragment albumslistfragment)
    {
        // FPlusListAdapter is an inner class of FPlusListFragment, so its constructor has to be
        // called on the enclosing fragment instance.
        albumslistfragment.super();
    	fragment = albumslistfragment;
    }
}
