package com.valdedex.effects_sdk;

import android.app.AlertDialog;

// Closes the progress dialog and reports a failed save
class CropImageClosure9x1 implements Runnable {
	final CropImageClosure9 saveTask;
	
	CropImageClosure9x1( CropImageClosure9 _saveTask) {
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
