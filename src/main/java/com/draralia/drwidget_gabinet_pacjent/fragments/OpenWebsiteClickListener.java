package com.draralia.drwidget_gabinet_pacjent.fragments;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens the website in a browser.
 */
final class OpenWebsiteClickListener implements View.OnClickListener
{
	
	/** The fragment. */
	private final LoginFragment fragment;
	
	/**
	 * Instantiates a new open website click listener.
	 * 
	 * @param loginFragment
	 *            the login fragment
	 */
	OpenWebsiteClickListener( final LoginFragment loginFragment )
	{
		fragment = loginFragment;
	}

	/**
	 * @see android.view.View.OnClickListener#onClick(android.view.View)
	 */
	@Override
	public void onClick( final View v )
	{
		// Fragment.startActivity throws IllegalStateException when the fragment is not attached.
		// It also throws if no app handles the URL.
		fragment.startActivity( new Intent( Intent.ACTION_VIEW,
				Uri.parse( "http://clinic-app.example" ) ) );
	}
}
