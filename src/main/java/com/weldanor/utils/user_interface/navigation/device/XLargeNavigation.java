/*
 * Tablet navigator where content2 and content3 sit inside content_2and3_container beside content.
 * doNavigate chooses the column from the level as LargeNavigation does, while
 * hideInvisibleSections never hides content: level 1 shows the container and content2, level 2
 * also shows content3. contentId records the menu container for getMenuRendererContainerId.
 */
package com.weldanor.utils.user_interface.navigation.device;

import android.view.View;

import androidx.fragment.app.FragmentTransaction;

import com.weldanor.utils.user_interface.BaseActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;

import java.util.ArrayList;
import java.util.List;

public class XLargeNavigation extends AbstractNavigation {

	/**
	 * Set by hideInvisibleSections to content or to the container, so it depends on the last
	 * layout change.
	 */
	public int contentId = R.id.content;

	public XLargeNavigation(BaseActivity context) {
		super(context);
	}

	@Override
	public void doNavigate(BaseFragment target, FragmentTransaction ft, NavigationLevel level) {
		int nextLevel;
		int containerId = R.id.content;

		// A null level is derived from the visible fragment count: three visible fragments give
		// level 2 and the target goes to content3.
		if (level == null) {
			int childs = 0;
			for (BaseFragment child : getFragments()) {
				if (visibleToUser(child))
					childs++;
			}
			nextLevel = childs - 1;
		} else
			nextLevel = level.getLevel();

		// Full-screen levels always go to content regardless of their number.
		boolean fullScreen = level != null ? level.isWithFullScreen() : false;

		if (nextLevel >= 2 && !fullScreen)
			containerId = R.id.content3;
		else if (nextLevel >= 1 && !fullScreen) {
			containerId = R.id.content2;
		}

		// Columns are adjusted before the replacement is queued; navigate calls this again after
		// committing.
		hideInvisibleSections(level);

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

		// The container holds columns two and three; content3 is handled separately below.
		View column2 = context.findViewById(R.id.content2);
		View columns2and3 = context.findViewById(R.id.content_2and3_container);
		contentId = R.id.content;

		// Level 1 or more, not full screen, reveals the container; contentId becomes the container
		// only when content2 exists.
		if (nextLevel >= 1 && !fullScreen) {
			if (columns2and3 != null)
				columns2and3.setVisibility(View.VISIBLE);
			if (column2 != null) {
				column2.setVisibility(View.VISIBLE);
				contentId = R.id.content_2and3_container;
			}
		} else {
			if (column2 != null)
				column2.setVisibility(View.GONE);
			if (columns2and3 != null)
				columns2and3.setVisibility(View.GONE);
		}

		View column3 = context.findViewById(R.id.content3);
		// content3 is shown only from level 2, so at level 1 the container shows content2 alone.
		if (nextLevel >= 2 && column3 != null && !fullScreen) {
			column3.setVisibility(View.VISIBLE);
		} else if (column3 != null) {
			column3.setVisibility(View.GONE);
		}

		context.supportInvalidateOptionsMenu();
	}

	@Override
	public void onBackPressed() {

		// Back press goes to each column's fragment in order, visible or not.
		for (Integer id : new Integer[] { R.id.content, R.id.content2, R.id.content3 }) {
			BaseFragment fragment = (BaseFragment) context.getSupportFragmentManager().findFragmentById(id);
			if (fragment != null)
				fragment.onBackPressed();
		}

	}

}
