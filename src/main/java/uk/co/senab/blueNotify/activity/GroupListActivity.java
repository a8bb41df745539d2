package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import uk.co.senab.blueNotify.model.Group;

public class GroupListActivity extends FPlusListActivity<Group> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getTitle());

        // getListView runs ensureLayout, so the list is present here even before any adapter is
        // set.
        getListView().setLongClickable(true);
        getListView().setOnItemLongClickListener(new GroupListActivity$1(this));
    }

    @Override
    protected final void onListItemClick(ListView listView, int position) {
        // The tapped position must hold a Group, since its id builds the profile link.
        Object o = listView.getItemAtPosition(position);
        Group group = (Group)o;
        Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://profile?id=" + group.getId()));
        startActivity(i);
    }

    @Override
    protected final void fetchItems(boolean force) {
        new GroupsLoader(this, this).execute(force);
    }

    @Override
    protected final void setupAdapter() {
        super.setListAdapter(new GroupListActivity$2(this));
    }

}
