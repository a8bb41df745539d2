/*
 * Supplies the action bar navigation spinner with one text row per string item, using the
 * platform's simple spinner layouts with white text. The position also serves as the item id.
 */
package uk.co.senab.blueNotify.fragments.listeners;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import uk.co.senab.blueNotify.AppHelper;

public final class NavigationSpinnerAdapter extends BaseAdapter implements SpinnerAdapter {

  private Context context;
  private LayoutInflater inflater;

  private ArrayList<String> items = null;

  public NavigationSpinnerAdapter(Context context, ArrayList<String> items) {
    this.context = context;
    inflater = LayoutInflater.from(context);
    this.items = items;
  }

  @Override
  public final View getView(int position, View convertView, ViewGroup parent) {
    // A new view is inflated on every call, and convertView is not reused.
    View view = inflater.inflate(android.R.layout.simple_spinner_item, null);
    TextView text = (TextView) view.findViewById(android.R.id.text1);
    text.setText(items.get(position));
    text.setTextColor(context.getResources().getColor(android.R.color.white));
    return view;
  }

  @Override
  public final View getDropDownView(int position, View convertView, ViewGroup parent) {
    // 12 dp is converted to pixels for the screen density, for example 24 px at a density of 2.0,
    // and applied to all four sides.
    final int padding = (int) AppHelper.dpToPixels(context, 12);
    View view = inflater.inflate(android.R.layout.simple_spinner_dropdown_item, null);
    TextView text = (TextView) view.findViewById(android.R.id.text1);
    text.setText(items.get(position));
    text.setPadding(padding, padding, padding, padding);
    // Dropdown rows get white text only from API level 11 on; older versions keep the layout's
    // default color.
    if (Build.VERSION.SDK_INT >= 11) {
      text.setTextColor(context.getResources().getColor(android.R.color.white));
    }
    return view;
  }

  @Override
  public final int getCount() {
    return items.size();
  }

  @Override
  public final Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public final long getItemId(int position) {
    return position;
  }

}
