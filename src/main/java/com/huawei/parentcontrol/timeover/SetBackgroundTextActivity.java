/*
 * Lets the user preview and edit a timeout screen's background: either a bundled image or a
 * picture picked from the gallery and clipped, with a movable, scalable and rotatable slogan drawn
 * over it. onCreate inflates the layout and calls initViews, which reads the launching intent and
 * shared preferences to restore the image and slogan, then binds a remote control service.
 * Whenever the image changes, colors taken from it tint the title, texts, icons and slogan box.
 * Navigation, back and the exit button all go through handleExit, while confirm goes straight to
 * saving; saving writes preferences and returns a result intent carrying whether the change was
 * kept.
 */
package com.huawei.parentcontrol.timeover;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.huawei.parentcontrol.IControl;
import com.huawei.parentcontrol.ControlCallback;
import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.NotchUtils;
import com.huawei.parentcontrol.utils.common.CommonUtils;
import com.huawei.parentcontrol.utils.common.StringUtils;
import com.huawei.parentcontrol.utils.image.PictureUtils;
import com.huawei.parentcontrol.utils.intent.SafeIntent;
import com.huawei.parentcontrol.utils.intent.SafeResource;
import com.huawei.parentcontrol.utils.SharedPreferencesUtils;
import com.huawei.parentcontrol.utils.report.ReporterUtils;
import com.huawei.parentcontrol.view.TextRectView;

import huawei.android.hwcolorpicker.HwColorPicker;
import huawei.android.widget.HwToolbar;

import java.util.List;
import java.util.Map;

public class SetBackgroundTextActivity extends Activity {
    private static final String TAG = "SetBackgroundTextActivity";

    /**
     * Set to true only in refreshImageView once a clipped gallery picture arrives; together with
     * the slogan view's changed flag it decides whether exiting asks to save.
     */
    private boolean hasNewImage = false;

    /**
     * Bundled background resource id; initImageView reads it from the intent and validates it with
     * checkImageResId, and saveAndFinish persists it when the image is not from the gallery.
     */
    private int imageResId = 0;

    private ImageView switchImageView;

    private ImageView closeImageView;

    private ImageView confirmImageView;

    private TextView contentView;

    private TextView titleView;

    private TextRectView sloganView;

    private HwToolbar toolbar;

    private AlertDialog exitDialog;

    /**
     * True when the current background is a gallery picture; it starts from the saved preference,
     * refreshImageView sets it to true, and it picks what saveAndFinish persists and the imageType
     * that gets reported.
     */
    private boolean isFromGallery;

    /**
     * System font scale captured in onCreate, so it can be put back after the layout is inflated
     * at a capped scale.
     */
    private float fontScale;

    private ControlCallback.ControlCallbackStub callback;

    /**
     * Proxy to the bound service; it is null until onServiceConnected and again after a
     * disconnect, which is why delayTimeout checks it first.
     */
    private IControl controlService;

    private ServiceConnection serviceConnection;

    private LinearLayoutManager layoutManager;

    private String slogan;

    /**
     * Read by onRequestPermissionsResult and cleared by openGallery once a delay has been
     * requested.
     */
    private boolean shouldDelay = false;

    /**
     * The slogan placement fields below are copied from the slogan view in saveSlogan just before
     * they are written to preferences.
     */
    private PointF centerPoint = new PointF();

    private float rotateAngle = 0f;

    private float scale = 1f;

    public SetBackgroundTextActivity() {
        // Built once in the constructor, so the same connection object reaches both bindService
        // and unbindService, which Android requires for unbinding to match.
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName className, IBinder service) {
                controlService = IControl.Stub.asInterface(service);
            }

            @Override
            public void onServiceDisconnected(ComponentName className) {
                ParentControlLogger.info(TAG, "onServiceDisconnected.");
                controlService = null;
            }
        };

        // Passed to the service by delayTimeout; on success it stores the gallery delay date
        // through the application context, because the remote call may complete after this
        // activity is gone.
        callback = new ControlCallback.ControlCallbackStub() {
            @Override
            public void onFailure() throws RemoteException {
                ParentControlLogger.error(TAG, "mCallback onError -> failed.");
            }

            @Override
            public void onSuccess() throws RemoteException {
                ParentControlLogger.debug(TAG, "mCallback -> onSuccess");
                PictureUtils.saveGalleryDelayDate(SetBackgroundTextActivity.this.getApplicationContext());
            }
        };
    }

    /**
     * color1 tints the title, content text and back arrow; color2 becomes the slogan box color;
     * color3 tints the close and confirm icons. The content text is additionally shown at half
     * opacity.
     */
    private void applyColors(int color1, int color2, int color3) {
        titleView.setTextColor(color1);
        contentView.setTextColor(color1);
        contentView.setAlpha(0.5f);
        Drawable navigationIcon = getBaseContext().getDrawable(R.drawable.ic_public_back);
        navigationIcon.setColorFilter(color1, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(navigationIcon);
        setEditTextBackground(color2);
        Drawable drawable = getBaseContext().getDrawable(R.drawable.ic_close);
        drawable.setTint(color3);
        closeImageView.setImageDrawable(drawable);
        Drawable drawable2 = getBaseContext().getDrawable(R.drawable.ic_confirm);
        drawable2.setTint(color3);
        confirmImageView.setImageDrawable(drawable2);
    }

    /**
     * Theme colors for a bundled image come back as a list; anything other than exactly three
     * entries is logged and the current colors stay unchanged.
     */
    private void applyColorsFromResource(Context context, int resId) {
        List<Integer> colorList = PictureUtils.getThemeColors(context, resId);
        if (colorList.size() != 3) {
            ParentControlLogger.error(TAG, "setTextColor -> get invalid colorList");
        } else {
            applyColors(colorList.get(0), colorList.get(1), colorList.get(2));
        }
    }

    /**
     * Samples the bitmap inside the rectangles from getSampleRects; the picked colors, keyed 0 to
     * 2, feed applyColorsFromPicker.
     */
    private void applyColorsFromBitmap(Bitmap bitmap) {
        applyColorsFromPicker(PictureUtils.pickColorsFromRects(bitmap, PictureUtils.getSampleRects()));
    }

    /**
     * A map that PictureUtils.isIncomplete rejects is logged and skipped; otherwise the widget
     * colors under keys 0, 1 and 2 become color1, color2 and color3 of applyColors.
     */
    private void applyColorsFromPicker(Map<Integer, HwColorPicker.PickedColor> colorPicker) {
        if (PictureUtils.isIncomplete(colorPicker)) {
            ParentControlLogger.warn(TAG, "setTextColor -> get illegal map");
        } else {
            applyColors(colorPicker.get(0).getWidgetColor(),
                    colorPicker.get(1).getWidgetColor(),
                    colorPicker.get(2).getWidgetColor());
        }
    }

    /**
     * Discarding still returns RESULT_OK, but with HAS_CHANGE_IMAGE_KEY set to false, so the
     * caller can tell that nothing was saved.
     */
    private void finishWithoutSave() {
        ReporterUtils.reportEvent(2764);
        setResult(RESULT_OK, createResultIntent(false));
        finish();
    }

    private void unbindControlService() {
        unbindService(serviceConnection);
    }

    /**
     * Result intent aimed at TimeOutActivity; the boolean travels under HAS_CHANGE_IMAGE_KEY.
     */
    private Intent createResultIntent(Boolean hasSavedImage) {
        Intent addParentContrlol = new Intent(this, TimeOutActivity.class);
        addParentContrlol.putExtra("HAS_CHANGE_IMAGE_KEY", hasSavedImage);
        return addParentContrlol;
    }

    /**
     * A missing toolbar is logged and left alone. Otherwise the top padding equals the status bar
     * height, so the transparent, untitled toolbar sits below the status bar over the image, and
     * its back arrow routes through handleExit.
     */
    private void initActionBar(Context context) {
        if (this.toolbar == null) {
            ParentControlLogger.error(TAG, "initActionBar -> get null mToolbar");
            return;
        }
        this.toolbar.setTitle("");
        this.toolbar.setPadding(0, NotchUtils.getStatusBarHeight(context), 0, 0);
        this.toolbar.setNavigationIcon(R.drawable.ic_public_back);
        this.toolbar.setNavigationContentDescription(SafeResource.getString(this, R.string.guide_back));
        this.toolbar.setNavigationOnClickListener(view -> onNavigationClick(view));

        this.toolbar.setBackgroundColor(Color.TRANSPARENT);
    }

    /**
     * A BadParcelableException while reading content_1_id is caught, so stringContent stays empty;
     * an empty or missing text keeps whatever the layout already shows.
     */
    private void initContent(Intent intent) {
        String stringContent = "";
        try {
            stringContent = SafeIntent.getStringExtra(intent, "content_1_id");
        } catch (BadParcelableException e) {
            ParentControlLogger.error(TAG, "initContent -> find BadParcelableException");
        }
        if (this.contentView != null && !TextUtils.isEmpty(stringContent)) {
            ParentControlLogger.info(TAG, "initContent -> get reason success");
            this.contentView.setText(stringContent);
        } else {
            ParentControlLogger.warn(TAG, "initContent -> get reason failed");
        }
    }

    /**
     * The order matters: the gallery flag and image id are read first, the saved slogan is
     * restored, temporary picture files are cleared, and only then is the gallery picture tried,
     * with the bundled resource as fallback.
     */
    private void initImageView(Context context, Intent intent) {
        boolean refreshImage = false;
        this.isFromGallery = SharedPreferencesUtils.getBooleanValue(context, "is_from_gallery");
        this.imageResId =
                SafeIntent.getIntExtra(intent, "image_res_id", R.drawable.ic_remind_bridge_morning);
        refreshSlogan(context);
        PictureUtils.clearTempPath(this);
        if (this.isFromGallery) {
            String picturePath = PictureUtils.getTestImagePath(context);
            // An empty path means no external files directory, so the picture is looked up under
            // internal files instead.
            if ("".equals(picturePath)) {
                ParentControlLogger.warn(TAG, "initImageView -> get null ExternalFilesDir");
                picturePath = PictureUtils.getTestImagePathInFiles(context);
            }
            Bitmap bitmap = PictureUtils.getBitmapByPath(this, picturePath);
            if (!(bitmap == null || this.switchImageView == null)) {
                this.switchImageView.setImageBitmap(bitmap);
                applyColorsFromBitmap(bitmap);
                refreshImage = true;
                ParentControlLogger.warn(TAG, "initImageView -> set image from path");
            }
        }
        // Reached when the background is not from the gallery, or the picture could not be
        // decoded, or the image view is missing; refreshImage stays false in all three cases.
        if (!refreshImage) {
            // The validated id drives the colors, while the image view shows the resource that
            // getDefaultResId maps it to.
            this.imageResId = PictureUtils.checkImageResId(context, this.imageResId);
            PictureUtils.setResToImageView(this.switchImageView,
                    PictureUtils.getDefaultResId(this.imageResId),
                    this);
            applyColorsFromResource(context, this.imageResId);
            ParentControlLogger.info(TAG, "initImageView -> set image from resource");
        }
    }

    /**
     * Binds by explicit component name with BIND_AUTO_CREATE; the proxy arrives asynchronously in
     * onServiceConnected, so controlService can still be null right after this call.
     */
    private void bindControlService() {
        Intent serviceStartIntent = new Intent();
        serviceStartIntent.setClassName("com.huawei.systemserver",
                "com.huawei.systemserver.parentcontrol.ControlServiceInHwSys");
        bindService(serviceStartIntent, this.serviceConnection, BIND_AUTO_CREATE);
    }

    /**
     * A null intent aborts before any view lookup, leaving every view field null. The views must
     * be found before initActionBar and initImageView, because restoring the slogan and applying
     * colors write to them.
     */
    private void initViews() {
        Intent intent = getIntent();
        if (intent == null) {
            ParentControlLogger.error(TAG, "initViews -> get null intent");
            return;
        }
        this.titleView = findViewById(R.id.timeout_title);
        if (this.titleView != null) {
            this.titleView.setText(StringUtils.getString(R.string.title_in_settings));
        }
        this.contentView = findViewById(R.id.timeout_content_1);
        this.closeImageView = findViewById(R.id.close_time_style_image);
        this.confirmImageView = findViewById(R.id.confirm_time_style_image);
        this.switchImageView = findViewById(R.id.switch_image);
        this.toolbar = findViewById(R.id.hwtoolbar);
        this.sloganView = findViewById(R.id.rectView);
        initActionBar(this);
        initContent(intent);
        initImageView(this, intent);
        this.layoutManager = new LinearLayoutManager(this);
        this.layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
    }

    // Returns true when the touch lands outside the focused EditText, which then loses focus.
    private boolean isTouchOutsideEditText(View view, MotionEvent event) {
        if (view == null || event == null) {
            return false;
        }
        if (view instanceof EditText) {
            // Bounds are taken in window coordinates with strict comparisons, so a touch exactly
            // on an edge counts as outside; for example, left 100 and width 200 give right 300,
            // and x = 300 is outside.
            int[] location = {0, 0};
            view.getLocationInWindow(location);
            int left = location[0];
            int top = location[1];
            int bottom = top + view.getHeight();
            int right = left + view.getWidth();
            if (event.getX() > left && event.getX() < right && event.getY() > top
                    && event.getY() < bottom) {
                return false;
            }
            // Turning focusable off clears the field's focus; focusable in touch mode is then set,
            // so a later tap can focus it again.
            view.setFocusable(false);
            view.setFocusableInTouchMode(true);
            return true;
        }
        return false;
    }

    private void onNavigationClick(View view) {
        handleExit();
    }

    private void onSaveClick(DialogInterface dialog, int which) {
        ParentControlLogger.info(TAG,
                "onClick -> querySaveDialog: save, mIsFromGallery : " + this.isFromGallery);
        saveAndFinish();
    }

    private void onDiscardClick(DialogInterface dialog, int which) {
        ParentControlLogger.info(TAG, "onClick -> querySaveDialog: discard");
        finishWithoutSave();
    }

    /**
     * The save-or-discard dialog appears only when a gallery picture was applied or the slogan
     * view reports a change; otherwise the activity leaves without saving. sloganView must already
     * be set here.
     */
    private void handleExit() {
        if (this.hasNewImage || this.sloganView.getIsChanged()) {
            showExitDialog();
        } else {
            finishWithoutSave();
        }
    }

    /**
     * The gallery flag is written first, then either the picture itself or the resource id, then
     * the slogan and its placement; the save is reported and the result carries true.
     */
    private void saveAndFinish() {
        SharedPreferencesUtils.setBooleanValue(this, "is_from_gallery",
                this.isFromGallery);
        if (this.isFromGallery) {
            PictureUtils.saveTestPicture(this);
            SharedPreferencesUtils.setBooleanValue(this, "HAS_SAVED_IMAGE_KEY", true);
        } else {
            SharedPreferencesUtils.setIntValue(this, "image_res_id", this.imageResId);
        }
        saveSlogan(this);
        reportEvent(2763);
        setResult(RESULT_OK, createResultIntent(true));
        finish();
    }

    /**
     * When a delay is requested, the service is asked for five extra minutes before the album
     * opens, and the flag is cleared so the delay is requested once per permission grant.
     */
    private void openGallery(boolean shouldDelay) {
        if (shouldDelay) {
            ParentControlLogger.info(TAG, "openGallery -> delay 5 minutes for gallery");
            delayTimeout(5);
            this.shouldDelay = false;
        }
        PictureUtils.selectFromAlbum(this);
    }

    /**
     * Does nothing when the service is not connected yet; a remote failure is only logged.
     */
    private void delayTimeout(int minutes) {
        if (this.controlService != null) {
            try {
                this.controlService.unregisterListener(
                        PictureUtils.getGalleryPackage(), minutes, this.callback);
            } catch (RemoteException e) {
                ParentControlLogger.error(TAG, "delayMinutes -> RemoteException");
            }
        }
    }

    /**
     * The dialog is kept in a field so onDestroy can dismiss it, and it is not shown once the
     * activity is finishing.
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.new_edit_exit_alert_msg);
        builder.setPositiveButton(R.string.new_edit_exit_alert_save, (dialog, which) -> onSaveClick(dialog, which));
        builder.setNegativeButton(R.string.new_edit_exit_alert_cancel, (dialog, which) -> onDiscardClick(dialog, which));
        this.exitDialog = builder.create();
        if (!isFinishing()) {
            this.exitDialog.show();
        }
    }

    /**
     * An empty path is logged and ignored. Both flags are set before decoding, so even when
     * decoding fails and the bundled image is shown instead, exiting still treats the image as new
     * and saves as a gallery image.
     */
    private void refreshImageView(String path) {
        if ("".equals(path)) {
            ParentControlLogger.error(TAG, "refreshImageView -> get empty path");
            return;
        }
        ParentControlLogger.info(TAG, "refreshImageView -> start refreshImageView");
        this.hasNewImage = true;
        this.isFromGallery = true;
        boolean refreshImage = false;
        Bitmap bitmap = PictureUtils.getBitmapByPath(this, path);
        if (!(bitmap == null || this.switchImageView == null)) {
            this.switchImageView.setImageBitmap(bitmap);
            applyColorsFromBitmap(bitmap);
            refreshImage = true;
        }
        if (!refreshImage) {
            // Fallback: the bundled resource is decoded only for color sampling, while the image
            // view is given the resource id directly.
            Bitmap resourceBitmap = PictureUtils.getBitmapByResId(this, this.imageResId);
            PictureUtils.setResToImageView(this.switchImageView,
                    this.imageResId,
                    this);
            applyColorsFromBitmap(resourceBitmap);
        }
    }

    /**
     * On the first gallery pick, has_image_in_gallery is recorded and the picture is saved; later
     * picks skip this save.
     */
    private void refreshGalleryList() {
        if (!SharedPreferencesUtils.getBooleanValue(this, "has_image_in_gallery")) {
            ParentControlLogger.error(TAG, "refreshList -> first set image from gallery, create list");
            SharedPreferencesUtils.setBooleanValue(this, "has_image_in_gallery", true);
            PictureUtils.saveTestPicture(this);
        }
    }

    /**
     * A saved empty slogan returns before the placement is applied, so the view keeps its own
     * defaults. Otherwise the missing keys fall back to center (0, 0), scale 1 and angle 0. The
     * local slogan shadows the field until it is copied into it.
     */
    private void refreshSlogan(Context context) {
        String slogan = SharedPreferencesUtils.getStringValue(context, "slogan_content");
        if (TextUtils.isEmpty(slogan)) {
            ParentControlLogger.info(TAG, "refreshSlogan -> get empty slogan");
            return;
        }
        this.slogan = slogan;
        this.sloganView.setContent(slogan);
        float pointX = SharedPreferencesUtils.getFloatValue(context, "slogan_center_point_x", 0f);
        float pointY = SharedPreferencesUtils.getFloatValue(context, "slogan_center_point_y", 0f);
        this.sloganView.setCenterPoint(pointX, pointY);
        float scaleTemp = SharedPreferencesUtils.getFloatValue(context, "slogan_scale", 1f);
        this.sloganView.setScale(scaleTemp);
        float angleTemp = SharedPreferencesUtils.getFloatValue(context, "slogan_angle", 0f);
        this.sloganView.setRotateAngle(angleTemp);
    }

    /**
     * imageType is 2 for a gallery picture and 1 for a bundled one; textType is 1 when the slogan
     * changed and 2 otherwise. For example, a gallery picture with untouched text reports
     * imageType 2 and textType 2.
     */
    private void reportEvent(int eventId) {
        int imageType = this.isFromGallery ? 2 : 1;
        int textType = 2;
        if (this.sloganView != null && this.sloganView.getIsChanged()) {
            textType = 1;
        }
        Map<String, Object> reportParams = ReporterUtils.buildParam("imageType", imageType);
        reportParams.put("textType", textType);
        ReporterUtils.reportEventWithMap(eventId, reportParams);
    }

    /**
     * The text is written only when it differs from the stored one, and not when it is just the
     * placeholder new_timeout_change_text (after trimming) while nothing is stored yet. For
     * example, with nothing stored and the placeholder plus a trailing space, nothing is written.
     * The placement is written every time.
     */
    private void saveSlogan(Context context) {
        if (context == null) {
            ParentControlLogger.error(TAG, "saveSlogan -> get null params");
            return;
        }
        this.slogan = this.sloganView.getContent();
        String preSlogan = SharedPreferencesUtils.getStringValue(context, "slogan_content");
        if (!preSlogan.equals(this.slogan)) {
            if (this.slogan.trim().equals(getResources().getString(R.string.new_timeout_change_text))
                    && TextUtils.isEmpty(preSlogan)) {
                ParentControlLogger.info(TAG, "saveSlogan -> no input slogan");
            } else {
                ParentControlLogger.info(TAG, "saveSlogan -> write slogan to sharedPreferences");
                SharedPreferencesUtils.setStringValue(context, "slogan_content", this.slogan);
            }
        } else {
            ParentControlLogger.info(TAG, "saveSlogan -> slogan is the same");
        }
        this.centerPoint = this.sloganView.getCenterPoint();
        this.rotateAngle = this.sloganView.getRotateAngle();
        this.scale = this.sloganView.getScale();
        float centerPointX = this.centerPoint.x;
        float centerPointY = this.centerPoint.y;
        SharedPreferencesUtils.setFloatValue(context, "slogan_center_point_x", centerPointX);
        SharedPreferencesUtils.setFloatValue(context, "slogan_center_point_y", centerPointY);
        SharedPreferencesUtils.setFloatValue(context, "slogan_scale", this.scale);
        SharedPreferencesUtils.setFloatValue(context, "slogan_angle", this.rotateAngle);
    }

    /**
     * Receives color2 from applyColors as the slogan box color.
     */
    private void setEditTextBackground(int color) {
        if (this.sloganView != null) {
            ParentControlLogger.debug(TAG, "setEditTextBg-->color:" + color);
            this.sloganView.setColor(color);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent motionevent) {
        // Only ACTION_DOWN is checked for hiding the keyboard; every other event goes to the
        // window first and then to onTouchEvent, the same order Activity uses.
        if (motionevent != null && motionevent.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            // Hide the soft keyboard when the user touches outside the focused EditText.
            if (isTouchOutsideEditText(view, motionevent)) {
                // Hiding the keyboard is a side effect only: in every branch the down event is
                // still dispatched normally.
                Object systemService = getSystemService(Context.INPUT_METHOD_SERVICE);
                if (!(systemService instanceof InputMethodManager)) {
                    ParentControlLogger.error(TAG, "dispatchTouchEvent -> instanceof fail");
                    return super.dispatchTouchEvent(motionevent);
                }
                InputMethodManager imm = (InputMethodManager) systemService;
                if (view == null) {
                    ParentControlLogger.error(TAG, "dispatchTouchEvent -> get null imm or view");
                    return super.dispatchTouchEvent(motionevent);
                }
                imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                return super.dispatchTouchEvent(motionevent);
            }
            return super.dispatchTouchEvent(motionevent);
        } else if (getWindow().superDispatchTouchEvent(motionevent)) {
            return true;
        } else {
            return onTouchEvent(motionevent);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The null-data check comes first, so a result is ignored whenever it has no intent, even
        // a successful one.
        if (data == null) {
            ParentControlLogger.error(TAG, "onActivityResult -> get null data");
        } else if (requestCode == 346 && resultCode == RESULT_OK) {
            // Album photo picked: start clipping it.
            ParentControlLogger.info(TAG, "onActivityResult -> " + "ALBUM_PHOTO finished");
            PictureUtils.clipPhoto(data.getData(), this);
        } else if (requestCode == 347 && resultCode == RESULT_OK) {
            // Clipped photo is ready.
            ParentControlLogger.info(TAG, "onActivityResult -> " + "CLIP_PHOTO finished");
            refreshImageView(PictureUtils.getTestImagePath(getApplicationContext()));
            refreshGalleryList();
        } else {
            ParentControlLogger.error(TAG, "onActivityResult -> get illegal data");
        }
    }

    @Override
    public void onBackPressed() {
        handleExit();
    }

    /**
     * Confirm saves only when the image or the slogan changed; otherwise it returns the result
     * with true without writing any preferences.
     */
    public void onConfirmClick(View view) {
        if (this.hasNewImage || this.sloganView.getIsChanged()) {
            saveAndFinish();
        } else {
            setResult(RESULT_OK, createResultIntent(true));
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Color mode 1 is the platform's wide color gamut mode, and it is requested only when
        // PictureUtils reports support for it.
        if (PictureUtils.isWideColorGamut(this)) {
            getWindow().setColorMode(1);
        }
        this.fontScale = CommonUtils.getFontScale();
        Configuration configuration = null;
        Resources resources = getResources();
        if (resources != null) {
            configuration = resources.getConfiguration();
        }
        // A font scale above 2.0 is capped before inflation; for example, a scale of 3.0 builds
        // the layout at 2.0, and a scale of 1.5 leaves the configuration untouched.
        if (!(configuration == null || this.fontScale <= 2.0f)) {
            configuration.fontScale = 2.0f;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
        PictureUtils.setTranslucentBars(this);
        setContentView(R.layout.activity_image_select);
        NotchUtils.enableDisplaySideMode(this);
        ParentControlLogger.info(TAG, "onCreate start initViews");
        initViews();
        bindControlService();
        // After the views are built, a capped scale is raised back to the captured value; for
        // example, 2.0 goes back to 3.0, while 1.5 is not less than 1.5, so nothing happens.
        if (configuration != null && configuration.fontScale < this.fontScale) {
            configuration.fontScale = this.fontScale;
            resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Bitmaps held by the three image views are recycled through PictureUtils, and the dialog
        // is dismissed only if it is still showing, before the service is unbound.
        PictureUtils.recycleImageView(this.switchImageView);
        PictureUtils.recycleImageView(this.closeImageView);
        PictureUtils.recycleImageView(this.confirmImageView);
        this.switchImageView = null;
        if (!(this.exitDialog == null || !this.exitDialog.isShowing())) {
            this.exitDialog.dismiss();
            this.exitDialog = null;
        }
        unbindControlService();
    }

    public void onExitClick(View view) {
        handleExit();
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 123 is handled here, and the gallery opens only when every grant
        // result equals 0, the platform's granted value.
        if (requestCode != 123) {
            ParentControlLogger.info(TAG, "onRequestPermissionsResult -> code is not PERMISSION_REQUEST_CODE");
            return;
        }
        boolean permissionAllGranted = true;
        for (int grantResult : grantResults) {
            if (grantResult != 0) {
                permissionAllGranted = false;
            }
        }
        if (permissionAllGranted) {
            openGallery(this.shouldDelay);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
