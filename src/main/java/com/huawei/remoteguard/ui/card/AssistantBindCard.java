/*
 * Shows a tip on a home-screen card listing bound devices, but only when the usage card neither
 * shows its own tip nor reports missing usage days. The constructor inflates the layout and keeps
 * the tip view. updateBindInfo decides the tip's visibility from the usage card's state and its
 * bind list, and reports each decision to the BindStateListener: true means the tip is shown,
 * false means it is hidden. updateBindInfo relies on the constructor having inflated the tip view.
 */
package com.huawei.remoteguard.ui.card;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.common.CollectionUtils;

import app.usage.chart.ChartDrawUtils;

import java.util.List;

/**
 * 首页管理设备卡片
 *
 */
public class AssistantBindCard extends BaseCard {
    private static final String TAG = "AssistantBindCard";

    private View cardView;

    private Context context = null;

    private TextView tipView;

    private BindStateListener listener;

    /**
     * If context is null, nothing is inflated and getView returns null.
     */
    public AssistantBindCard(Context context, BindStateListener listener) {
        if (context == null) {
            ParentControlLogger.logWarn(TAG, "AssistantBindCard -> null para");
            return;
        }
        this.context = context;
        this.listener = listener;
        LayoutInflater inflater = LayoutInflater.from(context);
        if (inflater == null) {
            return;
        }
        // Inflated with a null parent, so the caller must attach the returned view itself.
        cardView = inflater.inflate(R.layout.assistant_bind_card_layout, null);
        tipView = cardView.findViewById(R.id.abnormal_tips);
    }

    @Override
    public View getView() {
        return cardView;
    }

    /**
     * 设置管理助手相关卡片
     *
     * @param userId 用户id
     * @param usageStatCard 应用使用卡片
     * 若应用使用卡片展示提示信息或更新失败，隐藏绑定设备提示
     * 否则在绑定设备列表不为空时展示绑定设备提示
     */
    public void updateBindInfo(String userId, UsageStatCard usageStatCard) {
        // Returning here leaves the tip's visibility unchanged and does not call the listener.
        if (TextUtils.isEmpty(userId) || usageStatCard == null) {
            ParentControlLogger.logWarn(TAG, "updateAssistantBindCard -> null para");
            return;
        }
        // The usage card's own state takes priority: any nonzero count of missing days, for
        // example 1, hides the tip even when devices are bound.
        if (usageStatCard.isVisible() || usageStatCard.getMissingUsageDays() != 0) {
            ParentControlLogger.logInfo(TAG,
                "updateAssistantBindCard -> usageStatCard show tip info or update usageStatCard "
                    + "failure");
            if (listener != null) {
                listener.onBindStateChanged(false);
            }
            tipView.setVisibility(View.GONE);
            return;
        }
        // An empty list hides the tip. Otherwise the tip text is built from the list and shown.
        List<String> bindDeviceList = usageStatCard.getBindDeviceList(userId);
        if (CollectionUtils.isEmpty(bindDeviceList)) {
            ParentControlLogger.logInfo(TAG, "updateAssistantBindCard -> empty bindDeviceList");
            if (listener != null) {
                listener.onBindStateChanged(false);
            }
            tipView.setVisibility(View.GONE);
        } else {
            ParentControlLogger.logInfo(TAG,
                "updateAssistantBindCard -> bindDeviceList not null, need show assistantBindCard");
            String infoString = ChartDrawUtils.getBindDeviceString(bindDeviceList);
            tipView.setText(infoString);
            tipView.setVisibility(View.VISIBLE);
            // Here the listener is told after the tip becomes visible. In the hide paths it is
            // told before the tip is hidden.
            if (listener != null) {
                listener.onBindStateChanged(true);
            }
        }
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * Receives whether the bind tip is now shown. The listener may be null, and updates still
     * change the tip in that case.
     */
    public interface BindStateListener {
        /**
         * 卡片展示或消失
         *
         * @param isShowing 展示状态
         */
        void onBindStateChanged(boolean isShowing);
    }
}
