/*
 * ListView with pull-to-refresh. headerTop at position 0 and headerBar at position 1 sit above the
 * data, which starts at position 2, and are normally kept scrolled out of view. The internal $1
 * and $2 listeners watch the headers. Lifting the finger with position 0 showing calls
 * startRefresh, which pins the bar, shows progress and calls the OnRefreshListener; the caller
 * then calls onRefreshComplete to restore the label and hide the headers. Every position change
 * goes through post(). setOnScrollListener and setOnTouchListener only store user listeners, which
 * the internal ones forward to.
 */
package uk.co.senab.blueNotify.views;

import android.content.Context;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;
import uk.co.senab.blueNotify.AppHelper;

public class PullToRefreshListView extends ListView {

	/**
	 * 30 dp converted to pixels once, for example 60 px at density 2.0.
	 */
	final int headerHeight;
	LinearLayout headerBar;
	AbsListView.OnScrollListener userScrollListener;
	OnTouchListener userTouchListener;
	/**
	 * refreshing and pullEnabled are package-private so $1 and $2 can read them; no shown method
	 * sets pullEnabled back to true.
	 */
	boolean refreshing = false;
	boolean pullEnabled = true;

	private final LayoutInflater layoutInflater;
	private final Vibrator vibrator;
	private FrameLayout headerTop;
	private View footerSpacer;
	private final ProgressBar progressBar;

	private OnRefreshListener onRefreshListener;

	public PullToRefreshListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		vibrator = (Vibrator) context
				.getSystemService(Context.VIBRATOR_SERVICE);

		headerTop = (FrameLayout) layoutInflater.inflate(
				R.layout.pull_to_refresh_header_top, null);
		headerBar = (LinearLayout) layoutInflater.inflate(
				R.layout.pull_to_refresh_header, null);
		progressBar = (ProgressBar) headerBar
				.findViewById(R.id.pull_to_refresh_progress_bar);

		// A blank footer that onSizeChanged sizes to pad short lists.
		footerSpacer = new View(context);
      
		headerHeight = (int) AppHelper.dpToPixels(context, 30);

		setHeaderDividersEnabled(false);
		// The headers are added in the constructor, before any adapter can be set, which older
		// ListView versions require.
		addHeaderView(headerTop);
		addHeaderView(headerBar);

		// So we do not blend with other stuff
		setVerticalFadingEdgeEnabled(false);

		// Initialise
		resetHeaderPosition();

		// Calls super directly because this class's own override only stores a user listener.
		super.setOnScrollListener(new PullToRefreshListView$1(this));

		super.setOnTouchListener(new PullToRefreshListView$2(this));
	}

	public final void startRefresh() {
		Log.d("PullToRefreshListView", "onRefresh");

		// Without a listener nothing happens, and refreshing stays false.
		if (pullEnabled && onRefreshListener != null) {

			Log.d("PullToRefreshListView", "onRefresh");

			// Set before the header is pinned, so $1 keeps pinning the bar and $2 ignores finger
			// lifts until onRefreshComplete.
			refreshing = true;
			setHeaderOffset(headerHeight);
			vibrator.vibrate(35);

			TextView tv = (TextView) headerBar
					.findViewById(R.id.pull_to_refresh_text);

			progressBar.setVisibility(View.VISIBLE);
			tv.setText(getContext().getText(
					R.string.pull_to_refresh_loading_label));

			invalidateViews();

			// Called synchronously; onRefreshComplete must follow later, or refreshing stays true
			// and pulls are ignored.
			onRefreshListener.onRefresh();

		}
	}

	public final void disablePullToRefresh() {
		pullEnabled = false;

		// The null check turns repeated calls into no-ops, since the first call nulls both
		// headers.
		if (headerBar != null && headerTop != null) {
			try {
				removeHeaderView(headerBar);
				removeHeaderView(headerTop);

				headerBar = null;
				headerTop = null;

				invalidateViews();

				// With pullEnabled now false, this selects position 0, which has become the first
				// data row.
				resetHeaderPosition();

			} catch (NullPointerException e) {
				// Fail safe
			}
		}
	}

	public final boolean isPullToRefreshEnabled() {
		return pullEnabled;
	}

	public final void onRefreshComplete() {
		Log.d("PullToRefreshListView", "onRefreshComplete");

		// When pulling is disabled this does nothing, and refreshing keeps its value.
		if (pullEnabled) {
			TextView tv = (TextView) headerBar
					.findViewById(R.id.pull_to_refresh_text);
			tv.setText(getContext().getText(R.string.pull_to_refresh_label));

			progressBar.setVisibility(View.GONE);

			invalidateViews();

			final int top = getFirstVisiblePosition();
			Log.d("PullToRefreshListView", "Refresh top: " + top);

			// If the user still sees a header (top 0 or 1), the list jumps to the first data row.
			// Otherwise it re-selects the current top, for example setSelection(7).
			if (top < 2) {
				resetHeaderPosition();
			} else {
				scrollToPosition(top);
			}

			refreshing = false;
		}
	}

	private void scrollToPosition(int position) {
		Log.d("PullToRefreshListView", "Setting Position: " + position);
		post(new PullToRefreshListView$3(this, position));
	}

	public final void setHeaderOffset(int dy) {
		Log.d("PullToRefreshListView", "Setting Position: " + 1 + ". dy: " + dy);
		post(new PullToRefreshListView$4(this, dy));
	}

	public final void resetHeaderPosition() {
		if (pullEnabled) {
			scrollToPosition(2);
		} else {
			scrollToPosition(0);
		}
	}

	public void setOnRefreshListener(final OnRefreshListener onRefreshListener) {
		this.onRefreshListener = onRefreshListener;
	}

	@Override
	public void setOnTouchListener(final OnTouchListener onTouchListener) {
		this.userTouchListener = onTouchListener;
	}

	@Override
	public void setOnScrollListener(
			OnScrollListener onScrollListener) {
		this.userScrollListener = onScrollListener;
	}

	@Override
	public int computeVerticalScrollOffset() {
		// Reports 0 while a header or the first data row is at the top, so the scrollbar treats
		// the first data row as the top of the list.
		if (pullEnabled && getFirstVisiblePosition() <= 2) {
			return 0;
		} else {
			return super.computeVerticalScrollOffset();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		AppHelper.logWithTime("onSizeChanged");

		if (pullEnabled && getCount() > 2) {
			// Estimates the data height by assuming each non-header row is one thumbnail tall.
			// With 3 data rows at 100 px and h = 800, that gives 300, so the spacer is 500 px
			// tall.
			int childViewsHeight = getResources().getDimensionPixelSize(R.dimen.nml_list_item_thumbnail) * (getCount() -2);
			AppHelper.logWithTime("Child Views Height: " + childViewsHeight);

			// Pad the list so the headers can be scrolled out of view
			if (childViewsHeight < h) {
				// Removing the spacer first keeps only one in the list across repeated size
				// changes.
				removeFooterView(footerSpacer);
				footerSpacer.setLayoutParams(new LayoutParams(
						LayoutParams.MATCH_PARENT, h - childViewsHeight));
				// Passing false for isSelectable keeps the spacer from being selected or clicked.
				addFooterView(footerSpacer, null, false);
			}
		}
	}
}
