package com.draralia.drwidget_gabinet_pacjent.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the store page of the app to download.
 */
final class OpenMarketClickListener implements View.OnClickListener
{
	
	/** The fragment. */
	private final DownloadAppFragment fragment;
	
	/**
	 * Instantiates a new open market click listener.
	 * 
	 * @param downloadAppFragment
	 *            the download app fragment
	 */
	OpenMarketClickListener( final DownloadAppFragment downloadAppFragment )
	{
		fragment = downloadAppFragment;
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick( final View v )
	{
		// A market URI needs an installed store app. If none is installed, startActivity throws
		// ActivityNotFoundException.
		final Intent intent = new Intent( Intent.ACTION_VIEW,
				Uri.parse( "market://details?id=com.weldanor.mydr" ) );
		// getActivity() is null once the fragment is detached, for example when a click arrives
		// late.
		if ( fragment.getActivity() != null )
		{
			fragment.getActivity().startActivity( intent );
		}
	}
}
