/*
 * Shows search results as a flat list of apps, each row with icon, name and a restriction check
 * box checked when the app's type is nonzero. Rows are recycled through a ViewHolder stored as the
 * view's tag. Toggling a box sets the app's type, sends two reports when it becomes checked,
 * redraws the list and pushes the change through ManageAppHelper.notifyAppChangeDB and
 * CommonUtils.changeConfig.
 */
package com.huawei.parentcontrol.ui.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.data.AppInfo;
import com.huawei.parentcontrol.helper.ManageAppHelper;
import com.huawei.parentcontrol.utils.CommonUtils;
import com.huawei.parentcontrol.utils.ReporterUtils;

import java.util.List;

/**
 * The adapter of search application
 */
public class SearchAdapter extends BaseAdapter {
    private static String TAG = "SearchAdapter";

    private Context mContext;

    private List<AppInfo> mAppInfoDatas;

    private LayoutInflater mLayoutInflater;

    public SearchAdapter(Context context, List<AppInfo> appInfodatas) {
        mContext = context;
        mAppInfoDatas = appInfodatas;
        // The theme is looked up by name at run time, and the inflater is built on a wrapper
        // carrying it so rows inflate with that theme's styling.
        int themeID = context.getResources().getIdentifier("androidhwext:style/Theme.Emui", null,
                null);
        android.view.ContextThemeWrapper themeContext = new ContextThemeWrapper(context, themeID);
        mLayoutInflater = LayoutInflater.from(themeContext);
    }

    public void setList(List<AppInfo> list) {
        // Only the reference is replaced and nothing is notified, so the caller must call
        // notifyDataSetChanged to show the new list.
        mAppInfoDatas = list;
    }

    @Override
    public int getCount() {
        return mAppInfoDatas.size();
    }

    @Override
    public AppInfo getItem(int position) {
        return mAppInfoDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder viewHoder;
        if (convertView == null) {
            viewHoder = new ViewHolder();
            // Inflating with a null root drops the layout parameters of the row's root element,
            // which is what the lint suppression above covers.
            convertView = mLayoutInflater.inflate(R.layout.app_manage_child_list_for_search,
                    null);
            viewHoder.mImageView = (ImageView) convertView.findViewById(R.id.app_icon);
            viewHoder.mTextView = (TextView) convertView.findViewById(R.id.child_app_name);
            viewHoder.mCheckBox = (CheckBox) convertView.findViewById(R.id.is_restrict);
            viewHoder.divider = convertView.findViewById(R.id.divider);
            convertView.setTag(viewHoder);
        } else {
            viewHoder = (ViewHolder) convertView.getTag();
        }

        if (mAppInfoDatas.get(position) != null) {
            viewHoder.mImageView.setImageDrawable(mAppInfoDatas.get(position).getIcon());
            viewHoder.mTextView.setText(mAppInfoDatas.get(position).getName());

            int type = mAppInfoDatas.get(position).getType();
            // The previous listener is removed before setChecked, because a recycled row still
            // holds the listener of the position it showed earlier and would otherwise change that
            // app.
            viewHoder.mCheckBox.setOnCheckedChangeListener(null);
            viewHoder.mCheckBox.setChecked(type != 0);
            viewHoder.setSwitcher(viewHoder.mCheckBox);

            final ViewHolder holder = viewHoder;

            viewHoder.mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    holder.mCheckBox.setChecked(isChecked);
                    // Reports are sent only when an app becomes restricted; unchecking sends none.
                    if (isChecked) {
                        ReporterUtils.report(mContext, 104,
                                mAppInfoDatas.get(position).getPackageName());
                        ReporterUtils.report(mContext, 400,
                                mAppInfoDatas.get(position).getPackageName());
                    }
                    // position is captured at bind time; rebinding the row replaces this listener,
                    // so it always refers to the app currently shown.
                    mAppInfoDatas.get(position).setType(isChecked ? 1 : 0);
                    notifyDataSetChanged();
                    ManageAppHelper.notifyAppChangeDB(mContext, mAppInfoDatas.get(position), isChecked);
                    CommonUtils.changeConfig(mContext, true);
                }
            });
        }
        // Only the last row hides its divider; a recycled former last row gets it back.
        if (position == getCount() - 1) {
            viewHoder.divider.setVisibility(View.GONE);
        } else {
            viewHoder.divider.setVisibility(View.VISIBLE);
        }
        return convertView;
    }

    private static class ViewHolder {
        public CheckBox mCheckBox;

        public ImageView mImageView;

        public TextView mTextView;

        public View divider;

        public void setSwitcher(CheckBox checkBox) {
            mCheckBox = checkBox;
        }
    }

}
