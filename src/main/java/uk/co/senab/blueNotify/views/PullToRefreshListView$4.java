package uk.co.senab.blueNotify.views;

/**
 * Posted by setHeaderOffset; firstItem is always 1, so headerBar is placed offset pixels above the
 * list's top edge.
 */
final class PullToRefreshListView$4 implements Runnable {
	private PullToRefreshListView owner;
	private int firstItem;
	private int offset;

	PullToRefreshListView$4(PullToRefreshListView listView,
			int offs) {
		owner = listView;
		firstItem = 1;
		offset = offs;
	}

	@Override
	public final void run() {
		owner.setSelectionFromTop(firstItem, -offset);
	}

}
