/*
 * A list row that inflates its own layout into itself and exposes the icon and two text views as
 * public fields for callers to fill, while the nested data class carries the resource ids and
 * package string for one row.
 */
package com.weldanor.libdrwidgetseries.recomended;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.weldanor.libedittextwithclear.R;

public class RecommendedItem extends LinearLayout {

    public ImageView icon;
    public TextView tvName, tvCaption;

    /**
     * The three fields are looked up right after inflating, so they can be set as soon as the
     * constructor returns.
     */
    public RecommendedItem(Context context) {
        super(context);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.recommended_item, this);
        icon = findViewById(R.id.ivIcon);
        tvName = findViewById(R.id.tvNameApp);
        tvCaption = findViewById(R.id.tvCaption);
    }

    public void setTextColor(int color){
        tvName.setTextColor(color);
        tvCaption.setTextColor(color);
    }

    public static class RecommendedItemData{
        public final int iconId;
        public final int titleId;
        public final int captionId;
        public final String packageId;

        public RecommendedItemData(int iconId, int titleId, int captionId, String packageId) {
            this.iconId = iconId;
            this.titleId = titleId;
            this.captionId = captionId;
            this.packageId = packageId;
        }
    }
}
