package uk.co.senab.blueNotify.fragments;

import java.util.List;

import uk.co.senab.blueNotify.model.Photo;

public interface AlbumGridFragment$OnAlbumPhotoClickListener
{
    public abstract void onPhotoClick(List<Photo> list, String s, String s1, int i);
}
