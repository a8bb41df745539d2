package android.support.v4.view;

/**
 * Stand-in for ActionBarSherlock 3.x's Menu: the platform menu seen through the support layer's type (see
 * MenuWrapper).
 */
public interface Menu extends android.view.Menu {
}
