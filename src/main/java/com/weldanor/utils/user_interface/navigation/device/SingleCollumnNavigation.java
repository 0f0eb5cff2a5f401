/*
 * Single-column navigator: every fragment replaces the one in content and is tagged with its
 * level's name, a null level using FIRST's name. getFragments looks those tags up in
 * NavigationLevel declaration order and onBackPressed forwards the press to each fragment found.
 */
package com.weldanor.utils.user_interface.navigation.device;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.weldanor.utils.user_interface.BaseActivity;
import com.weldanor.utils.user_interface.enums.NavigationLevel;
import com.weldanor.utils.user_interface.fragments.BaseFragment;
import com.draralia.drwidget_gabinet_pacjent.R;

import java.util.ArrayList;
import java.util.List;

public class SingleCollumnNavigation extends AbstractNavigation {

	public SingleCollumnNavigation(BaseActivity context) {
		super(context);
	}

	@Override
	public void doNavigate(BaseFragment target, FragmentTransaction ft, NavigationLevel level) {
		if (level != null) {
			ft.replace(R.id.content, target, level.toString());
		} else {
			ft.replace(R.id.content, target, NavigationLevel.FIRST.toString());
		}
	}

	@Override
	public List<BaseFragment> getFragments() {
		List<BaseFragment> list = new ArrayList<>();
		FragmentManager fm = this.context.getSupportFragmentManager();
		NavigationLevel[] levels = NavigationLevel.values();

		// Levels with no fragment under their tag are skipped, so the list can be empty.
		for (int i = 0; i < levels.length; i++) {
			BaseFragment f = (BaseFragment) fm.findFragmentByTag(levels[i].toString());
			if (f != null) {
				list.add(f);
			}
		}
		return list;

	}

	@Override
	public void onBackPressed() {
		for (BaseFragment f : getFragments()) {
			f.onBackPressed();
		}
	}

}
