/*
 * Shows the about/settings screen built on AboutSectionFragment and makes this fragment the click
 * listener of nine buttons. Only bHelp is handled here: it opens a chooser for an email with a
 * preset subject and recipient. Every other id is passed to the parent's onClick. onCreate
 * registers this fragment as onUnknownButtonListener and enables an options menu holding the
 * single empty item.
 */
package com.draralia.drwidget_gabinet_pacjent.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;

import com.weldanor.libdrwidgetseries.fragments.AboutSectionFragment;
import com.draralia.drwidget_gabinet_pacjent.R;

public class SettingsFragment extends AboutSectionFragment {
    @Override
    public void onClick(View v) {
        // Any id other than bHelp, e.g. bRate or bLicense, goes to the default branch and is
        // handled by super.onClick.
        switch (v.getId()) {
            case R.id.bHelp:
                // ACTION_SENDTO with a mailto Uri limits the chooser to apps that handle mailto
                // links. The same address is also passed as the one-element EXTRA_EMAIL array.
                Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", "contact@clinic-app.example", null));
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.mailSubject));

                String[] emails = new String[]{"contact@clinic-app.example"};
                intent.putExtra(Intent.EXTRA_EMAIL, emails);

                String mailer = getString(R.string.sendMailUsing);
                startActivity(Intent.createChooser(intent, mailer));
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This is set in onCreate, before onCreateView attaches this fragment as the listener of
        // the buttons.
        onUnknownButtonListener = this;
        setHasOptionsMenu(true);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.emptymenu, menu);
        // The only item inflated from emptymenu is made visible explicitly.
        menu.findItem(R.id.empty_item).setVisible(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.f_about_drwidget_section, container, false);
        rootView.findViewById(R.id.bDescr).setOnClickListener(this);
        rootView.findViewById(R.id.bHelp).setOnClickListener(this);
        rootView.findViewById(R.id.bDoUpdate).setOnClickListener(this);
        rootView.findViewById(R.id.bInfo).setOnClickListener(this);
        rootView.findViewById(R.id.bLicense).setOnClickListener(this);
        rootView.findViewById(R.id.bExplains).setOnClickListener(this);
        rootView.findViewById(R.id.bAbout).setOnClickListener(this);
        rootView.findViewById(R.id.bRate).setOnClickListener(this);
        rootView.findViewById(R.id.bRecommended).setOnClickListener(this);

        return rootView;
    }
}
