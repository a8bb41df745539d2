/*
 * Displays the SDK's app wall below a fixed header title, and ignores refresh requests.
 */
package uk.co.senab.blueNotify.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.seldania.sdk.SeldaNia;

import uk.co.senab.blueNotify.R;

public class TopAppsFragment extends FPlusFragment {

    @Override
    public final void setRefreshing(boolean refresh) {
        // NO-OP
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHeaderTitle(R.string.top_apps);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated without attaching to the container, so the fragment machinery attaches the root
        // itself; the app wall view is appended as the root's last child.
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_top_apps, container, false);
        root.addView(SeldaNia.getAppWall());

        return root;
    }

}
