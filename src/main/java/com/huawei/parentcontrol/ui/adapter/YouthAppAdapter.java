/*
 * Fills one row per AppPackage entry, mapping each package enum to a fixed name and summary
 * string, and passes row taps to an optional listener along with the app and its position. The
 * base adapter supplies the holders and the layout, and convert fills one row at a time.
 */
package com.huawei.parentcontrol.ui.adapter;

import android.content.Context;
import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.callback.ItemClickListener;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.enums.AppPackage;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.view.decoration.BaseRecyclerAdapter;
import com.huawei.parentcontrol.view.decoration.BaseViewHolder;

import java.util.List;

/**
 * 青少年模式允许使用的APP列表适配器
 */
public class YouthAppAdapter extends BaseRecyclerAdapter<AppPackage> {
    private static final String TAG = "q";

    private ItemClickListener<AppPackage> itemClickListener;

    public YouthAppAdapter(Context context, int layoutId, List<AppPackage> data) {
        super(context, layoutId, data);
    }

    @Override
    public void convert(BaseViewHolder viewHolder, final AppPackage appPackage, final int position) {
        if (viewHolder == null) {
            ParentControlLogger.error(TAG, "viewHolder is null.");
            return;
        }

        // The item divider is shown on every row except position 0, so the list does not begin
        // with a divider.
        viewHolder.setVisible(R.id.youth_item_divider, position != 0);

        // The "older" dividers are applied to every row before its text is set.
        CommonUtils.showOlderDividers(viewHolder.itemView);
        // Each known package gets a fixed pair of string resources, and READER and HUAWEI_READER
        // share the same summary. An unmatched package is only logged, and its row keeps whatever
        // text the recycled holder already had.
        switch (appPackage) {
            case MUSIC: {
                viewHolder.setTextFromRes(R.id.app_name, R.string.youth_app_name_music);
                viewHolder.setTextFromRes(R.id.app_summary, R.string.youth_app_summary_music);
                break;
            }
            case READER: {
                viewHolder.setTextFromRes(R.id.app_name, R.string.youth_app_name_reader_cooperation);
                viewHolder.setTextFromRes(R.id.app_summary, R.string.youth_app_summary_reader);
                break;
            }
            case APPMARKET: {
                viewHolder.setTextFromRes(R.id.app_name, R.string.youth_app_name_appmarket);
                viewHolder.setTextFromRes(R.id.app_summary, R.string.content_restrict_install_summary);
                break;
            }
            case GAMEBOX: {
                viewHolder.setTextFromRes(R.id.app_name, R.string.youth_app_name_gamebox);
                viewHolder.setTextFromRes(R.id.app_summary, R.string.youth_app_summary_gamegox_permission);
                break;
            }
            case HUAWEI_READER: {
                viewHolder.setTextFromRes(R.id.app_name, R.string.youth_app_name_reader);
                viewHolder.setTextFromRes(R.id.app_summary, R.string.youth_app_summary_reader);
                break;
            }
            case BROWSER: {
                viewHolder.setTextFromRes(R.id.app_name, R.string.content_restrict_browser_title);
                viewHolder.setTextFromRes(R.id.app_summary, R.string.youth_app_summary_browser);
                break;
            }
            case MOVIE: {
                viewHolder.setTextFromRes(R.id.app_name, R.string.hw_movie);
                viewHolder.setTextFromRes(R.id.app_summary, R.string.youth_app_summary_movie);
                break;
            }
            case PETAL_LITE_GAMES: {
                viewHolder.setTextFromRes(R.id.app_name, R.string.youth_app_name_petal_lite_games);
                viewHolder.setTextFromRes(R.id.app_summary, R.string.youth_app_summary_petal_lite_games);
                break;
            }
            default:
                ParentControlLogger.info(TAG, "Youth app name no match case: " + appPackage.getPackageName());
                break;
        }
        // The listener is read at bind time. When none is registered, the row's click listener is
        // set to null. So setOnItemClickListener must be called before rows bind, or the rows must
        // be rebound afterwards.
        viewHolder.setOnItemClickListener(itemClickListener == null ? null : view -> onItemClick(appPackage, position, view));
    }

    public void setOnItemClickListener(ItemClickListener<AppPackage> onItemClickListener) {
        itemClickListener = onItemClickListener;
    }

    /**
     * Reached only through the lambda built in convert, which is created only when
     * itemClickListener was non-null at bind time.
     */
    private void onItemClick(final AppPackage appPackage, final int position, final View view) {
        itemClickListener.onItemClick(view, appPackage, position);
    }
}
