/*
 * Builds a scrolling vertical list that promotes other apps. A shared static table of row data is
 * filled once when the class loads. Each new view turns every entry except the running app's own
 * package into a clickable row under an HTML title. Tapping a row starts an ACTION_VIEW intent for
 * a market details URI of that package. Text starts white and can be recoloured later by walking
 * the children of the content layout.
 */
package com.weldanor.libdrwidgetseries.recomended;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.weldanor.libmeasurementsplotview.AppUtils;
import com.weldanor.utils.TrackingApplication;
import com.weldanor.utils.db.UpdateUtils.Application;
import com.weldanor.libedittextwithclear.R;

import java.util.ArrayList;
import java.util.List;

public class RecommendedListView extends ScrollView {

    public LinearLayout content = null;
    public TextView title;
    /**
     * Public and shared by every instance, so any change to it affects views built afterwards; the
     * order of entries is the display order.
     */
    public static final List<RecommendedItem.RecommendedItemData> recommendedApps = new ArrayList<>();

    static{
        recommendedApps.add(new RecommendedItem.RecommendedItemData(R.drawable.r_drwidget_icon, R.string.drugBaseAppName, R.string.drugBaseRecomm, Application.DRUG_BASE_POLPHARMA.getPackagePath()));
        recommendedApps.add(new RecommendedItem.RecommendedItemData(R.drawable.r_ewus_icon, R.string.ewusAppName, R.string.ewusRecomm, Application.EWUS.getPackagePath()));
        recommendedApps.add(new RecommendedItem.RecommendedItemData(R.drawable.r_interakcje_icon, R.string.interactionAppName, R.string.interactionsRecomm, Application.INTERACT.getPackagePath()));
        recommendedApps.add(new RecommendedItem.RecommendedItemData(R.drawable.r_dawki_icon, R.string.calcMedAppName, R.string.calcMedRecomm, Application.MED_CALC.getPackagePath()));
        recommendedApps.add(new RecommendedItem.RecommendedItemData(R.drawable.r_drwidget_icd10_icon, R.string.icd10AppName, R.string.icd10Recomm, Application.ICD10.getPackagePath()));
        recommendedApps.add(new RecommendedItem.RecommendedItemData(R.drawable.r_nis_icon, R.string.standardAndScalesAppName, R.string.standardAndScallesRecomm, Application.STANDARD_AND_SCALES.getPackagePath()));
        recommendedApps.add(new RecommendedItem.RecommendedItemData(R.drawable.r_icd9_icon, R.string.icd9AppName, R.string.icd9Recomm, Application.ICD9.getPackagePath()));
        recommendedApps.add(new RecommendedItem.RecommendedItemData(R.drawable.r_chpl_icon, R.string.chplAppName, R.string.chplRecomm, Application.CHPL.getPackagePath()));
        recommendedApps.add(new RecommendedItem.RecommendedItemData(R.drawable.r_lep_icon, R.string.lepAppName, R.string.lepRecomm, Application.LEP.getPackagePath()));
        recommendedApps.add(new RecommendedItem.RecommendedItemData(R.drawable.r_pes_icon, R.string.pesAppName, R.string.pesRecomm, Application.PES.getPackagePath()));
    }

    public RecommendedListView(final Context context) {
        super(context);
        TrackingApplication.trackerReport(context, this);
        content = new LinearLayout(getContext());
        // The content layout is the single view added directly to the ScrollView, which can host
        // only one direct child; the title and every row go inside it.
        content.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        content.setOrientation(LinearLayout.VERTICAL);
        addView(content);

        title = new TextView(getContext());
        String strtitle = context.getString(R.string.lookAtOtherDrWidgetApps);
        AppUtils.setTextFormHtml(title, strtitle);
        content.addView(title);
        title.setPadding(15, 15, 15, 15);
        title.setTextColor(Color.WHITE);
        // Used to skip the entry for the running app, so an app does not list itself; with the ten
        // entries added above, a listed app shows nine rows.
        String currentPackage = context.getPackageName();

        for (final RecommendedItem.RecommendedItemData app : recommendedApps) {
            if (currentPackage != null && currentPackage.equals(app.packageId)) {
                continue;
            }
            RecommendedItem item = new RecommendedItem(getContext());
            item.setTextColor(Color.WHITE);
            item.icon.setImageResource(app.iconId);
            item.tvName.setText(context.getString(app.titleId));
            AppUtils.setTextFormHtml(item.tvCaption, context.getString(app.captionId));

            content.addView(item);

            // The listener captures this iteration's final entry, so each row opens its own
            // package; the URI is the market details prefix followed by packageId, and concat
            // needs packageId to be non-null.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=".concat(app.packageId))));
                }
            });

        }
        content.setBackgroundResource(android.R.color.transparent);
        setBackgroundColor(0xff4d7bb2);
        invalidate();
    }

    /**
     * Takes a colour resource id, not a colour value, and resolves it once; the title is a plain
     * TextView that the instanceof test skips, so it is coloured separately before the loop.
     */
    public void setTextColorResource(int color){
        int colorValue = ContextCompat.getColor(getContext(), color);
        title.setTextColor(colorValue);
        for(int i = 0; i < content.getChildCount(); i++){
            View v = content.getChildAt(i);
            if(v instanceof RecommendedItem){
                ((RecommendedItem)v).setTextColor(colorValue);
            }
        }
    }
}
