package uk.co.senab.blueNotify.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ListView;

import uk.co.senab.blueNotify.model.Event;

public class EventListActivity extends FPlusListActivity<Event> {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle(getTitle());

        getListView().setLongClickable(true);
        // getListView runs ensureLayout, so the list is present here.
        getListView().setOnItemLongClickListener(new EventListActivity$2(this));
    }

    @Override
    protected final void onListItemClick(ListView listView, int position) {
        Object o = listView.getItemAtPosition(position);
        // Positions with no item behind them are ignored.
        if (o != null) {
            Event event = (Event)o;
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse("fplus://profile?id=" + event.getId()));
            startActivity(i);
        }
    }

    @Override
    protected final void fetchItems(boolean force) {
        new EventsLoader(this, this).execute(force);
    }

    @Override
    protected final void setupAdapter() {
        super.setListAdapter(new EventListActivity$1(this));
    }

}
