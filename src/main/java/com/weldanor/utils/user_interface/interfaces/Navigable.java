/*
 * Contract for a device-specific navigator: placing fragments by navigation level, returning to a
 * level, listing current fragments, forwarding back presses and naming the menu container.
 */
package com.weldanor.utils.user_interface.interfaces;

import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;

import java.util.List;

public interface Navigable {

	void navigate(BaseFragment target, NavigationLevel level, boolean backable);

	void backToLevel(NavigationLevel level);

	List<BaseFragment> getFragments();

	void onBackPressed();

	int getMenuRendererContainerId();

	void hideInvisibleSections(NavigationLevel level);

}
