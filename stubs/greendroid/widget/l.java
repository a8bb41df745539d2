package greendroid.widget;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for GreenDroid's QuickActionWidget (obfuscated name kept): a menu of quick actions shown next to a
 * view, here the platform's PopupMenu; the listener (c) gets the position of the action picked.
 */
public class l {

	private final Context context;
	private final List<r> actions = new ArrayList<r>();
	private c listener;

	public l(Context context) {
		this.context = context;
	}

	public void a(r action) {
		actions.add(action);
	}

	public void a(c listener) {
		this.listener = listener;
	}

	/** Shows the actions next to this view. */
	public void a(View anchor) {
		PopupMenu popup = new PopupMenu(context, anchor);
		for (int i = 0; i < actions.size(); i++) {
			popup.getMenu().add(0, i, i, actions.get(i).title).setIcon(actions.get(i).icon);
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				if (listener != null) {
					listener.a(item.getItemId());
				}
				return true;
			}
		});
		popup.show();
	}
}
