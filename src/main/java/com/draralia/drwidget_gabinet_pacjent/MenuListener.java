/*
 * Keeps the activity that menu item clicks act on; one static instance is shared, and each
 * activity that builds a menu repoints it at itself.
 */
package com.draralia.drwidget_gabinet_pacjent;

import com.weldanor.utils.user_interface.NavigateActivity;
import com.draralia.drwidget_gabinet_pacjent.views.MenuView;

public class MenuListener implements MenuView.OnMenuItemClick {

	public NavigateActivity activity;

	public static MenuListener listener = null;

	public MenuListener(NavigateActivity activity) {
		this.activity = activity;
	}
}
