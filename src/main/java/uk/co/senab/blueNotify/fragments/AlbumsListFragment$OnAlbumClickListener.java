package uk.co.senab.blueNotify.fragments;

import uk.co.senab.blueNotify.model.Album;

public interface AlbumsListFragment$OnAlbumClickListener
{
    public abstract void onAlbumClick(Album album);
}
