/*
 * Splash screen whose success intent opens DownloadAppActivity; after the base class sets up,
 * onCreate replaces the declared layout with a full-window image stretched over a gradient
 * background.
 */
package com.draralia.drwidget_gabinet_pacjent;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.weldanor.utils.user_interface.AbstractSplashActivity;
import com.draralia.drwidget_gabinet_pacjent.activities.DownloadAppActivity;

public class Splash extends AbstractSplashActivity {

	@Override
	public Intent createOnSuccesIntent() {
		return new Intent(this, DownloadAppActivity.class);
	}

	@Override
	public Integer getContentView() {
		return R.layout.splash;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ImageView image = new ImageView(this);
		image.setImageResource(R.drawable.splash);
		image.setScaleType(ImageView.ScaleType.FIT_XY);
		image.setBackground(ContextCompat.getDrawable(this, R.drawable.background_gradient));
		// Called after super.onCreate, so this image replaces any content view set earlier during
		// that call.
		this.setContentView(image);
	}
}
