/*
 * Handles a tap on an advert banner. A tap less than three seconds after the previous one is
 * ignored, timed by a value in the app's private preferences. Any other tap sends an analytics
 * event named after the banner's GIF and size flags, and a banner with gid -1 opens its web
 * address. In every case a showing advert dialog is then dismissed, and DISPLAY_ADERT is cleared
 * in both the intent and preferences.
 */
package com.weldanor.utils.user_interface;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;
import android.view.View;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.Utils;
import com.weldanor.utils.db.model.Banner;
import com.weldanor.utils.user_interface.fragments.AdvertDialog;

public final class AdvertClickListener implements View.OnClickListener {

	private final BaseActivity activity;
	private final Banner banner;
	private final boolean bigAdvert;

	@Override
	public final void onClick( final View v ) {
		boolean lockedClick = false;
		final SharedPreferences preferences = activity.getSharedPreferences( activity.getPackageName(), Context.MODE_PRIVATE );
		final long lastAdvertClick = preferences.getLong( "LAST_ADVERT_CLICK", 0 );
		final SharedPreferences.Editor editor = preferences.edit();
		final long currTime = System.currentTimeMillis();
		// The new time is stored before the check, even for a blocked tap, so rapid taps keep
		// extending the lock: a last tap at 10,000 ms and a tap now at 12,500 ms gives 2,500 <
		// 3000 and blocks, and a tap at 14,000 ms is then blocked again, measured against 12,500.
		editor.putLong( "LAST_ADVERT_CLICK", currTime );
		editor.apply();
		if( ( currTime - lastAdvertClick ) < 3000 ) {
			lockedClick = true;
			Log.i( "ADVERT", "Zablokowano zbyt czeste klikniecia w reklamy" );
		}
		if( !lockedClick ) {
			if( ( banner != null ) && ( banner.gid != null ) ) {
				String eventName;
				if( banner.gif ) {
					if( bigAdvert ) {
						eventName = "KlikNaDuzaReklameGif";
					} else {
						eventName = "KlikNaReklameGif";
					}
				} else {
					if( bigAdvert ) {
						eventName = "KlikNaDuzaReklame";
					} else {
						eventName = "KlikNaReklame";
					}
				}
				if( ( banner.gid == -1 ) && ( banner.ourl != null ) && !banner.ourl.isEmpty() ) {
					String uri = banner.ourl;
					TrackingApplication.trackerEvent( eventName, String.format( "URL = %s", uri ), "URL" );
					if( !uri.startsWith( "http://" ) && !uri.startsWith( "https://" ) ) {
						uri = String.format( "http://%s", uri );
					}
					activity.startActivity( new Intent( Intent.ACTION_VIEW, Uri.parse( uri ) ) );
				} else if( ( banner.gid == -1 ) && ( banner.ourl != null ) ) {
					//dummy do nothing
				} else {
					// A gid of -1 with a null address fails both checks above and ends up here,
					// logging GID = -1; any other gid is only logged and nothing is opened.
					TrackingApplication.trackerEvent( eventName, String.format( Utils.PL, "GID = %d", banner.gid ),
							"GID" );
				}
			}
		}
		final AdvertDialog dialog = (AdvertDialog) activity.getSupportFragmentManager().findFragmentByTag(
				AdvertDialog.DIALOG_TAG );
		if( dialog != null ) {
			dialog.dismiss();
			activity.getIntent().putExtra( "DISPLAY_ADERT", false );
			CommonUtils.setPreferencesBooleanValue( activity, "DISPLAY_ADERT", false );
		}
	}

	public AdvertClickListener( final BaseActivity activity, final Banner banner, final boolean bigAdvert ) {
		this.activity = activity;
		this.banner = banner;
		this.bigAdvert = bigAdvert;
	}
}
