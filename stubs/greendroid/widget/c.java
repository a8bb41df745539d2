package greendroid.widget;

/**
 * Stand-in for GreenDroid's OnQuickActionClickListener (obfuscated name kept): told the position of the quick
 * action picked in a quick action menu (l).
 */
public interface c {

	void a(int position);
}
