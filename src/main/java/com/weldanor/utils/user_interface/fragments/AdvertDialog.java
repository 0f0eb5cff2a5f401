/*
 * Shows a supplied advert View in a full-screen, untitled dialog with a close button.
 * displayAdvert dismisses any dialog already under DIALOG_TAG, hands the View to a new instance
 * through a field and shows it. onCreateView then puts the View into llContent, and onDestroyView
 * detaches it again. Closing clears the DISPLAY_ADERT flag in both the activity's intent and the
 * preferences, and show reports the error instead of throwing when the fragment can't be added.
 */
package com.weldanor.utils.user_interface.fragments;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.weldanor.utils.CommonUtils;
import com.weldanor.utils.SentryUtils;
import com.draralia.drwidget_gabinet_pacjent.R;

import java.util.HashMap;

public class AdvertDialog extends DialogFragment {
    /**
     * One shared tag lets displayAdvert find and dismiss the previous dialog.
     */
    public static final String DIALOG_TAG = AdvertDialog.class.getName();

    public LinearLayout llContent = null;
    /**
     * Passed by field, not arguments; when it is null onCreateView adds nothing beyond the close
     * button.
     */
    public View advert = null;

    /**
     * displayAdvert method to display advert dialog
     */
    public static void displayAdvert(FragmentManager manager, View advert) {

        AdvertDialog actualDialog = (AdvertDialog) manager.findFragmentByTag(DIALOG_TAG);
        if(actualDialog != null) {
            actualDialog.dismiss();
        }

        AdvertDialog dialog = new AdvertDialog();
        dialog.advert = advert;
        dialog.show(manager, DIALOG_TAG);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        setRetainInstance(false);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
    	Dialog dialog = new Dialog(requireContext(), getTheme());
		Window dialogWindow = dialog.getWindow();
		assert dialogWindow != null;
        dialogWindow.setBackgroundDrawableResource(R.color.advertDialogBackground);
        // Touches outside the window don't close the dialog.
        dialog.setCanceledOnTouchOutside(false);
    	
        return dialog;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.advert_view, container, false);

        ImageButton imageButton = v.findViewById(R.id.ibClose);
        imageButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(getActivity() != null) {
                    // The flag is cleared in both the intent and the preferences, so code reading
                    // either one sees the advert as closed.
                    getActivity().getIntent().putExtra("DISPLAY_ADERT", false);
                }
                CommonUtils.setPreferencesBooleanValue(getActivity(), "DISPLAY_ADERT", false);
                dismiss();
            }
        });

        if(advert != null) {
            llContent = v.findViewById(R.id.llContent);

            //drwidgetWebView
            if(advert instanceof WebView) {
                // WebViews get a transparent background and wrap-content size; other views keep
                // the addView defaults.
                advert.setBackgroundColor(Color.TRANSPARENT);
                llContent.addView(advert,  RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            } else { //lub inny DR
                llContent.addView(advert);
            }
        }

        return v;
	}
	
	@Override
	public void onDestroyView() {
		if (getDialog() != null && getRetainInstance()) {
			getDialog().setDismissMessage(null);

			if(getActivity() != null) {
				getActivity().getIntent().putExtra("DISPLAY_ADERT", false);
			}
			CommonUtils.setPreferencesBooleanValue(getActivity(), "DISPLAY_ADERT", false);
		}
		
		super.onDestroyView();
		
		//kasowanie wszystkich elementów 
		if(llContent != null) {
			// A View that still has a parent can't be added elsewhere, so removing it lets the
			// same advert View be placed in a later dialog.
			llContent.removeAllViews();
		}
    }
    
    /**
     * Przesłonięta metoda <code>show</code> służąca do pokazania okna dialogowego <code>AdvertDialog</code>.</br>
     * Przechwytuje <code>IllegalStateException</code> zgłaszany przy pokazywaniu fragmentu.
     *
     * @param manager - <code>FragmentManager</code> </br>
     * @param tag - <code>String</code> <i>TAG</i> tworzonego fragmentu
     */
    @Override
    public void show(FragmentManager manager, String tag) {
		// Showing after the activity saved its state throws IllegalStateException; here it is
		// logged and reported with the tag, and the dialog simply isn't shown.
		try {
            super.show(manager, tag);

        } catch (IllegalStateException e) {
        	HashMap<String, String> tags = new HashMap<>();
        	tags.put("tag", tag);
        	SentryUtils.logSentryDefaultError(getActivity(), e, "Reklamy", "Błąd wyświetlania reklamy", tags);

            Log.d("ABSDIALOGFRAG", "Exception", e);
        }
    }
}
