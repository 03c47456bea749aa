package com.huawei.parentcontrol.utils.ui;

import android.content.res.Resources;
import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;

/**
 * Utils For Card.
 *
 */
public class CardUtils {

    private static final String TAG = "CardUtils";

    /**
     * position starts from 0 and the number of items is countSize
     *
     * @param listItem    view which need to set background
     * @param countSize   the number of all the items in listview
     * @param position    the index of listItem
     * @param trimSizeRes the trim space between each card
     */
    public static void setCardBackground(View listItem, int countSize, int position, int trimSizeRes) {
        setCardBackgroundStyled(listItem, countSize, position, trimSizeRes, true);
    }

    /**
     * position starts from 0 and the number of items is countSize
     *
     * @param listItem    view which need to set background
     * @param countSize   the number of all the items in listview
     * @param position    the index of listItem
     * @param trimSizeRes the trim space between each card
     * @param bottomNeeded   whether specific bottom background
     */
    public static void setCardBackgroundStyled(
        View listItem, int countSize, int position, int trimSizeRes, boolean bottomNeeded) {
        if (listItem == null) {
            ParentControlLogger.logWarn(TAG, "setBackground get null view");
            return;
        }

        // Position must lie in [0, countSize - 1]. A countSize of 0 or less rejects every
        // position.
        if ((position < 0) || (position > countSize - 1)) {
            ParentControlLogger.logError(TAG, "setBackground get invalid params");
            return;
        }

        int trimSize;
        try {
            trimSize = listItem.getResources().getDimensionPixelSize(trimSizeRes);
        } catch (Resources.NotFoundException e) {
            ParentControlLogger.logError(TAG, "setBackground resource not found:" + trimSizeRes);
            // A missing trim resource falls back to 0, which skips every minimum-height and
            // padding change except for middle items.
            trimSize = 0;
        }

        int minPadding = listItem.getResources().getDimensionPixelSize(R.dimen.padding_s);
        // A lone card gets padding on both sides. For example, trim 8px with padding 4px gives a
        // minimum height of 8 + 4 + 4 = 16px.
        if (countSize == 1) {
            if (trimSize > 0) {
                listItem.setMinimumHeight((trimSize + minPadding) + minPadding);
                listItem.setPadding(listItem.getPaddingStart(), minPadding, listItem.getPaddingEnd(), minPadding);
            }

            listItem.setBackgroundResource(R.drawable.card_style);
        } else {
            if (position == 0) {
                if (trimSize > 0) {
                    listItem.setMinimumHeight(trimSize + minPadding);
                    listItem.setPadding(listItem.getPaddingStart(), minPadding, listItem.getPaddingEnd(), 0);
                }

                listItem.setBackgroundResource(R.drawable.card_style_top);
            } else if (position == countSize - 1 && bottomNeeded) {
                if (trimSize > 0) {
                    listItem.setMinimumHeight(trimSize + minPadding);
                    listItem.setPadding(listItem.getPaddingStart(), 0, listItem.getPaddingEnd(), minPadding);
                }

                listItem.setBackgroundResource(R.drawable.card_style_bottom);
            } else {
                listItem.setBackgroundResource(R.drawable.card_style_middle);
                // Middle items always get zero vertical padding, even when trimSize is 0. This
                // overwrites padding left by an earlier call on the same view.
                listItem.setPadding(listItem.getPaddingStart(), 0, listItem.getPaddingEnd(), 0);
            }
        }
    }
}
