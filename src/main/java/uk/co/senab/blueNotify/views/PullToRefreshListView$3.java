package uk.co.senab.blueNotify.views;

/**
 * Posted by scrollToPosition so that setSelection runs from the view's message queue rather than
 * immediately.
 */
final class PullToRefreshListView$3 implements Runnable {
  private PullToRefreshListView owner;
  private int position;

  PullToRefreshListView$3(PullToRefreshListView listView, int position) {
    owner = listView;
    this.position = position;
  }

	@Override
	public final void run() {
		owner.setSelection(this.position);
	}

}
