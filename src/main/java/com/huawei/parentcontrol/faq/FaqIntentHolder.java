/*
 * FAQ row that opens another screen instead of expanding. Its bind sets the title, a right-arrow
 * background, the expand state, a disabled divider and the arrow visibility, and it keeps the
 * Intent when the item is a FaqIntentItem. When notifyExpandListener is called, it first tells the
 * adapter and then starts that Intent from a weakly held context. It returns early with a log if
 * the intent, the reference or the context is missing.
 */
package com.huawei.parentcontrol.faq;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.lang.ref.WeakReference;

public class FaqIntentHolder extends FaqBaseHolder {

    private Intent intent = null;

    /**
     * A weak reference, so the holder does not keep the context alive by itself. The context can
     * be gone when the row is used, and that case is handled.
     */
    private WeakReference<Context> contextRef = null;

    public FaqIntentHolder(Context context, View itemView) {
        super(itemView);
        if (context != null) {
            this.contextRef = new WeakReference<>(context);
        } else {
            ParentControlLogger.logError("FaqIntentHolder", "get null context in constructor");
        }
    }

    @Override
    protected void bindData(FaqItem item) {
        if (item == null) {
            ParentControlLogger.logWarn("FaqIntentHolder", "bindData get null item");
            return;
        }

        // Title, arrow and expand state are set here directly. The row id and the arrow visibility
        // follow the item, and the divider is forced off.
        this.setTitle(item.getTitleResId());
        this.setArrowBackground(R.drawable.ic_public_arrow_right_gray);
        this.setExtended(item.isExtended());
        // With the divider disabled, it stays hidden whatever the expand state is.
        this.setDividerEnabled(false);
        this.setArrowVisible(item.isArrowVisible());

        if (item instanceof FaqIntentItem) {
            this.intent = ((FaqIntentItem) item).getIntent();
        }
    }

    @Override
    protected void onExpandChanged(boolean isExpand) {
        // do nothing, just implement for parent class
    }

    @Override
    protected void notifyExpandListener() {
        // The adapter is told first, so expand flags are updated even when the launch fails or is
        // skipped.
        super.notifyExpandListener();
        if (intent == null) {
            ParentControlLogger.logError("FaqIntentHolder", "find non start intent");
            return;
        }
        if (contextRef == null) {
            ParentControlLogger.logError("FaqIntentHolder", "context's WeakReference is null");
            return;
        }
        Context context = contextRef.get();
        if (context == null) {
            ParentControlLogger.logError("FaqIntentHolder", "context is null");
            return;
        }

        // Only ActivityNotFoundException is caught. With no matching activity, the row logs a
        // warning and stays on this screen.
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            ParentControlLogger.logWarn("FaqIntentHolder", "get ActivityNotFoundException, please check!");
        }
    }
}
