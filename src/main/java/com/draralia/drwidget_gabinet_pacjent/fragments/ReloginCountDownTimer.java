/*
 * CountDownTimer that calls LoginFragment.relogin with the given fragment's globals and host
 * activity once the duration elapses; ticks do nothing.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments;

import android.os.CountDownTimer;

import com.weldanor.utils.user_interface.NavigateActivity;

public class ReloginCountDownTimer extends CountDownTimer {

    private final LoginFragment loginFragment;

    public ReloginCountDownTimer(LoginFragment loginFragment, long millisDuration, long countDownInterval) {
        super(millisDuration, countDownInterval); /** set duration of the countdown and interval for calling onTick */
         this.loginFragment = loginFragment;
    }

    @Override
    public void onTick(long millisUntilFinished) {
    }

    @Override
    public void onFinish() {
        // globals is read from the fragment at finish time, not at construction, so whatever
        // Globals it holds then is used.
        LoginFragment.relogin(loginFragment.globals, (NavigateActivity)loginFragment.getActivity());
    }
}
