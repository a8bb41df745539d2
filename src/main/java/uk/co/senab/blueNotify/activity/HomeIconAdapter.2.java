package uk.co.senab.blueNotify.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.model.HomeIcon;

final class HomeIconAdapter extends ArrayAdapter<HomeIcon> {
    final HomeActivityList activity;

    HomeIconAdapter(HomeActivityList activity) {
        super(activity, R.layout.draggable_list_row, activity.icons);
        this.activity = activity;
    }

    @Override
    public final View getView(int paramInt, View paramView, ViewGroup paramViewGroup) {
        if (paramView == null) {
            paramView = activity.getLayoutInflater().inflate(R.layout.draggable_list_row, paramViewGroup, false);
        }
        HomeIcon localHomeIcon = getItem(paramInt);
        ((TextView) paramView.findViewById(R.id.label)).setText(localHomeIcon.getTitle());
        return paramView;
    }
}
