package greendroid.widget;

import android.content.Context;

/**
 * Stand-in for GreenDroid's QuickAction (obfuscated name kept): one entry of a quick action menu (l), an icon
 * and a title.
 */
public class r {

	final int icon;
	final CharSequence title;

	public r(Context context, int drawableId, int titleId) {
		this(context, drawableId, context.getString(titleId));
	}

	public r(Context context, int drawableId, CharSequence title) {
		this.icon = drawableId;
		this.title = title;
	}
}
