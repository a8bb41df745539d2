/*
 * Renders the recent albums section from the fragment's separate albums list instead of the base
 * adapter's items, overriding the count and item lookups to match. Each row shows the album
 * thumbnail, the album name, and a line holding the owner's name and a relative update time.
 */
package uk.co.senab.blueNotify.fragments;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import greendroid.widget.AsyncImageView;

import java.io.Serializable;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Album;
import uk.co.senab.blueNotify.model.User;
import uk.co.senab.blueNotify.services.FacebookRequestService;

final class AlbumsListFragment$2 extends FPlusListFragment.FPlusListAdapter
{
	final String cacheKey = getCacheKey();
	final AlbumsListFragment fragment;
    /**
     * getItemAt and getItem both resolve against fragment.albums, so clicks in this section return
     * recent albums, not entries from the main list.
     */
    public final Serializable getItemAt(int position)
    {
        return getAlbum(position);
    }

    public final Object getItem(int position)
    {
        return getAlbum(position);
    }

    public final int getCount()
    {
        // A null albums list counts as empty, so getView and getAlbum are not asked for rows in
        // that case.
        return fragment.albums != null ? fragment.albums.size() : 0;
    }

    private Album getAlbum(int position)
    {
        return fragment.albums != null ? (Album)fragment.albums.get(position) : null;
    }

    public final View getView(int position, View convertView, ViewGroup parent)
    {
        View v;
        AsyncImageView thumbView = null;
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
            // The inflater check only guards the call; the row itself is inflated through the
            // activity's layout inflater.
            if(getInflater() == null)
                return null;
            v = fragment.getActivity().getLayoutInflater().inflate(R.layout.normal_list_item, null);
            thumbView = (AsyncImageView)v.findViewById(R.id.left_icon);
        }
        Album album = getAlbum(position);
        String picUrl = AppHelper.buildPictureUrl(true, album.getId(), 0);
        fragment.trackImageView(thumbView);
        if(picUrl != null)
            thumbView.setUrl(picUrl, cacheKey);
        TextView topText = (TextView)v.findViewById(R.id.topLine);
        topText.setText(album.getName());
        StringBuilder status = new StringBuilder();
        TextView bottomText = (TextView)v.findViewById(R.id.bottomLine);
        // The owner's name needs the bound service; if it is unbound, getUser throws, or it
        // returns null, only the time part is shown.
        FacebookRequestService service = fragment.getService();
        if(service != null)
            try
            {
                User u = service.getUser(album.getUid());
                if(u != null)
                    status.append(u.getName()).append(" ");
            }
            catch(Exception ex) { }
        // Example: a known owner gives "Name (time)", while an unknown owner gives just "(time)".
        status.append("(").append(AppHelper.getRelativeTimeString(fragment.getAppContext(), album.getUpdatedDate())).append(")");
        bottomText.setText(status);
        // 0 is View.VISIBLE; the bottom line is forced visible because a recycled row may have had
        // it hidden.
        bottomText.setVisibility(0);
        return v;
    }

    AlbumsListFragment$2(AlbumsListFragment albumslistfragment)
    {
        albumslistfragment.super();
    	fragment = albumslistfragment;
    }
}
