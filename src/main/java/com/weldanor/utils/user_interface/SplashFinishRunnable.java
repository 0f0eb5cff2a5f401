/*
 * Ends the splash screen: it starts the activity from createOnSuccesIntent with the close-question
 * and advert flags added, and sets the DISPLAY_ADERT preference that an advert click later clears.
 * It then finishes the splash.
 */
package com.weldanor.utils.user_interface;

import android.content.Intent;

import com.weldanor.utils.CommonUtils;

public final class SplashFinishRunnable implements Runnable {

	private final AbstractSplashActivity activity;

	@Override
	public final void run() {
		final Intent intent = activity.createOnSuccesIntent();
		AbstractSplashActivity
			.putCloseQuestionFlag( intent );
		AbstractSplashActivity
			.putAdvertFlag( intent );

		CommonUtils.setPreferencesBooleanValue( activity, "DISPLAY_ADERT", true );
		activity.startActivity( intent );
		activity.finish();
	}

	public SplashFinishRunnable( final AbstractSplashActivity activity ) {
		this.activity = activity;
	}
}
