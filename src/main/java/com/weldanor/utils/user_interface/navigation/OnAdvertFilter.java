package com.weldanor.utils.user_interface.navigation;

/**
 * Marks the activity that refreshes the small advert for a fragment (BaseFragment.onAdvertFilter).
 */
public interface OnAdvertFilter {
}
