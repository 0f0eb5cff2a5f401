package com.draralia.drwidget_gabinet_pacjent.fragments;

import android.content.DialogInterface;

import com.draralia.drwidget_gabinet_pacjent.utils.Globals;

/**
 * Logs the user off when the dialog button is clicked.
 */
final class LogOffClickListener implements DialogInterface.OnClickListener
{
	
	/** The globals. */
	private final Globals globals;
	
	/**
	 * Instantiates a new log off click listener.
	 * 
	 * @param globals
	 *            the globals
	 */
	public LogOffClickListener( final Globals globals )
	{
		this.globals = globals;
	}

	/**
	 * @see android.content.DialogInterface.OnClickListener#onClick(android.content.DialogInterface,
	 *      int)
	 */
	@Override
	public void onClick( final DialogInterface dialog, final int which )
	{

		// The button index is ignored, so this listener logs off for whichever dialog button it is
		// attached to.
		LoginFragment.logOff( globals );

	}
}
