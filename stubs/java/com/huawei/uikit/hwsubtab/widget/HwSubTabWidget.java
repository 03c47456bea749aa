// Stand-in for the vendor's HwSubTabWidget (not available from any registry): a row of text tabs, the
// selected one underlined, that reports selection to each tab's listener.
package com.huawei.uikit.hwsubtab.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class HwSubTabWidget extends LinearLayout {
    private final List<HwSubTab> tabs = new ArrayList<>();
    private final Paint indicator = new Paint();
    private HwSubTab selected;

    public HwSubTabWidget(Context context) {
        this(context, null);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwSubTabWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(HORIZONTAL);
        setWillNotDraw(false);
        TypedValue accent = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.colorAccent, accent, true);
        indicator.setColor(accent.type >= TypedValue.TYPE_FIRST_COLOR_INT ? accent.data : 0xFF007DFF);
        setMinimumHeight((int) (48 * getResources().getDisplayMetrics().density));
    }

    public HwSubTab newSubTab(CharSequence text, HwSubTabListener listener, Object tag) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        return new HwSubTab(view, listener, tag);
    }

    public void addSubTab(HwSubTab tab, boolean setSelected) {
        tab.setPosition(tabs.size());
        tabs.add(tab);
        tab.view.setOnClickListener(v -> selectSubTab(tab));
        addView(tab.view, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1f));
        if (setSelected) {
            selectSubTab(tab);
        }
    }

    public void removeAllSubTabs() {
        tabs.clear();
        selected = null;
        removeAllViews();
    }

    private HwSubTab getSubTabAt(int position) {
        return position >= 0 && position < tabs.size() ? tabs.get(position) : null;
    }

    public void setSubTabSelected(int position) {
        HwSubTab tab = getSubTabAt(position);
        if (tab != null && tab != selected) {
            selectSubTab(tab);
        }
    }

    public void selectSubTab(HwSubTab tab) {
        HwSubTab old = selected;
        selected = tab;
        for (HwSubTab each : tabs) {
            each.view.setSelected(each == tab);
            each.view.setAlpha(each == tab ? 1f : 0.6f);
        }
        invalidate();
        if (old == tab) {
            if (tab.listener != null) {
                tab.listener.onSubTabReselected(tab, null);
            }
            return;
        }
        if (old != null && old.listener != null) {
            old.listener.onSubTabUnselected(old, null);
        }
        if (tab.listener != null) {
            tab.listener.onSubTabSelected(tab, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected != null) {
            float height = 2 * getResources().getDisplayMetrics().density;
            canvas.drawRect(selected.view.getLeft(), getHeight() - height, selected.view.getRight(), getHeight(), indicator);
        }
    }
}
