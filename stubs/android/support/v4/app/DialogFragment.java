/*
 * A fragment with no container id (added through show) builds a Dialog around its view in
 * onActivityCreated. The dialog is shown on start, hidden on stop and dismissed with the view, and
 * the fragment is removed only once.
 */
package android.support.v4.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * Stand-in for the support library's DialogFragment: a fragment shown with show() (no container) puts its view
 * in a Dialog that follows the fragment's lifecycle; added to a container it is an ordinary fragment.
 */
public class DialogFragment extends Fragment implements DialogInterface.OnDismissListener {

	public static final int STYLE_NO_TITLE = 1;

	private int style;
	private int theme;
	private boolean showsDialog;
	private boolean removed;
	private Dialog dialog;

	public void setStyle(int style, int theme) {
		this.style = style;
		this.theme = theme;
	}

	public int show(FragmentTransaction transaction, String tag) {
		removed = false;
		return transaction.add(this, tag).commit();
	}

	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
		remove();
	}

	public Dialog getDialog() {
		return dialog;
	}

	public boolean getShowsDialog() {
		return showsDialog;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showsDialog = getId() == 0;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		if (!showsDialog) {
			return;
		}
		dialog = new Dialog(getActivity(), theme);
		if (style == STYLE_NO_TITLE) {
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		}
		View view = getView();
		if (view != null) {
			dialog.setContentView(view);
		}
		dialog.setOnDismissListener(this);
	}

	@Override
	public void onStart() {
		super.onStart();
		if (dialog != null) {
			dialog.show();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
		if (dialog != null) {
			dialog.hide();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (dialog != null) {
			removed = true;
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onDismiss(DialogInterface d) {
		remove();
	}

	private void remove() {
		if (!removed && isAdded()) {
			removed = true;
			getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
		}
	}
}
