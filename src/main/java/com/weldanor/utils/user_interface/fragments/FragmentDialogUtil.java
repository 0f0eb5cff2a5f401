/*
 * Defines retained dialog fragments and static helpers that build and show Android alert dialogs.
 * UserDialog asks one yes/no question, stores "1" or "2" under "userType" in the default shared
 * preferences, and isDoctor reads that key back. All three fragments are retained and not
 * cancelable, and they clear the dialog's dismiss message in onDestroyView so that tearing down
 * the dialog during activity recreation does not reach the fragment's onDismiss. createAlertDialog
 * fills a builder that ConvertedDialog turns into a dialog later, while the show helpers create
 * and show plain AlertDialogs at once, some from custom layouts.
 */
package com.weldanor.utils.user_interface.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.weldanor.utils.TrackingApplication;
import com.draralia.drwidget_gabinet_pacjent.R;

public abstract class FragmentDialogUtil {
	public static class UserDialog extends DialogFragment {
		
		public final static String TAG = UserDialog.class.getName();
		public AlertDialog.Builder builder;

		/**
		 * Returns true only when the stored "userType" is "1", the value the positive button
		 * writes. A missing key reads as the empty string, so a user who never answered counts as
		 * false.
		 */
		public static boolean isDoctor(Context context) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(context);
			return sharedPref.getString("userType", "").equals("1");
		}

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// With no title and setCancelable(false), back presses and outside touches cannot
			// close the question, so only the two buttons end it.
			setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			setRetainInstance(true);
			setCancelable(false);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// The builder is kept in a field until the view is destroyed, so a retained instance
			// builds it again with the recreated activity. Its button listeners call back into this
			// fragment.
			if (null == builder) {
				FragmentActivity activity = getActivity();

				builder = new AlertDialog.Builder(activity);
				builder.setIcon(R.drawable.ic_launcher);
				builder.setTitle(R.string.userQuestionTitle);
				builder.setMessage(R.string.userQuestion);
				// The neutral button is the "no" answer and stores "2". Both buttons then cancel
				// the dialog, which dismisses it and leads to onDismiss below.
				builder.setNeutralButton(R.string.no, (dialog, which) -> {
                    setUserType("2");
                    getDialog().cancel();
                });
				builder.setPositiveButton(R.string.yes, (dialog, which) -> {
                    setUserType("1");
                    getDialog().cancel();
                });
			}
			return builder.create();
		}

		@Override
		public void onDestroyView() {
			if (getDialog() != null && getRetainInstance())
				getDialog().setDismissMessage(null);
			builder = null;
			super.onDestroyView();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			// The dismissal is passed to the host activity only when it implements
			// OnDismissListener. If the fragment is already detached, getActivity is null, the
			// instanceof test fails and nothing is forwarded.
			super.onDismiss(dialog);
			final Activity activity = getActivity();
			if (activity instanceof DialogInterface.OnDismissListener)
				((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
		}

		/**
		 * Stores the value under "userType" and sends a tracker event only for "1" or "2". Any
		 * other string is stored without an event.
		 */
		public final void setUserType(String userType) {
			SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
			SharedPreferences.Editor editor = sharedPref.edit();
			editor.putString("userType", userType);

			if (userType.equals("1"))
				TrackingApplication.trackerEvent("Alert", "UserType_Question", "USER_TYPE_0");
			else if (userType.equals("2"))
				TrackingApplication.trackerEvent("Alert", "UserType_Question", "USER_TYPE_1");

			// apply updates the in-memory preferences at once and writes to disk in the
			// background, so a following isDoctor call already sees the new value.
			editor.apply();
		}

	}

	/**
	 * Progress dialog shown while data is downloaded and unzipped.
	 */
	public static class ProgressDialogFragment extends DialogFragment {

		public ProgressDialog progress = null;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setStyle(DialogFragment.STYLE_NO_TITLE, 0);
			setRetainInstance(true);
			setCancelable(false);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			FragmentActivity activity = getActivity();
			// Unlike the builder-based fragments, this one builds a new ProgressDialog on every
			// call. The bar position is restored from the "PROGRESS" key when a saved state
			// exists.
			progress = new ProgressDialog(activity);
			progress.setTitle(getString(R.string.app_name));
			progress.setIcon(R.drawable.ic_launcher);
			progress.setMessage(getString(R.string.downloadingAndUnzippingData));
			progress.setCancelable(false);
			progress.setCanceledOnTouchOutside(false);
			// The horizontal style shows a numeric bar with a default maximum of 100. For example,
			// setProgress(40) shows the bar at 40 of 100.
			progress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			if (null != savedInstanceState)
				progress.setProgress(savedInstanceState.getInt("PROGRESS"));
			return progress;
		}

		@Override
		public void onDestroyView() {
			if (getDialog() != null && getRetainInstance())
				getDialog().setDismissMessage(null);
			super.onDestroyView();
		}

		@Override
		public void onDismiss(DialogInterface dialog) {
			super.onDismiss(dialog);
			final Activity activity = getActivity();
			if (activity instanceof DialogInterface.OnDismissListener)
				((DialogInterface.OnDismissListener) activity).onDismiss(dialog);
		}

		@Override
		public void onSaveInstanceState(Bundle outstate) {
			super.onSaveInstanceState(outstate);
			// Saves the current bar position under the key that onCreateDialog reads when the
			// dialog is created again.
			outstate.putInt("PROGRESS", progress.getProgress());
		}
	}

	/**
	 * Retained AlertDialog fragment; clears the dismiss message using setDismissMessage(null) when the view is destroyed.
	 */
	public static class ConvertedDialog extends DialogFragment {

		public AlertDialog.Builder builder;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// No setStyle call here, so the title set on the builder by createAlertDialog stays
			// visible.
			setCancelable(false);
			setRetainInstance(true);
		}

		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// When createAlertDialog did not supply a builder, an empty one bound to the current
			// activity is used.
			if (null == builder)
				builder = new AlertDialog.Builder(getActivity());
			return builder.create();
		}

		@Override
		public void onDestroyView() {
			if (getDialog() != null && getRetainInstance())
				getDialog().setDismissMessage(null);
			super.onDestroyView();
		}

	}

	/**
	 * Builds a ConvertedDialog; the caller shows it. A button with null text is not shown, and a
	 * button with a null listener just closes the dialog.
	 */
	public static ConvertedDialog createAlertDialog(Context context, CharSequence message, String positiveButton, String negativeButton,
													String neutralButton, DialogInterface.OnClickListener positiveListener,
													DialogInterface.OnClickListener negativeListener, String title,
													DialogInterface.OnClickListener neutralListener, Drawable icon) {
		// The builder keeps the context passed here, not the activity the fragment is later
		// attached to. The caller must show the returned fragment for the dialog to appear.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title).setMessage(message).setIcon(icon)
				.setPositiveButton(positiveButton, positiveListener)
				.setNegativeButton(negativeButton, negativeListener)
				.setNeutralButton(neutralButton, neutralListener);
		ConvertedDialog dialog = new ConvertedDialog();
		dialog.builder = builder;
		return dialog;
	}
	
	public static void showOneAnswerInfoDialogWithTitle(Context context, String appName, CharSequence message, DialogInterface.OnClickListener listener, int gravity) {
		// Wrapping the context applies the PermissionsDialogTheme style to the dialog and to the
		// OK label lookup.
		context = new ContextThemeWrapper(context, R.style.PermissionsDialogTheme);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setMessage(message).setTitle(appName).setIcon(R.drawable.ic_launcher).setPositiveButton(context.getString(R.string.ok), listener).create();
		// The message view exists only after show() builds the dialog's content, so the gravity,
		// for example Gravity.CENTER, is applied after showing.
		TextView messageView = builder.show().findViewById(android.R.id.message);
		if (messageView != null)
			messageView.setGravity(gravity);
	}
	
	public static void showOneAnswerInfoDialogWithTitleAndBackground(Activity activity, String screenTitle, int titleTextViewId, CharSequence message,
																	 int messageTextViewId, String button, int buttonId, boolean dismissDialog, boolean shouldSetTransparentBackground,
																	 int dialogLayoutId, boolean shouldApplyCustomTheme) {
		AlertDialog.Builder builder;
		// Without the custom theme, the dialog uses the activity's own theme.
		if (shouldApplyCustomTheme) {
			Context context = new ContextThemeWrapper(activity, R.style.CustomDialog);
			builder = new AlertDialog.Builder(context);
		} else {
			builder = new AlertDialog.Builder(activity);
		}
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogLayout = inflater.inflate(dialogLayoutId, null);
		builder.setView(dialogLayout);
		TextView textView = dialogLayout.findViewById(titleTextViewId);
		textView.setText(screenTitle);
		// An empty title hides its view entirely, so the layout does not leave a blank line.
		if (screenTitle.isEmpty()) {
			textView.setVisibility(View.GONE);
		}

		((TextView)dialogLayout.findViewById(messageTextViewId)).setText(message);
		Button btn = dialogLayout.findViewById(buttonId);
		// The button is optional. If the layout lacks it, neither the text nor the dismiss handler
		// is set.
		if (btn != null) {
			btn.setText(button);
		}

		// The dialog is created before the click handler because the lambda must capture it to
		// dismiss it. When dismissDialog is false, the button closes nothing.
		AlertDialog dialog = builder.create();

		if (btn != null && dismissDialog) {
			btn.setOnClickListener(view -> {
				dialog.dismiss();
			});
		}

		dialog.show();

		// The transparent background replaces the window's default frame, so only the inflated
		// layout is drawn.
		if (shouldSetTransparentBackground) {
			Window window = dialog.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		}

	}

	/**
	 * Unlike the one-answer helper, this one requires every id to resolve to a view and never
	 * applies a custom theme.
	 */
	public static void showTwoAnswerInfoDialogWithTitleAndBackground(Activity activity, String screenTitle, int titleTextViewId, CharSequence message,
																	 int messageTextViewId, String button1, int button1Id, View.OnClickListener button1ClickListener, String button2,
																	 int button2Id, View.OnClickListener button2ClickListener, boolean shouldSetTransparentBackground, int dialogLayoutId, boolean dismissOnClickListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		LayoutInflater inflater = activity.getLayoutInflater();
		View dialogLayout = inflater.inflate(dialogLayoutId, null);
		builder.setView(dialogLayout);
		((TextView)dialogLayout.findViewById(titleTextViewId)).setText(screenTitle);
		((TextView)dialogLayout.findViewById(messageTextViewId)).setText(message);
		Button firstButton = dialogLayout.findViewById(button1Id);
		firstButton.setText(button1);
		Button secondButton = dialogLayout.findViewById(button2Id);
		secondButton.setText(button2);
		AlertDialog dialog = builder.create();

		// When dismissOnClickListener is true, each button runs its listener, if any, and then
		// closes the dialog. Otherwise the listener is attached directly, so the dialog stays open
		// and a null listener leaves the button without a click handler.
		if (dismissOnClickListener) {
			firstButton.setOnClickListener(view -> {
				if (button1ClickListener != null) {
					button1ClickListener.onClick(view);
				}
				dialog.dismiss();
			});
		} else {
			firstButton.setOnClickListener(button1ClickListener);
		}

		if (dismissOnClickListener) {
			secondButton.setOnClickListener(view -> {
				if (button2ClickListener != null) {
					button2ClickListener.onClick(view);
				}
				dialog.dismiss();
			});
		} else {
			secondButton.setOnClickListener(button2ClickListener);
		}

		dialog.show();

		if (shouldSetTransparentBackground) {
			Window window = dialog.getWindow();
			if (window != null) {
				window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
			}
		}
	}
	
}
