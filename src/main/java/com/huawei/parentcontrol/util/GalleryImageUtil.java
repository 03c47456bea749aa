package com.huawei.parentcontrol.util;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.Toast;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.helper.AppTimeProviderHelper;
import com.huawei.parentcontrol.helper.AppUsageCheckHelper;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.image.PictureUtils;

import java.util.Date;

/**
 * The gallery side of PictureUtils, as SelectImageActivity calls it. The picked picture goes to
 * the same files SetBackgroundTextActivity uses, so both screens and the backup see one image.
 */
public class GalleryImageUtil extends PictureUtils {
    /**
     * 0: the gallery may run; 1: its time is up, a 5 minute delay can be asked; 2: it is forbidden.
     */
    public static int getGalleryRestrictReason(Activity activity) {
        String pkg = getGalleryPackage();
        if (AppTimeProviderHelper.isAppForbidUse(activity, pkg)) {
            return 2;
        }
        return AppUsageCheckHelper.isAppAllowed(activity, pkg) ? 0 : 1;
    }

    /**
     * True once the gallery delay has been granted today (see PictureUtils.saveGalleryDelayDate).
     */
    public static boolean isGalleryAllowed(Activity activity) {
        String day = SharedPreferencesUtils.getStringValue(activity, "gallery delay");
        return !TextUtils.isEmpty(day) && day.equals(formatDate(new Date().getTime()));
    }

    public static void showRestrictedTip(Activity activity, String galleryName, int reason) {
        int resId = reason == 2 ? R.string.new_app_forbid_intercept_msg : R.string.content_timeout_one_app_1;
        Toast.makeText(activity, activity.getString(resId, galleryName), Toast.LENGTH_SHORT).show();
    }

    public static void setImageResource(ImageView imageView, int imageId, Context context) {
        if (imageView != null && imageView.getContext() instanceof Activity) {
            setResToImageView(imageView, imageId, (Activity) imageView.getContext());
        } else if (imageView != null) {
            imageView.setImageResource(imageId);
        }
    }
}
