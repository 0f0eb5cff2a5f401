/*
 * Three-column tablet navigator over the containers content, content2 and content3. doNavigate
 * picks the column from the level, and hideInvisibleSections shows at most two adjacent columns
 * and stores the leftmost visible one in contentId, which getMenuRendererContainerId returns. With
 * a null level both methods derive the level from how many fragments are visible.
 */
package com.weldanor.utils.user_interface.navigation.device;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import com.weldanor.utils.user_interface.BaseActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;

import java.util.ArrayList;
import java.util.List;

public class LargeNavigation extends AbstractNavigation {

	/**
	 * Written only by hideInvisibleSections, so the menu container reflects the last layout
	 * change.
	 */
	public int contentId = R.id.content;

	public LargeNavigation(BaseActivity context) {
		super(context);
	}

	@Override
	public void doNavigate(BaseFragment target, FragmentTransaction ft, NavigationLevel level) {
		int nextLevel;
		int containerId = R.id.content;

		if (level == null) {
			int childs = 0;
			for (BaseFragment child : getFragments()) {
				if (visibleToUser(child))
					childs++;
			}
			// Example: two visible fragments give level 1, so the target replaces content2.
			nextLevel = childs - 1;
		} else
			nextLevel = level.getLevel();

		boolean fullScreen = level != null ? level.isWithFullScreen() : false;

		// Full-screen levels always use content; otherwise level 2 or more goes to content3, level
		// 1 to content2 and level 0 to content.
		if (nextLevel >= 2 && !fullScreen)
			containerId = R.id.content3;
		else if (nextLevel >= 1 && !fullScreen) {
			containerId = R.id.content2;
		}

		hideInvisibleSections(level);

		// No tag is given; fragments in this layout are found by container id.
		ft.replace(containerId, target, null);
	}

	@Override
	public List<BaseFragment> getFragments() {

		List<BaseFragment> fragments = new ArrayList<>();

		for (Integer id : new Integer[] { R.id.content, R.id.content2, R.id.content3 }) {
			BaseFragment fragment = (BaseFragment) context.getSupportFragmentManager().findFragmentById(id);
			if (fragment != null)
				fragments.add(fragment);
		}

		return fragments;

	}

	@Override
	public int getMenuRendererContainerId() {
		return contentId;
	}

	@Override
	public void hideInvisibleSections(NavigationLevel level) {
		int nextLevel;
		boolean fullScreen;

		if (level == null) {
			int childs = 0;
			for (BaseFragment child : getFragments()) {
				if (visibleToUser(child))
					childs++;
			}
			nextLevel = childs - 1;
			fullScreen = false;
		} else {
			nextLevel = level.getLevel();
			fullScreen = level.isWithFullScreen();
		}

		ViewGroup column1 = context.findViewById(R.id.content);
		ViewGroup column2 = context.findViewById(R.id.content2);
		ViewGroup column3 = context.findViewById(R.id.content3);
		contentId = R.id.content;

		// Level 2 or more hides the first column and shows two and three; contentId moves to
		// content2 only when content3 exists in the layout.
		if (nextLevel >= 2 && !fullScreen) {
			if (column1 != null)
				column1.setVisibility(View.GONE);
			if (column2 != null)
				column2.setVisibility(View.VISIBLE);
			if (column3 != null) {
				column3.setVisibility(View.VISIBLE);
				contentId = R.id.content2;
			}
		} else if (nextLevel >= 1 && !fullScreen) {
			if (column1 != null)
				column1.setVisibility(View.VISIBLE);
			if (column2 != null)
				column2.setVisibility(View.VISIBLE);
			if (column3 != null)
				column3.setVisibility(View.GONE);
		} else {
			if (column1 != null)
				column1.setVisibility(View.VISIBLE);
			if (column2 != null)
				column2.setVisibility(View.GONE);
			if (column3 != null)
				column3.setVisibility(View.GONE);
		}

		// Rebuilds the options menu so it follows the new column arrangement.
		context.supportInvalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {

		// Every column's fragment receives the back press, left to right, whether or not it is
		// visible.
		for (Integer id : new Integer[] { R.id.content, R.id.content2, R.id.content3 }) {
			BaseFragment fragment = (BaseFragment) context.getSupportFragmentManager().findFragmentById(id);
			if (fragment != null)
				fragment.onBackPressed();
		}

	}

}
