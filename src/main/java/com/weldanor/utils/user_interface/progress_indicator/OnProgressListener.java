package com.weldanor.utils.user_interface.progress_indicator;

/**
 * Shows and hides the progress indicator around a background task.
 */
public interface OnProgressListener {

	void onStartAction();

	void onFinishAction();

}
