/*
 * Fills the activity's llAdvert container with a small advert, and must run on the UI thread
 * because it changes views. Doctor users get the view the activity supplies; other users, or a
 * doctor for whom none is supplied, get a built-in image. If the container exists, it is hidden
 * and emptied first, and it is shown again only on screens of normal size or larger, or in three
 * named apps.
 */
package com.weldanor.utils.user_interface;

import android.content.res.Configuration;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.weldanor.libmeasurementsplotview.AppUtils;
import com.weldanor.utils.db.UpdateUtils;
import com.weldanor.utils.user_interface.fragments.FragmentDialogUtil;
import com.draralia.drwidget_gabinet_pacjent.R;

public final class BaseActivitySmallAdvertRunnable implements Runnable {
	private final BaseActivity activity;

	@Override
	public final void run() {
		View smallAdvert = null;
		if( FragmentDialogUtil.UserDialog.isDoctor( this.activity ) ) {
			smallAdvert = this.activity.getSmallAdvert();
		}
		final LinearLayout llAdvert = this.activity.findViewById( R.id.llAdvert );

		if( llAdvert != null ) {
			llAdvert.setVisibility( View.GONE );
			llAdvert.removeAllViews();

			final int screeCurrentLayout = this.activity.getResources().getConfiguration().screenLayout;
			boolean isTablet = false;
			// Every size class from NORMAL upward passes, so isTablet stays false only for small
			// and undefined screen sizes.
			if( ( screeCurrentLayout & Configuration.SCREENLAYOUT_SIZE_MASK )
					>= Configuration.SCREENLAYOUT_SIZE_NORMAL ) {
				isTablet = true;
			}

			if( isTablet || ( AppUtils.isApp( this.activity, UpdateUtils.Application.CECHA_BOBASA ) )
					|| AppUtils.isApp( this.activity, UpdateUtils.Application.WEZ_DAWKE )
					|| AppUtils.isApp( this.activity, UpdateUtils.Application.SZCZEPIENIA ) ) {

				if( smallAdvert == null ) {
					smallAdvert = new ImageView( this.activity );
					( (ImageView) smallAdvert ).setImageResource( R.drawable.rr );
					( (ImageView) smallAdvert ).setAdjustViewBounds( true );
					( (ImageView) smallAdvert ).setScaleType( ImageView.ScaleType.FIT_CENTER );

					if( this.activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
						// In landscape the container itself is widened to fill its row with weight
						// 1. This cast needs the container's parameters to be LinearLayout ones,
						// and the change is made only when the built-in image is used.
						final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) llAdvert.getLayoutParams();
						params.width = ViewGroup.LayoutParams.MATCH_PARENT;
						params.weight = 1.0f;
					}
				}
				smallAdvert.setLayoutParams( new ViewGroup.LayoutParams( ViewGroup.LayoutParams.MATCH_PARENT,
						ViewGroup.LayoutParams.WRAP_CONTENT ) );
				llAdvert.addView( smallAdvert );
				llAdvert.setVisibility( View.VISIBLE );
			}
		}

	}

	public BaseActivitySmallAdvertRunnable( final BaseActivity activity ) {
		this.activity = activity;
	}

}
