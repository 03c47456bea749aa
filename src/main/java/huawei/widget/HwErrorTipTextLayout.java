/*
 * Wraps a single EditText in a vertical LinearLayout and shows an error line under it, switching
 * the field's background between a normal and an error drawable. Constructor attributes pick the
 * backgrounds, the error text appearance, the enabled switch and a ShapeMode. BUBBLE or LINEAR
 * decides which pair of backgrounds is used and whether the field is first put inside an inner
 * row. When inflation or code adds the EditText, addView passes it to setEditText, which styles it
 * and creates the error TextView. setError then fades that view and, when the fade ends, updates
 * its visibility and the field's background. The hint and error setters do nothing until an
 * EditText has been added.
 */
package huawei.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.huawei.emui.R;

/**
 * 异常提示EditText封装的layout容器
 *
 */
public class HwErrorTipTextLayout extends LinearLayout {
    /**
     * The single child field, set once by setEditText and null until then.
     */
    private EditText editText;

    /**
     * Background resource ids are 0 when the attribute is absent; editTextBg and errorResBg serve
     * BUBBLE, while linearEditBg and errorLinearEditBg serve LINEAR.
     */
    private int editTextBg;

    private int linearEditBg;

    private int errorLinearEditBg;

    private TextView errorView;

    private ShapeMode shapeMode;

    private int errorTextAppearance;

    private int errorResBg;

    /**
     * Gates setError; setErrorEnabled can change it only after the error view exists.
     */
    private boolean errorEnabled;

    public HwErrorTipTextLayout(Context context) {
        this(context,null);
    }

    public HwErrorTipTextLayout(Context context, AttributeSet attrs) {
        this(context,attrs,R.attr.errorTextStyle);
    }

    public HwErrorTipTextLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(ContextWrapperHelper.wrapContext(context), attrs, defStyleAttr);

        // Reads from super.getContext(), the context actually handed to the superclass, so
        // attributes resolve against whatever wrapContext returned rather than the caller's
        // context.
        initAttributes(super.getContext(), attrs, defStyleAttr);
    }

    private void initAttributes(Context context, AttributeSet attrs, int defStyleAttr) {
        setOrientation(VERTICAL);
        setAddStatesFromChildren(true);
        // shape_mode is used as an index into ShapeMode.values(), so its values must match the
        // enum's declaration order; 0 selects the first constant.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HwErrorTipTextLayout, defStyleAttr, R.style.Widget_Emui_HwErrorTipTextLayout);
        //获取包裹EditText的背景
        editTextBg = array.getResourceId(R.styleable.HwErrorTipTextLayout_editTextBg, 0);
        //获取扩展样式EditText的背景
        linearEditBg = array.getResourceId(R.styleable.HwErrorTipTextLayout_linearEditBg, 0);
        //获取异常背景
        errorResBg = array.getResourceId(R.styleable.HwErrorTipTextLayout_errorResBg, 0);
        //异常提示的样式
        errorTextAppearance = array.getResourceId(R.styleable.HwErrorTipTextLayout_errorTextAppearance, 0);
        //异常对应的扩展EditText的背景
        errorLinearEditBg = array.getResourceId(R.styleable.HwErrorTipTextLayout_errorLinearEditBg, 0);
        //异常提示打开开关和关闭开关
        errorEnabled = array.getBoolean(R.styleable.HwErrorTipTextLayout_errorEnabled, true);
        //获取HwErrorTipTextLayout对应的shape样式序号
        int shapeModeIndex = array.getInt(R.styleable.HwErrorTipTextLayout_shape_mode, 0);
        //按序号转换为shape样式枚举
        shapeMode = ShapeMode.values()[shapeModeIndex];

        // Must come after every read, since the array cannot be used once recycled.
        array.recycle();
        //设置可访问性委托
        setAccessibilityDelegate(new ErrorTipAccessibilityDelegate());
    }

    @Override
    public void addView(View view, int index, ViewGroup.LayoutParams params) {
        // The EditText always goes to index 0, whatever index was requested, because setEditText
        // has already appended the error view through this method. For example, an empty layout
        // ends as [field, error] rather than [error, field].
        if (view instanceof EditText) {
            //设置是EditText
            setEditText((EditText) view);
            if(shapeMode == ShapeMode.LINEAR){
                //定制shape样式独有设置组合样式
                LinearLayout layout = new LinearLayout(getContext());
                // In LINEAR mode the field sits in a new row with a minimum height, and that row
                // becomes this layout's child, so the field's parent is the row.
                layout.setGravity(Gravity.CENTER_VERTICAL);
                layout.setMinimumHeight(getResources().getDimensionPixelSize(R.dimen.hwedittext_linear_combination_min_height));
                layout.addView(view, toLinearLayoutParams(params));
                //添加给父类
                super.addView(layout, 0);
            }else {
                super.addView(view, 0, toLinearLayoutParams(params));
            }
        } else {
            super.addView(view, index, params);
        }
    }

    private void setEditText(EditText editText) {
        // A second EditText throws, even if the first has since been removed.
        if(this.editText != null){
            //如果已经设置过不能再次设置
            throw new IllegalArgumentException("We already have an EditText, can only have one");
        }
        //设置原生EditText
        this.editText = editText;
        int imeOptions = this.editText.getImeOptions();
        // OR-ing keeps the existing IME options while stopping the keyboard from using fullscreen
        // extract mode.
        this.editText.setImeOptions(imeOptions | EditorInfo.IME_FLAG_NO_FULLSCREEN);
        if(shapeMode == ShapeMode.BUBBLE){
            // The background is set before addErrorTextView because a drawable with padding can
            // change the field's padding, which the error view then copies.
            this.editText.setBackgroundResource(editTextBg);
        }else {
            this.editText.setBackgroundResource(linearEditBg);
        }

        //添加异常提示View
        addErrorTextView();
    }

    /**
     * 直接返回LinearLayout.LayoutParams对象
     */
    private LinearLayout.LayoutParams toLinearLayoutParams(ViewGroup.LayoutParams params) {
        // Margins, weight and gravity are kept when the original params carry them.
        if (params instanceof LinearLayout.LayoutParams) {
            // This check must come first, since LinearLayout params are also MarginLayoutParams
            // and the margin copy would lose weight and gravity; plain params keep only width and
            // height.
            return new LinearLayout.LayoutParams((LinearLayout.LayoutParams) params);
        }
        if (params instanceof ViewGroup.MarginLayoutParams) {
            return new LinearLayout.LayoutParams((ViewGroup.MarginLayoutParams) params);
        }
        return new LinearLayout.LayoutParams(params);
    }

    /**
     * 返回EditText对象
     */
    public EditText getEditText() {
        return editText;
    }

    /**
     * 设置提示
     */
    public void setHint(CharSequence hint) {
        // Without a field the hint is dropped, not stored.
        if(editText != null){
            //直接设置原生EditText对应的提示方法
            editText.setHint(hint);
            //发送无障碍事件
            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
    }

    public CharSequence getHint(){
        return editText == null ? null : editText.getHint();
    }

    /**
     * 设置异常提示时动态改变异常提示的文字信息
     */
    public void setError(final CharSequence error){
        // Without a field, or while errors are disabled, the text is discarded rather than kept
        // for later.
        if(editText != null && errorView != null && errorEnabled){
            // Null and empty both mean no error, which fades the line out.
            final boolean hasError = !TextUtils.isEmpty(error);
            //改变文本
            errorView.setText(error);
            //做动画
            errorView.animate().setInterpolator(new LinearInterpolator()).setDuration(200).alpha(hasError ? 1f : 0f).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Runs when the 200 ms fade ends, so the field's background changes only after
                    // the fade.
                    super.onAnimationEnd(animation);
                    //设置背景
                    setBackground(hasError);
                    //设置TextView的透明度
                    errorView.setAlpha(hasError ? 1f : 0f);
                    //设置显示逻辑
                    errorView.setVisibility(hasError ? VISIBLE : View.GONE);
                }
            }).start();

            sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_CONTENT_CHANGED);
        }
    }

    /**
     * 获取异常提示信息
     */
    public CharSequence getError(){
        // Returns the last text set, even while it is hidden or disabled.
        return errorView != null ? errorView.getText() : null;
    }

    public void setErrorEnabled(boolean enabled){
        //状态未变化则不做处理
        if(enabled == errorEnabled){
            return;
        }
        //判断是否有errorView
        if(errorView != null){
            errorView.setAlpha(enabled ? 1f : 0f);
            errorView.setVisibility(enabled ? VISIBLE : GONE);
            errorEnabled = enabled;
        }
    }

    /**
     * 创建并添加异常提示TextView
     */
    private void addErrorTextView() {
        //初始化errorTextView
        errorView = new TextView(getContext());
        //设置默认不可见
        errorView.setVisibility(GONE);
        //动态设置padding值保持一致的对齐
        int top = shapeMode == ShapeMode.LINEAR ? 0
                :getResources().getDimensionPixelSize(R.dimen.hwedittext_dimens_text_margin_fifth);
        // Start and end padding copy the field's so the error text lines up with the typed text;
        // BUBBLE also adds a top gap from a dimension resource, while LINEAR adds none.
        errorView.setPaddingRelative(editText.getPaddingStart(), top, editText.getPaddingEnd(), 0);
        //设置样式文件
        androidx.core.widget.TextViewCompat.setTextAppearance(errorView, errorTextAppearance);

        // Takes the overridden addView's non-EditText branch and is appended at the end.
        addView(errorView);
    }

    /**
     * 根据是否有异常切换EditText的背景
     */
    private void setBackground(boolean hasError){
        if(editText == null || errorView == null){
            return;
        }
        //如果shapeMode为包裹样式
        if(shapeMode == ShapeMode.BUBBLE){

            // An id of 0, left when the attribute is missing, clears the background.
            editText.setBackgroundResource(hasError ? errorResBg : editTextBg);
        }else {
            editText.setBackgroundResource(hasError ? errorLinearEditBg : linearEditBg);
        }
    }

    /**
     * 辅助功能委托类
     */
    private class ErrorTipAccessibilityDelegate extends AccessibilityDelegate {
        @Override
        public void onInitializeAccessibilityEvent(View host, AccessibilityEvent event) {
            super.onInitializeAccessibilityEvent(host, event);
            // Accessibility events report this widget's simple class name instead of
            // LinearLayout's.
            event.setClassName(HwErrorTipTextLayout.class.getSimpleName());
        }

        @Override
        public void onPopulateAccessibilityEvent(View host, AccessibilityEvent event) {
            super.onPopulateAccessibilityEvent(host, event);
        }
    }
}
