/*
 * Calls resetImageView after dismissing the save task's dialog, then shows an alert on the task's
 * crop activity with one OK button that only closes it.
 */
package com.valdedex.effects_sdk;

import android.app.AlertDialog;

// Closes the progress dialog and reports a failed save
class CropImageSaveErrorRunnable implements Runnable {
	final CropImageSaveTask saveTask;
	
	CropImageSaveErrorRunnable( CropImageSaveTask _saveTask) {
		saveTask = _saveTask;
	}
	
	@Override
	public void run() {
		saveTask.dialog.dismiss();
		saveTask.resetImageView();
		new AlertDialog.Builder(saveTask.cropImage )
		.setTitle(R.string.image_problem_title )
		.setPositiveButton(R.string.ok, null)
		.setMessage(R.string.image_problem)
		.show();
	}
}
