/*
 * Renders each photo of the album grid as a thumbnail image that loads asynchronously. Cells are
 * recycled when the grid supplies a view, and each cell is registered with the owning fragment
 * before its thumbnail URL is set.
 */
package uk.co.senab.blueNotify.fragments;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;


import greendroid.widget.AsyncImageView;

import java.util.List;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.Photo;
import uk.co.senab.blueNotify.AppHelper;

final class AlbumGridFragment$2 extends ArrayAdapter<Photo>
{
	final AlbumGridFragment grid;
    public final View getView(int i, View view, ViewGroup viewgroup)
    {
        AsyncImageView asyncimageview;
        // With no recycled view a new image cell is built; a recycled view is cast straight back,
        // since every view this adapter returns is an AsyncImageView.
        if(view == null)
        {
            asyncimageview = new AsyncImageView(grid.getActivity());
            asyncimageview.setScaleType(ImageView.ScaleType.CENTER_CROP);
            // Width -1 fills the column; the height is a fixed 90dp converted to pixels for the
            // current screen density.
            AbsListView.LayoutParams layoutparams = new AbsListView.LayoutParams(-1, (int) AppHelper.dpToPixels(getContext(), 90));
            asyncimageview.setLayoutParams(layoutparams);
        } else
        {
            asyncimageview = (AsyncImageView)view;
        }
        grid.trackImageView(asyncimageview);
        String s = ((Photo)getItem(i)).getSrcThumb();
        // With no thumbnail URL setUrl is skipped, so a recycled cell keeps whatever URL it was
        // last given.
        if(s != null)
            asyncimageview.setUrl(s);
        return asyncimageview;
    }

    AlbumGridFragment$2(AlbumGridFragment albumgridfragment, Context context, List list)
    {
        super(context, R.layout.friend_grid_item, list);
        grid = albumgridfragment;
    }
}
