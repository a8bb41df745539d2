package greendroid.widget;

/**
 * Stand-in for GreenDroid's ActionBarItem (obfuscated name kept): an item of a GDActivity's action bar, of a
 * type (h) and with the id given when it was added.
 */
public class v {

	public final h type;
	private final int id;

	public v(h type, int id) {
		this.type = type;
		this.id = id;
	}

	/** The item's id. */
	public int g() {
		return id;
	}
}
