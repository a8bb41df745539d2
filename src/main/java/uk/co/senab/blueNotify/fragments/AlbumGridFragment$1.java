package uk.co.senab.blueNotify.fragments;

final class AlbumGridFragment$1 implements com.handmark.pulltorefresh.library.b {
    final AlbumGridFragment grid;

    AlbumGridFragment$1(AlbumGridFragment targetFragment){
        this.grid = targetFragment;
    }

    // Loads the next page of album photos once a full page is shown
    @Override
    public final void a(){
        // Only album loads with a known owner page further, and only once 50 or more items are
        // loaded; fewer items never start another load.
        if (grid.albumId != null && grid.ownerId != null)
            if (grid.items.size() >= 50){
                grid.loadingView.setVisibility(0);
                new AlbumLoadTask(grid, grid.getActivity()).execute(new Boolean[] { Boolean.valueOf(false) });
            }
    }
}
