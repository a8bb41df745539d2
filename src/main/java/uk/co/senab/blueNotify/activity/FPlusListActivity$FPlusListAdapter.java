package uk.co.senab.blueNotify.activity;

import android.widget.BaseAdapter;

import java.io.Serializable;

public abstract class FPlusListActivity$FPlusListAdapter extends BaseAdapter {

    private FPlusListActivity activity;
    protected final boolean hiResDisplay;

    protected FPlusListActivity$FPlusListAdapter(FPlusListActivity activity) {
	this.activity = activity;
	hiResDisplay = activity.prefs.getBoolean("hi_res_display", false);
    }

    @Override
    public Object getItem(int position) {
	return getEntry(position);
    }

    @Override
    public long getItemId(int position) {
	return position;
    }

    @Override
    public int getCount() {
	return activity.items != null ? activity.items.size() : 0;
    }

    public Serializable getEntry(int position) {
	return activity.items != null ? (Serializable) activity.items.get(position) : null;
    }
}
