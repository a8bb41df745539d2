package greendroid.widget;

/**
 * Stand-in for GreenDroid's ActionBarItem.Type (obfuscated name kept): the kinds of action bar item, each with
 * its icon.
 */
public enum h {
	Compose(android.R.drawable.ic_menu_edit), Export(android.R.drawable.ic_menu_upload), Search(
			android.R.drawable.ic_menu_search), Share(android.R.drawable.ic_menu_share);

	public final int icon;

	h(int icon) {
		this.icon = icon;
	}
}
