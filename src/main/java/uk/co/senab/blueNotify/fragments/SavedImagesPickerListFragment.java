/*
 * Lets the user browse directories and pick one as the saved-images location, stored in the
 * pref_saved_images_location preference. loadData chooses the start directory, updates the header,
 * path text and footer buttons, and refills items with the visible, writable subdirectories of
 * currentDirectory. Tapping a folder or creating one pushes the previous directory onto history,
 * so navigateUp can pop back to it. The footer's select button saves the path and finishes the
 * activity with result -1, the value of Activity.RESULT_OK.
 */
package uk.co.senab.blueNotify.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.io.File;
import java.io.Serializable;
import java.util.Collections;
import java.util.Stack;

import uk.co.senab.blueNotify.AppHelper;
import uk.co.senab.blueNotify.R;

public class SavedImagesPickerListFragment extends FPlusListFragment<File> {

	private FPlusListFragment<File>.FPlusListAdapter adapter;
	/**
	 * Null until the first loadData picks a start directory; both footer handlers do nothing while
	 * it is null.
	 */
	File currentDirectory = null;
	/**
	 * Directories shown before the current one, most recent on top; navigateUp pops from it.
	 */
	Stack<File> history;
	private Button newFolderButton;
	private Button selectFolderButton;
	private TextView pathTextView;

	public SavedImagesPickerListFragment() {
		history = new Stack<File>();
	}

	private void navigateTo( File file ) {
		// Saving the old directory before switching is what lets navigateUp return to it.
		history.push(currentDirectory);
		currentDirectory = file;
		reload();
	}

	@Override
	public final void onItemSelected( Serializable serializable ) {
		File file = (File) serializable;
		navigateTo(file);
	}

	@Override
	protected final void createAdapter() {
		adapter = new FPlusListAdapter() {

			@Override
			public final View getView( int position, View layout, ViewGroup view ) {
				TextView textView;
				// Reuses the row view when one is given; otherwise inflates a new one, returning
				// null if no inflater is available yet.
				if (layout != null) {
					textView = (TextView) layout;
				} else {
					textView = null;
				}
				if (textView == null) {
					if (getInflater() == null) {
						return null;
					}
					textView = (TextView) getInflater().inflate( R.layout.saved_images_path_picker_list_item, null );
				}
				// Rows show only the last path element, e.g. /sdcard/Pictures shows as Pictures.
				textView.setText((( File ) getListItem(position)).getName());
				return textView;
			}
		};
		super.setAdapter(adapter);
	}

	@Override
	public View onCreateView( LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle ) {
		View rootView = super.onCreateView(layoutinflater, viewgroup, bundle);
		// The empty-view TextView is reused to show the current path, which loadData fills in.
		pathTextView = (TextView) rootView.findViewById(android.R.id.empty);
		// The footer holding both buttons is inflated here and added below the list at the end of
		// this method.
		viewgroup = (ViewGroup) layoutinflater.inflate(R.layout.saved_images_path_picker_footer, null);
		newFolderButton = (Button) viewgroup.findViewById(R.id.new_folder_button);
		newFolderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick( View view ) {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(getActivity());
				LayoutInflater layoutinflater = (LayoutInflater) getActivity().getSystemService("layout_inflater");
				// The comment-input dialog layout is reused as a folder-name prompt.
				view = layoutinflater.inflate(R.layout.post_comment_dialog, null);
				final EditText inputText = (EditText) view.findViewById(R.id.comment_input);
				inputText.setHint(getString(R.string.folder_name));
				builder.setView(view);
				builder.setIcon(android.R.drawable.ic_menu_add);
				builder.setTitle(getString(R.string.new_folder));
				builder.setPositiveButton(R.string.done, new android.content.DialogInterface.OnClickListener() {

					@Override
					public final void onClick( DialogInterface dialog, int which ) {
						String fileName = inputText.getText().toString().trim();
						// Blank or whitespace-only names are ignored. mkdirs also creates missing
						// parents, so entering a/b creates two levels and opens b, pushing the old
						// directory onto history just as navigateTo does.
						if (currentDirectory != null && fileName != null && fileName.length() > 0) {
							File file = new File(currentDirectory, fileName);
							file.mkdirs();
							history.push(currentDirectory);
							currentDirectory = file;
							reload();
						}
					}
				});
				builder.setNegativeButton(android.R.string.cancel, new android.content.DialogInterface.OnClickListener() {

					@Override
					public final void onClick( DialogInterface dialog, int which ) {
						dialog.cancel();
					}
				});
				AlertDialog dialog = builder.create();
				// Resize the dialog window when the soft keyboard is shown
				dialog.getWindow().setSoftInputMode(32);
				dialog.show();
			}
		});
		selectFolderButton = (Button) viewgroup.findViewById(R.id.select_folder_button);
		selectFolderButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public final void onClick( View view ) {
				// Stores the absolute path, shows it in a toast, then finishes the activity with
				// -1 (RESULT_OK) for the caller.
				if (currentDirectory != null) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putString("pref_saved_images_location", currentDirectory.getAbsolutePath());
					editor.commit();
					AppHelper.showToast(getActivity(), currentDirectory.getAbsolutePath(), true);
					getActivity().setResult(-1);
					getActivity().finish();
				}
			}
		});
		(( FrameLayout ) rootView.findViewById(R.id.below_list_layout)).addView(viewgroup);
		return rootView;
	}

	@Override
	public void onActivityCreated( Bundle bundle ) {
		super.onActivityCreated(bundle);
		// Records that this picker has been opened before loading starts.
		preferences.edit().putBoolean("pref_viewed_change_saved_images_location", true).commit();
		startLoading();
	}

	// Goes back to the previously shown directory; false when there is none
	public final boolean navigateUp() {
		boolean flag;
		if (!history.isEmpty()) {
			currentDirectory = history.pop();
			reload();
			flag = true;
		} else {
			flag = false;
		}
		return flag;
	}

	@Override
	public final void loadData( boolean reset ) {
		File afile[] = null;
		int i1 = 0;
		String s = Environment.getExternalStorageState();
		boolean flag;
		// Browsing works on storage that is mounted or mounted read-only; any other state shows a
		// toast and closes the activity.
		if ("mounted".equals(s) || "mounted_ro".equals(s)) {
			boolean flag1;
			// On first load, start at / if it is readable and lists at least one entry; otherwise
			// fall back to the external storage directory.
			if (currentDirectory == null) {
				currentDirectory = new File("/");
				flag1 = currentDirectory.canRead();
				if (flag1) {
					if (currentDirectory.listFiles() != null) {
						afile = currentDirectory.listFiles();
						if (! (afile.length == 0) ) {
							flag1 = true;
						} else {
							flag1 = false;
						}
					} else {
						flag1 = false;
					}
				}
				if (!flag1) {
					currentDirectory = Environment.getExternalStorageDirectory();
				}
			}
			// Also covers directories reached later, e.g. a popped history entry that is no longer
			// readable closes the picker.
			if (currentDirectory.canRead()) {
				flag = true;
			} else {
				AppHelper.showToast(getActivity(), getString(R.string.unable_to_read_directory), false);
				flag = false;
			}
		} else {
			AppHelper.showToast(getActivity(), getString(R.string.external_storage_unavailable), false);
			flag = false;
		}

		if (!flag) {
			getActivity().finish();
		} else {
			setHeaderTitle(currentDirectory.getAbsolutePath());
			// Selecting and creating folders are disabled at / and in any directory that can't be
			// written.
			if (!currentDirectory.getAbsolutePath().equals("/") && currentDirectory.canWrite()) {
				selectFolderButton.setEnabled(true);
				newFolderButton.setEnabled(true);
			} else {
				selectFolderButton.setEnabled(false);
				newFolderButton.setEnabled(false);
			}
			// The first % in each string is replaced, e.g. in /sdcard/DCIM the button gets DCIM
			// and the path text gets /sdcard/DCIM.
			selectFolderButton.setText(getString(R.string.select_directory).replaceFirst("%", currentDirectory.getName()));
			pathTextView.setText(getString(R.string.current_path).replaceFirst("%", currentDirectory.getAbsolutePath()));
			items.clear();
			afile = currentDirectory.listFiles();
			int i = afile.length;
			while (i1 < i) {
				File file = afile[i1];
				// Only visible, writable subdirectories are listed, matching the rule the select
				// button needs; plain files are skipped.
				if (file.isDirectory() && !file.isHidden() && file.canWrite()) {
					items.add(file);
				}
				i1++;
			}

			// File sorts by path name, which on Android is case-sensitive, so uppercase names come
			// before lowercase ones.
			Collections.sort(items);
			adapter.notifyDataSetChanged();
		}
	}

}
