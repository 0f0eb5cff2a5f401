/*
 * Base navigator that drives the activity's support FragmentManager. navigate pops any back stack
 * entry carrying the target's tag, asks the subclass to place the fragment through doNavigate,
 * records the tag when the move is backable and not to the first level, commits, then updates
 * column visibility. Back stack names come from getBackStackTag as the activity class name, the
 * level and the fragment class, so backToLevel can find the newest entry for a level by its
 * prefix.
 */
package com.weldanor.utils.user_interface.navigation.device;

import android.util.Log;
import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weldanor.utils.Utils;
import com.weldanor.utils.user_interface.BaseActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.weldanor.utils.user_interface.interfaces.Navigable;
import com.draralia.drwidget_gabinet_pacjent.R;

public abstract class AbstractNavigation implements Navigable {

	public static Navigable device;

	public BaseActivity context;
	public String CLASS_NAME;

	public AbstractNavigation(BaseActivity context) {
		this.context = context;
		this.CLASS_NAME = context.getClass().getName();
	}

	@Override
	public void backToLevel(NavigationLevel level) {

		FragmentManager fm = context.getSupportFragmentManager();
		// The latest entry stored for that level is popped, whichever fragment class it holds; the
		// active fragment's own entry when it is at that level.
		String backStackName = getBackStackTag(level, context.getActiveFragment());
		for (int i = fm.getBackStackEntryCount() - 1; backStackName != null && i >= 0; i--) {
			String name = fm.getBackStackEntryAt(i).getName();
			// For a level value L the prefix is the activity class name followed by "_L:", so an
			// entry for any fragment class at that level matches.
			if (name != null && name.startsWith(CLASS_NAME.concat(String.format("_%s:", level.toString())))) {
				backStackName = name;
				break;
			}
		}

		// A null name with the inclusive flag clears the whole back stack, which is what a first
		// or null level does; otherwise the chosen entry and everything above it are popped.
		fm.popBackStack(backStackName, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		if (Utils.isTablet(context))
			hideInvisibleSections(level);

	}

	public String getBackStackTag(NavigationLevel level, BaseFragment fragment) {

		return level == null || level == NavigationLevel.FIRST ? null : CLASS_NAME
				.concat(String.format("_%s:%s", level.toString(), fragment.getClass().getName()));

	}

	@Override
	public void hideInvisibleSections(NavigationLevel level) {
		Log.i(getClass().getName(), "hideInvisibleSections works only with tablets");
	}

	@Override
	public final void navigate(BaseFragment target, NavigationLevel level, boolean backable) {

		Log.i(CLASS_NAME, String.format("Navigate Level %s:%s", level, target.getClass().getCanonicalName()));

		String backStackTag = getBackStackTag(level, target);
		FragmentManager fm = context.getSupportFragmentManager();

		// Popping the same tag first keeps repeated navigation to one fragment class at one level
		// from stacking duplicate entries.
		fm.popBackStack(backStackTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);

		FragmentTransaction ft = fm.beginTransaction();

		doNavigate(target, ft, level);

		if (level != NavigationLevel.FIRST && backable)
			ft.addToBackStack(backStackTag);

		ft.commitAllowingStateLoss();

		hideInvisibleSections(level);
	}

	abstract public void doNavigate(BaseFragment target, FragmentTransaction ft, NavigationLevel level);

	public boolean visibleToUser(BaseFragment f) {
		return f.isAdded() && !f.isHidden() && f.getView() != null && f.getView().getWindowToken() != null
				&& f.getView().getVisibility() == View.VISIBLE && !f.isDetached();
	}

	@Override
	public int getMenuRendererContainerId() {
		return R.id.content;
	}

	@Override
	public void onBackPressed() {

	}

}
