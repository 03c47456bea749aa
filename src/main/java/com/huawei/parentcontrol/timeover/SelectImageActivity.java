/*
 * Lets the user pick the background image and edit the slogan shown on the time-out screen, then
 * returns the result to TimeOutActivity. initViews reads the saved gallery flag, image resource id
 * and slogan geometry, shows the image and colours text and icons from it, and fills a horizontal
 * list of choices. Choosing the gallery goes through a restriction check, an optional five-minute
 * delay via the bound ControlService, a storage permission request, then album pick (346) and clip
 * (347). Confirm or exit either writes everything back through saveAndFinish or leaves SharedPrefs
 * untouched through finishWithoutSave.
 */
package com.huawei.parentcontrol.timeover;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.service.ControlService;
import com.huawei.parentcontrol.service.DelayController;
import com.huawei.parentcontrol.service.DelayCallbacks;
import com.huawei.parentcontrol.util.IntentExtras;
import com.huawei.parentcontrol.util.SharedPrefs;
import com.huawei.parentcontrol.util.Logger;
import com.huawei.parentcontrol.util.StatusBarUtil;
import com.huawei.parentcontrol.util.AppLabelUtil;
import com.huawei.parentcontrol.util.GalleryImageUtil;
import com.huawei.parentcontrol.util.AnalyticsReporter;
import com.huawei.parentcontrol.view.TextRectView;

import huawei.android.hwcolorpicker.HwColorPicker;
import huawei.android.widget.HwToolbar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SelectImageActivity extends Activity {
    private static final String TAG = "SelectImageActivity";
    /**
     * 用于推迟时长的服务
     */
    DelayController delayService;
    /**
     * True when a five-minute delay must be requested before opening the gallery; openGallery
     * clears it after asking, and handleGalleryChoice resets it to false for an unrestricted pick.
     */
    boolean isDelayed = false;
    /**
     * True when the current image is the gallery copy rather than a drawable resource; read from
     * SharedPrefs in initImageView, forced true by refreshImageView and saved by saveAndFinish.
     */
    boolean fromGallery;
    /**
     * Drawable resource id of the built-in image, taken from the launch intent with the bridge
     * image as default; persisted only when fromGallery is false.
     */
    int imageResId;
    private String slogan;
    /**
     * Backs the adapter; initList rebuilds it in place, and onDestroy sets it to null, which is
     * why initList recreates it when null.
     */
    private List<ImageItem> itemList = new ArrayList<>(0);
    private TextView titleView;
    private TextView contentView;
    private ImageView closeImage;
    private ImageView confirmImage;
    ImageView switchImage;
    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private ImageAdapter adapter;
    private HwToolbar toolbar;
    /**
     * 是否已更换图片
     */
    boolean hasChangedImage;
    private TextRectView rectView;
    /**
     * Last slogan geometry read back from rectView in saveSlogan; scale starts at 1 and angle at
     * 0, matching the SharedPrefs defaults used in refreshSlogan.
     */
    private PointF centerPoint = new PointF();
    private float rotateAngle = 0;
    private float scale = 1;
    private AlertDialog dialog;

    /**
     * Each helper receives this activity at construction; the handler is also passed to every
     * ImageAdapter created here.
     */
    private ServiceConnection serviceConnection = new ServiceConnectionHandler(SelectImageActivity.this);

    private DelayCallbacks.Callback delayCallback = new DelayCallbackImpl(SelectImageActivity.this);

    private Handler handler = new MessageHandler(SelectImageActivity.this);


    /**
     * 保存并结束Activity
     */
    final void saveAndFinish() {
        // The source flag is written first; a gallery image is copied through saveTestPicture and
        // marked saved, otherwise only the resource id is stored, and the other key keeps its
        // previous value.
        Context context = getApplicationContext();
        if (context != null) {
            SharedPrefs.setBooleanValue(context, "is_from_gallery", fromGallery);
            if (fromGallery) {
                GalleryImageUtil.saveTestPicture(this);
                SharedPrefs.setBooleanValue(context, "HAS_SAVED_IMAGE_KEY", true);
            } else {
                SharedPrefs.setIntValue(context, "image_res_id", imageResId);
            }
            saveSlogan(context);
        }
        // Reported after the writes; reportEvent derives imageType and textType from fromGallery
        // and rectView.
        reportEvent(2763);
        // The result carries true, as does the unchanged branch of onConfirmClick; only
        // finishWithoutSave sends false.
        setResult(RESULT_OK, buildResultIntent(true));
        finish();
    }

    /**
     * 展示退出当前界面的dialog
     */
    private void showExitDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(R.string.new_edit_exit_alert_msg);
        builder.setPositiveButton(R.string.new_edit_exit_alert_save, new SaveClickListener(this));
        builder.setNegativeButton(R.string.new_edit_exit_alert_cancel, new CancelClickListener(this));
        AlertDialog dialog = builder.create();
        // No dialog is shown once the activity is finishing.
        if (!isFinishing()) {
            dialog.show();
            this.dialog = dialog;
        }
    }

    /**
     * 刷新照片列表
     */
    private void refreshList() {
        Context context = getApplicationContext();
        if (context == null) {
            Logger.error(TAG, "refreshList -> get null context");
            return;
        }
        // The flag marks the first gallery pick: then the list lacks the gallery image item, so it
        // is rebuilt and a new adapter installed; later picks only ask the existing adapter to
        // refresh.
        boolean hasImageInGallery = SharedPrefs.getBooleanValue(getApplicationContext(), "has_image_in_gallery");
        if (!hasImageInGallery) {
            Logger.error(TAG, "refreshList -> first set image from gallery, create list");
            SharedPrefs.setBooleanValue(getApplicationContext(), "has_image_in_gallery", true);
            /*
             * First time to choose picture from gallery
             */
            GalleryImageUtil.saveTestPicture(this);
            initList(context);
            adapter = new ImageAdapter(this, itemList, handler);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.refreshData(context, hasImageInGallery);
        }
    }

    /**
     * 显示提示窗
     */
    private void showRemindDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // The message is formatted with the gallery's label and 5, the same minute count
        // openGallery passes to delayMinutes.
        builder.setMessage(getString(R.string.remind_five_minutes, getGalleryName(), 5));
        builder.setPositiveButton(R.string.ignore, new IgnoreClickListener(this));
        AlertDialog dialog = builder.create();
        if (!isFinishing()) {
            dialog.show();
            // Only a dialog that was actually shown is kept, so onDestroy can dismiss it. The exit
            // dialog is stored the same way.
            this.dialog = dialog;
        }
    }

    private void unbindControlService() {
        unbindService(serviceConnection);
    }

    /**
     * EditText直接在布局文件中声明的话，直接点击的不会隐藏输入键盘
     *
     * @param ev MotionEvent
     * @return boolean
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Only ACTION_DOWN checks focus: a touch outside the focused EditText hides the soft
        // keyboard, then normal dispatch continues.
        if (ev != null && ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (isTouchOutsideEditText(view, ev)) {
                Object service = getSystemService(INPUT_METHOD_SERVICE);
                if (service instanceof InputMethodManager) {
                    InputMethodManager imm = (InputMethodManager) service;
                    if (view != null) {
                        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
                    } else {
                        Logger.error(TAG, "dispatchTouchEvent -> get null imm or view");
                    }
                } else {
                    Logger.error(TAG, "dispatchTouchEvent -> instanceof fail");
                }
            }
            return super.dispatchTouchEvent(ev);
        }
        // Other actions go to the window first and fall back to onTouchEvent when no view consumes
        // them.
        if (getWindow().superDispatchTouchEvent(ev)) {
            return true;
        }
        return onTouchEvent(ev);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A null data intent ends handling early, whatever the request or result code.
        if (data == null) {
            Logger.error(TAG, "onActivityResult -> get null data");
            return;
        }
        // The album result hands its URI to clipPhoto; the clip result (347) loads the clipped
        // file from the test image path, marks the image changed and refreshes the list.
        if (requestCode == 346 && resultCode == RESULT_OK) {
            Logger.info(TAG, "onActivityResult -> ALBUM_PHOTO finished");
            GalleryImageUtil.clipPhoto(data.getData(), this);
        } else if (requestCode == 347 && resultCode == RESULT_OK) {
            Logger.info(TAG, "onActivityResult -> CLIP_PHOTO finished");
            String finalPath = GalleryImageUtil.getTestImagePath(getApplicationContext());
            refreshImageView(finalPath);
            refreshList();
        } else {
            Logger.error(TAG, "onActivityResult -> get illegal data");
        }
    }

    @Override
    public void onBackPressed() {
        exitPage();
    }

    /**
     * 点击确定按钮时的响应函数
     *
     * @param view 视图
     */
    public void onConfirmClick(View view) {
        // With neither image nor text changed, the activity finishes without writing SharedPrefs
        // but still reports true to the caller.
        if (!hasChangedImage && !rectView.getIsChanged()) {
            setResult(RESULT_OK, buildResultIntent(true));
            finish();
        } else {
            saveAndFinish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Colour mode and bar styling are applied before the layout is inflated; views are set up
        // before the service is bound.
        if (GalleryImageUtil.isWideColorGamut(this)) {
            getWindow().setColorMode(ActivityInfo.COLOR_MODE_WIDE_COLOR_GAMUT);
        }
        GalleryImageUtil.setTranslucentBars(this);
        setContentView(R.layout.activity_image_select);
        StatusBarUtil.setTransparentStatusBar(this);
        Logger.info(TAG, "onCreate start initViews");
        initViews();
        bindControlService();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases image resources, detaches the adapter and drops view references, then dismisses
        // a visible dialog and unbinds the service bound in onCreate.
        GalleryImageUtil.recycleImageView(switchImage);
        GalleryImageUtil.recycleImageView(closeImage);
        GalleryImageUtil.recycleImageView(confirmImage);
        if (recyclerView != null) {
            recyclerView.swapAdapter(null, true);
        }
        switchImage = null;
        itemList = null;
        adapter = null;
        recyclerView = null;
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
        unbindControlService();
    }

    /**
     * 点击退出按钮时的响应函数
     *
     * @param view 视图
     */
    public void onExitClick(View view) {
        exitPage();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 123 matches requestStoragePermission. An empty grantResults array leaves
        // isAllGranted true, so the gallery opens in that case too; any denied permission leaves
        // it closed.
        if (requestCode == 123) {
            boolean isAllGranted = true;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                    break;
                }
            }
            if (isAllGranted) {
                openGallery(isDelayed);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * 处理选择图库的点击事件
     */
    final void handleGalleryChoice() {
        AnalyticsReporter.reportEvent(this, 2761);
        // Reason 0 clears the delay flag and goes to the permission check; 1 shows the restriction
        // tip when the gallery is allowed and the five-minute reminder otherwise; 2 shows the tip;
        // other values are only logged.
        int reason = GalleryImageUtil.getGalleryRestrictReason(this);
        switch (reason) {
            case 0: {
                isDelayed = false;
                requestStoragePermission();
                return;
            }
            case 1: {
                if (GalleryImageUtil.isGalleryAllowed(this)) {
                    GalleryImageUtil.showRestrictedTip(this, getGalleryName(), reason);
                } else {
                    showRemindDialog();
                }
                return;
            }
            case 2: {
                GalleryImageUtil.showRestrictedTip(this, getGalleryName(), reason);
                return;
            }
            default:
                Logger.error(TAG, "handleChoseGallery -> get illegal reason");
        }
    }

    private void bindControlService() {
        Intent intent = new Intent(this, ControlService.class);
        bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Returns before finding any view when the context or intent is null, leaving every view field
     * null.
     */
    private void initViews() {
        Context context = getApplicationContext();
        if (context == null) {
            Logger.error(TAG, "initViews -> get null context");
            return;
        }
        Intent intent = getIntent();
        if (intent == null) {
            Logger.error(TAG, "initViews -> get null intent");
            return;
        }
        titleView = findViewById(R.id.timeout_title);
        contentView = findViewById(R.id.timeout_content_1);
        closeImage = findViewById(R.id.close_time_style_image);
        confirmImage = findViewById(R.id.confirm_time_style_image);
        switchImage = findViewById(R.id.switch_image);
        recyclerView = findViewById(R.id.recycler_image);
        toolbar = findViewById(R.id.hwtoolbar);
        rectView = findViewById(R.id.rectView);
        // Order matters: the views must be found before initImageView colours them, and
        // initImageView sets fromGallery and imageResId, which initList uses to choose the
        // selected item.
        initActionBar(context);
        initContent(intent);
        initImageView(context, intent);
        initList(context);
        layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImageAdapter(this, itemList, handler);
        recyclerView.setAdapter(adapter);
    }

    /**
     * 退出当前页
     */
    private void exitPage() {
        // Leaves without a prompt when nothing changed; otherwise asks whether to save.
        if (!hasChangedImage && !rectView.getIsChanged()) {
            finishWithoutSave();
        } else {
            showExitDialog();
        }
    }

    /**
     * 初始化照片列表，并选择当前的图片
     */
    private void initList(Context context) {
        Logger.info(TAG, "initList -> start initList");
        if (itemList == null) {
            itemList = new ArrayList<>(0);
        }
        itemList.clear();
        // Items go in this order: the built-in bridge image, then the saved gallery image if one
        // exists, then the Gallery entry. For example, with a saved gallery image and fromGallery
        // true, the list has three items and the second is selected.
        ImageItem bridge = new ImageItem("color_morning_name_1", R.drawable.ic_remind_bridge_morning);
        bridge.setSelected(R.drawable.ic_remind_bridge_morning == imageResId && !fromGallery);
        itemList.add(bridge);
        boolean hasImageInGallery = SharedPrefs.getBooleanValue(context, "has_image_in_gallery");
        if (hasImageInGallery) {
            Logger.info(TAG, "initList -> clear temp path");
            String imagePath = GalleryImageUtil.getTestImagePath(context);
            ImageItem imageFromGallery = new ImageItem("image_in_gallery", imagePath);
            imageFromGallery.setSelected(fromGallery);
            itemList.add(imageFromGallery);
        }

        ImageItem gallery = new ImageItem("Gallery", R.drawable.ic_photo_filled, getGalleryName());
        itemList.add(gallery);
    }

    /**
     * 更新标语
     *
     * @param context Context
     */
    private void refreshSlogan(Context context) {
        String content = SharedPrefs.getStringValue(context, "slogan_content");
        // An empty stored slogan returns before any geometry is read, so rectView keeps its own
        // content and position.
        if (TextUtils.isEmpty(content)) {
            Logger.info(TAG, "refreshSlogan -> get empty slogan");
            return;
        }
        slogan = content;
        rectView.setContent(slogan);
        // Defaults when nothing is stored: centre (0, 0), scale 1.0, angle 0.
        float pointX = SharedPrefs.getFloatValue(context, "slogan_center_point_x", 0);
        float pointY = SharedPrefs.getFloatValue(context, "slogan_center_point_y", 0);
        rectView.setCenterPoint(pointX, pointY);
        float sloganScale = SharedPrefs.getFloatValue(context, "slogan_scale", 1.0f);
        rectView.setScale(sloganScale);
        float sloganAngle = SharedPrefs.getFloatValue(context, "slogan_angle", 0f);
        rectView.setRotateAngle(sloganAngle);
    }

    /**
     * 打开图库
     *
     * @param isDelayed 是否是推迟5分钟的情况
     */
    private void openGallery(boolean isDelayed) {
        // The delay is requested before the album opens; clearing the flag keeps a later pick from
        // delaying again.
        if (isDelayed) {
            Logger.info(TAG, "openGallery -> delay 5 minutes for gallery");
            delayMinutes(5);
            this.isDelayed = false;
        }
        GalleryImageUtil.selectFromAlbum(this);
    }

    /**
     * 推迟指定的分钟数
     */
    private void delayMinutes(int minutes) {
        // Does nothing while delayService is null; a RemoteException is only logged, and
        // openGallery still opens the album.
        if (delayService != null) {
            try {
                delayService.delay(GalleryImageUtil.getGalleryPackage(), minutes, delayCallback);
            } catch (RemoteException e) {
                Logger.error(TAG, "delayMinutes -> RemoteException");
            }
        }
    }

    /**
     * 写入标语
     */
    private void saveSlogan(Context context) {
        if (context == null) {
            Logger.error(TAG, "saveSlogan -> get null params");
            return;
        }
        // Text is written only when it differs from the stored value and is not the untouched
        // placeholder with nothing stored yet. For example, placeholder text with an empty stored
        // slogan writes nothing, while the geometry below is written in every case.
        slogan = rectView.getContent();
        String sloganInSharedPrefs = SharedPrefs.getStringValue(context, "slogan_content");
        if (sloganInSharedPrefs.equals(slogan)) {
            Logger.info(TAG, "saveSlogan -> slogan is the same");
        } else {
            if (slogan.trim().equals(getResources().getString(R.string.new_timeout_change_text))
                    && TextUtils.isEmpty(sloganInSharedPrefs)) {
                Logger.info(TAG, "saveSlogan -> no input slogan");
            } else {
                Logger.info(TAG, "saveSlogan -> write slogan to sharedPreferences");
                SharedPrefs.setStringValue(context, "slogan_content", slogan);
            }
        }
        centerPoint = rectView.getCenterPoint();
        rotateAngle = rectView.getRotateAngle();
        scale = rectView.getScale();
        float pointX = centerPoint.x;
        float pointY = centerPoint.y;
        SharedPrefs.setFloatValue(context, "slogan_center_point_x", pointX);
        SharedPrefs.setFloatValue(context, "slogan_center_point_y", pointY);
        SharedPrefs.setFloatValue(context, "slogan_scale", scale);
        SharedPrefs.setFloatValue(context, "slogan_angle", rotateAngle);
    }

    /**
     * if granted write and read external storage permission open gallery, else request
     */
    final void requestStoragePermission() {
        // If either permission is missing, both are requested under code 123 and the answer
        // arrives in onRequestPermissionsResult; only with both granted does the gallery open
        // directly.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE},
                    123);
        } else if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE},
                    123);
        } else {
            openGallery(isDelayed);
        }
    }

    private String getGalleryName() {
        String name = AppLabelUtil.loadAppLabelByPackage(getApplicationContext(), GalleryImageUtil.getGalleryPackage(),
                getPackageManager());
        // Falls back to the literal Gallery when the package yields no label.
        return TextUtils.isEmpty(name) ? "Gallery" : name;
    }

    private void reportEvent(int eventId) {
        // imageType is 2 for a gallery image and 1 otherwise; textType is 1 when the text box
        // changed and 2 otherwise, including when rectView is null.
        int imageType = fromGallery ? 2 : 1;
        int textType = (rectView != null && rectView.getIsChanged()) ? 1 : 2;
        Map<String, Object> params = AnalyticsReporter.buildParam("imageType", imageType);
        params.put("textType", textType);
        AnalyticsReporter.reportEventWithParams(this, eventId, params);
    }

    private void initContent(Intent intent) {
        // A BadParcelableException leaves contentText empty, so the layout's own text stays and
        // only a warning is logged.
        String contentText = "";
        try {
            contentText = IntentExtras.getStringExtra(intent, "content_1_id");
        } catch (BadParcelableException e) {
            Logger.error(TAG, "initContent -> find BadParcelableException");
        }
        if (contentView != null && !TextUtils.isEmpty(contentText)) {
            Logger.info(TAG, "initContent -> get reason success");
            contentView.setText(contentText);
        } else {
            Logger.warn(TAG, "initContent -> get reason failed");
        }
    }

    /**
     * 设置文字背景颜色
     *
     * @param color 颜色
     */
    private void setEditTextBackground(int color) {
        if (rectView != null) {
            Logger.debug(TAG, "setEditTextBg-->color:" + color);
            rectView.setColor(color);
        }
    }

    /**
     * 不保存图片的退出并结束Activity
     */
    final void finishWithoutSave() {
        AnalyticsReporter.reportEvent(this, 2764);
        setResult(RESULT_OK, buildResultIntent(false));
        finish();
    }

    /**
     * 初始化图像
     *
     * @param context 上下文
     * @param intent  意图
     */
    private void initImageView(Context context, Intent intent) {
        boolean loadedFromPath = false;
        // fromGallery comes from SharedPrefs while imageResId comes from the intent; the temp path
        // is cleared before any image is loaded.
        fromGallery = SharedPrefs.getBooleanValue(context, "is_from_gallery");
        imageResId = IntentExtras.getIntExtra(intent, "image_res_id", R.drawable.ic_remind_bridge_morning);
        refreshSlogan(context);
        GalleryImageUtil.clearTempPath(this);
        if (fromGallery) {
            String path = GalleryImageUtil.getTestImagePath(context);
            // An empty path is retried with the path inside the app's files directory.
            if ("".equals(path)) {
                Logger.warn(TAG, "initImageView -> get null ExternalFilesDir");
                path = GalleryImageUtil.getTestImagePathInFiles(context);
            }
            Bitmap image = GalleryImageUtil.getBitmapByPath(this, path);
            if (image != null && switchImage != null) {
                switchImage.setImageBitmap(image);
                loadedFromPath = true;
                setTextColorsFromBitmap(image);
                Logger.warn(TAG, "initImageView -> set image from path");
            }
        }
        // Covers the built-in case and a gallery bitmap that failed to load, which falls back to
        // the resource image.
        if (!loadedFromPath) {
            GalleryImageUtil.setImageResource(switchImage, imageResId, context);
            setTextColorsFromResource(context, imageResId);
            Logger.info(TAG, "initImageView -> set image from resource");
        }
    }

    /**
     * 从资源设置文字颜色
     */
    private void setTextColorsFromResource(Context context, int resId) {
        List<Integer> colorList = GalleryImageUtil.getThemeColors(context, resId);
        // The list must hold exactly three colours: text, text background and icon tint, in that
        // order; any other size keeps the current colours.
        if (colorList.size() != 3) {
            Logger.error(TAG, "setTextColor -> get invalid colorList");
            return;
        }
        applyTextColors(colorList.get(0), colorList.get(1), colorList.get(2));
    }

    /**
     * 从Bitmap设置文字颜色
     *
     * @param bitmap 图片
     */
    private void setTextColorsFromBitmap(Bitmap bitmap) {
        // Colours are sampled from the bitmap's sample rectangles and passed on as a map keyed 0
        // to 2.
        setTextColorsFromMap(GalleryImageUtil.pickColorsFromRects(bitmap, GalleryImageUtil.getSampleRects()));
    }

    /**
     * 从调色板设置文字颜色
     */
    private void setTextColorsFromMap(Map<Integer, HwColorPicker.PickedColor> palette) {
        // An incomplete palette keeps the current colours; otherwise keys 0, 1 and 2 give the
        // text, background and icon colours.
        if (GalleryImageUtil.isIncomplete(palette)) {
            Logger.warn(TAG, "setTextColor -> get illegal map");
            return;
        }
        applyTextColors(palette.get(0).getWidgetColor(),
                palette.get(1).getWidgetColor(),
                palette.get(2).getWidgetColor());
    }

    /**
     * 应用文字颜色
     *
     * @param textColor       文字颜色
     * @param backgroundColor 背景颜色
     * @param resultKey       图标颜色
     */
    private void applyTextColors(int textColor, int backgroundColor, int resultKey) {
        // The views must already be assigned by initViews. Content text is shown at half opacity.
        titleView.setTextColor(textColor);
        contentView.setTextColor(textColor);
        contentView.setAlpha(0.5f);
        Drawable backImage = getBaseContext().getDrawable(R.drawable.ic_public_back);
        // The back icon is tinted with the text colour through SRC_ATOP, replacing the plain icon
        // set in initActionBar.
        backImage.setColorFilter(textColor, PorterDuff.Mode.SRC_ATOP);
        toolbar.setNavigationIcon(backImage);
        setEditTextBackground(backgroundColor);
        Drawable closeDrawable = getBaseContext().getDrawable(R.drawable.ic_close);
        closeDrawable.setTint(resultKey);
        closeImage.setImageDrawable(closeDrawable);
        Drawable confirmDrawable = getBaseContext().getDrawable(R.drawable.ic_confirm);
        confirmDrawable.setTint(resultKey);
        confirmImage.setImageDrawable(confirmDrawable);
    }

    /**
     * 初始化顶部操作栏
     */
    private void initActionBar(Context context) {
        if (toolbar == null) {
            Logger.error(TAG, "initActionBar -> get null toolbar");
            return;
        }
        toolbar.setTitle("");
        // Top padding equals the status bar height, since onCreate makes the status bar
        // transparent and the toolbar would otherwise sit under it.
        toolbar.setPadding(0, StatusBarUtil.getStatusBarHeight(context), 0, 0);
        toolbar.setNavigationIcon(R.drawable.ic_public_back);
        toolbar.setNavigationOnClickListener(view -> exitPage());
        toolbar.setBackgroundColor(Color.TRANSPARENT);

    }

    /**
     * 根据路径刷新照片
     *
     * @param path 照片路径
     */
    private void refreshImageView(String path) {
        if ("".equals(path)) {
            Logger.error(TAG, "refreshImageView -> get empty path");
            return;
        }
        Logger.info(TAG, "refreshImageView -> start refreshImageView");
        Context context = getApplicationContext();
        if (context == null) {
            Logger.error(TAG, "refreshImageView -> get null context");
            return;
        }
        Bitmap image;
        boolean isImageViewSucceed = false;
        // The image is marked changed and from the gallery before loading, so confirming goes
        // through saveAndFinish even if the bitmap fails and the resource image is shown instead.
        hasChangedImage = true;
        fromGallery = true;
        image = GalleryImageUtil.getBitmapByPath(this, path);

        if (image != null && switchImage != null) {
            switchImage.setImageBitmap(image);
            isImageViewSucceed = true;
            setTextColorsFromBitmap(image);
        }

        if (!isImageViewSucceed) {
            // On failure the view shows the built-in resource, and the colours are sampled from
            // that resource's bitmap.
            Bitmap drawable = GalleryImageUtil.getBitmapByResId(context, imageResId);
            GalleryImageUtil.setImageResource(switchImage, imageResId, context);
            setTextColorsFromBitmap(drawable);
        }
    }

    /**
     * 构造Intent
     */
    private Intent buildResultIntent(Boolean isSuccess) {
        // Explicit intent for TimeOutActivity that carries only the change flag.
        Intent intent = new Intent(this, TimeOutActivity.class);
        intent.putExtra("HAS_CHANGE_IMAGE_KEY", isSuccess);
        return intent;
    }

    /**
     * 判断点击是否落在EditText之外，是则让其失去焦点
     */
    private boolean isTouchOutsideEditText(View view, MotionEvent motionEvent) {
        if (view != null && motionEvent != null) {
            if (view instanceof EditText) {
                // Bounds use window coordinates with strict comparisons, so a touch exactly on an
                // edge counts as outside. For example, a field at (100, 200) sized 300 by 80 gives
                // right 400 and bottom 280, so a touch at (50, 250) is outside.
                int[] location = {0, 0};
                view.getLocationInWindow(location);
                int left = location[0];
                int top = location[1];
                int bottom = top + view.getHeight();
                int right = left + view.getWidth();
                if (motionEvent.getX() > left && motionEvent.getX() < right && motionEvent.getY() > top
                        && motionEvent.getY() < bottom) {
                    return false;
                }
                // Turning focusability off drops the field's focus; re-enabling focus in touch
                // mode lets a later tap focus it again.
                view.setFocusable(false);
                view.setFocusableInTouchMode(true);
                return true;
            }
            // Focus on a view other than an EditText, or a null view or event, never hides the
            // keyboard.
            return false;
        }
        return false;
    }
}
