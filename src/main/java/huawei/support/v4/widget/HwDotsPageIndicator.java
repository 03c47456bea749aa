/*
 * A View that shows a ViewPager's position either as a row of dots, with the current page as a
 * larger dot in a separate colour, or as a "current/total" text label. setViewPager binds it to a
 * pager: it listens for page changes and watches the adapter for count changes. Each change
 * updates the shared pageCount and currentPage, rebuilds the dot x positions or the label, and
 * triggers a redraw in onDraw. Optional auto play posts a runnable on a Handler that advances the
 * pager every five seconds, starts on attach and is cancelled on detach.
 */
package huawei.support.v4.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import huawei.support.v4.R;

import java.util.Locale;

/**
 * Registers itself as the pager's page-change listener and passes all three callbacks on to the
 * listener set through setOnPageChangeListener.
 */
public class HwDotsPageIndicator extends View implements ViewPager.OnPageChangeListener {

    /**
     * Delay in milliseconds before the first automatic advance and between later ones.
     */
    private static final int AUTO_PLAY_TIME = 5000;

    private static final String TAG = "HwDotsPageIndicator";

    private int unselectedDotColor;

    private int selectedDotColor;

    private int dotGap;

    /**
     * Fixed at construction: init creates only the paints and sizes for the chosen mode, so fields
     * for the other mode stay unset.
     */
    private boolean showAsDot;

    private boolean autoPlay;

    private int dotSize;

    private int selectedDotSize;

    private int currentPage;

    private int pageCount;

    private int topMargin;

    private int bottomMargin;

    /**
     * Kept by the attach-state listener; onPageSelected uses it to decide whether to redraw.
     */
    private boolean attached;

    private float selectedDotX;

    private float dotRadius;

    private float dotCenterY;

    /**
     * Centre x of each dot, one per page, rebuilt whenever computeDotPositions runs.
     */
    private float[] dotXs;

    private float textX;

    private float textY;

    private Paint unselectedPaint;

    private Paint selectedPaint;

    private Paint textPaint;

    private float textHeight;

    private ViewPager viewPager;

    /**
     * Adapter the observer is registered on, kept so the observer can be unregistered when another
     * pager is bound.
     */
    private PagerAdapter observedAdapter;

    private DataSetObserver dataSetObserver;

    private Paint.FontMetrics fontMetrics;

    private ViewPager.OnPageChangeListener pageChangeListener;

    private Handler handler;

    private String pageLabel;

    /**
     * Only affects dot mode; the text label is mirrored for RTL whatever this is set to.
     */
    private boolean rtlEnable = true;

    // Advances to the next page, wrapping to the first one, and reschedules itself while auto play is on.
    private Runnable autoPlayRunnable = () -> {
        if (viewPager == null || viewPager.getAdapter() == null) {
            Log.w(TAG, "Runnable, mViewPager=" + viewPager);
            return;
        }
        // Fewer than two pages gives nothing to cycle through, and the runnable is not reposted,
        // so auto play stops here.
        if (2 > viewPager.getAdapter().getCount()) {
            Log.w(TAG, "the page count is less than two");
            return;
        }
        int cur = viewPager.getCurrentItem();
        // From the last page it jumps straight to the first without animation; other pages
        // smooth-scroll forward.
        if (cur == viewPager.getAdapter().getCount() - 1) {
            viewPager.setCurrentItem(0, false);
        } else {
            viewPager.setCurrentItem(cur + 1, true);
        }
        // Reposts only while autoPlay is still true, so stopAutoPlay ends the loop.
        if (autoPlay) {
            handler.postDelayed(this.autoPlayRunnable, AUTO_PLAY_TIME);
        }
    };

    public HwDotsPageIndicator(Context context) {
        this(context, null);
    }

    public HwDotsPageIndicator(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public HwDotsPageIndicator(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attributes left unset default to no auto play, dot mode and the library's colour
        // resources.
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.HwDotsPageIndicator,
                defStyleAttr, 0);
        autoPlay = ta.getBoolean(R.styleable.HwDotsPageIndicator_isAutoPlay, false);
        unselectedDotColor = ta.getColor(R.styleable.HwDotsPageIndicator_unselectedDotColor,
                ContextCompat.getColor(getContext(), R.color.hwdotspageindicator_emui_gray_3));
        selectedDotColor = ta.getColor(R.styleable.HwDotsPageIndicator_selectedDotColor,
                ContextCompat.getColor(getContext(), R.color.emui_accent));
        showAsDot = ta.getBoolean(R.styleable.HwDotsPageIndicator_isShowAsDot, true);
        // Recycled before init, which only needs the colour and mode fields already copied out.
        ta.recycle();
        init();
    }

    private void init() {
        if (showAsDot) {
            initDotStyle();
        } else {
            initTextStyle();
        }
        if (autoPlay) {
            createHandler();
        }

        // On detach only pending runs are removed and autoPlay stays true, so attaching again
        // restarts the five-second cycle.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View view) {
                attached = true;
                if (autoPlay) {
                    startAutoPlay();
                }
            }

            @Override
            public void onViewDetachedFromWindow(View view) {
                attached = false;
                if (autoPlay && handler != null) {
                    handler.removeCallbacks(autoPlayRunnable);
                }
            }
        });
    }

    private void initTextStyle() {
        Resources res = getResources();
        topMargin = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_l);
        bottomMargin = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_l);
        int textSize = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_emui_master_body_2_dp);
        int textColor = ContextCompat.getColor(getContext(), R.color.hwdotspageindicator_emui_gray_2);
        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setTextSize(textSize);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        fontMetrics = textPaint.getFontMetrics();
        // Full height of a text line from font metrics, used for the desired height and for
        // placing the baseline.
        textHeight = fontMetrics.bottom - fontMetrics.top;
    }

    private void initDotStyle() {
        Resources res = getResources();
        dotSize = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_default_dot_size);
        dotGap = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_default_gap);
        selectedDotSize = res.getDimensionPixelSize(
                R.dimen.hwdotspageindicator_default_selected_dot_size);
        topMargin = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_m);
        bottomMargin = res.getDimensionPixelSize(R.dimen.hwdotspageindicator_margin_m);
        // Radius of unselected dots; the selected dot's radius is taken from selectedDotSize at
        // draw time.
        dotRadius = dotSize / 2f;
        unselectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        unselectedPaint.setColor(unselectedDotColor);
        selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectedPaint.setColor(selectedDotColor);
    }

    private void createHandler() {
        handler = new Handler();
    }

    public void setViewPager(ViewPager pager) {
        // A pager without an adapter is rejected and any earlier binding stays in place.
        if (pager == null || pager.getAdapter() == null) {
            Log.w(TAG, "setViewPage, viewPager = " + pager);
            return;
        }
        // Unhooks the old pager and adapter first, so their callbacks no longer change this
        // indicator.
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(this);
        }
        if (observedAdapter != null) {
            observedAdapter.unregisterDataSetObserver(dataSetObserver);
        }
        viewPager = pager;
        setPageCount(viewPager.getAdapter().getCount());
        observedAdapter = viewPager.getAdapter();
        // The observer looks up the count through the viewPager field, so it reads whichever pager
        // is bound when the change arrives.
        dataSetObserver = new DataSetObserver() {
            @Override
            public void onChanged() {
                setPageCount(viewPager.getAdapter().getCount());
            }
        };
        observedAdapter.registerDataSetObserver(dataSetObserver);
        pager.addOnPageChangeListener(this);
        // Syncs the selected page with the pager's current item.
        updateCurrentPosition();
    }

    public void startAutoPlay() {
        autoPlay = true;
        if (handler == null) {
            createHandler();
        }
        // Removing first keeps a single pending run, however many times this is called.
        handler.removeCallbacks(autoPlayRunnable);
        handler.postDelayed(autoPlayRunnable, AUTO_PLAY_TIME);
    }

    public void stopAutoPlay() {
        autoPlay = false;
        if (handler != null) {
            handler.removeCallbacks(autoPlayRunnable);
        }
        // Dropping the handler makes the next startAutoPlay create a new one.
        handler = null;
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        pageChangeListener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }
    }

    @Override
    public void onPageSelected(int position) {
        Log.w(TAG, "currentPosition is " + position);
        // While attached the change goes through setSelectedPage, which skips repeats and redraws;
        // while detached the state is only synced from the pager.
        if (attached) {
            setSelectedPage(position);
        } else {
            updateCurrentPosition();
        }
        if (pageChangeListener != null) {
            pageChangeListener.onPageSelected(position);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        if (pageChangeListener != null) {
            pageChangeListener.onPageScrollStateChanged(state);
        }
    }

    /**
     * Positions are recomputed at once for the current width, and layout and redraw are requested.
     */
    private void setPageCount(int pageCount) {
        this.pageCount = pageCount;
        updateIndicator();
        requestLayout();
        invalidate();
    }

    private void updateIndicator() {
        if (showAsDot) {
            computeDotPositions();
        } else {
            computeTextPosition();
        }
    }

    private void computeDotPositions() {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        // Despite its name, center is the left edge of the centred row. Example: width 200, no
        // padding, dotSize 6, gap 4, selectedDotSize 10, three pages gives a desired width of 30,
        // center 85, first dot at 90 and dots at 90, 100 and 110.
        float center = ((getWidth() - getPaddingRight() - paddingLeft - getDesiredWidth()) / 2f)
                + paddingLeft;
        float left = center + (selectedDotSize / 2f);
        dotXs = new float[pageCount];
        for (int i = 0; i < pageCount; i++) {
            dotXs[i] = left + (dotSize + dotGap) * i;
        }
        // Vertical middle of the band made of both margins and the selected dot, below the top
        // padding.
        dotCenterY = paddingTop + (topMargin + bottomMargin + selectedDotSize) / 2f;
        updateCurrentPosition();
    }

    private void computeTextPosition() {
        int paddingLeft = getPaddingLeft();
        int paddingTop = getPaddingTop();
        float center = ((getWidth() - getPaddingRight() - paddingLeft) / 2f) + paddingLeft;
        textX = center;
        // Centres the text line in its band: the band's middle plus half the line height gives the
        // line bottom, and subtracting fontMetrics.bottom gives the baseline.
        textY = paddingTop + (textHeight + topMargin + bottomMargin) / 2
               + textHeight / 2 - fontMetrics.bottom;
        updateCurrentPosition();
    }

    private void updateCurrentPosition() {
        // Read from the pager rather than kept locally; with no pager the first page is used.
        currentPage = (viewPager != null) ? viewPager.getCurrentItem() : 0;
        if (!showAsDot) {
            // In RTL the total comes first: page 2 of 5 reads "5/2" instead of "2/5".
            if (isRtlLocale()) {
                pageLabel = pageCount + "/" + (1 + currentPage);
            } else {
                pageLabel = (1 + currentPage) + "/" + pageCount;
            }
        } else if (pageCount > 0) {
            selectedDotX = (rtlEnable && isRtlLocale())
                    ? dotXs[(pageCount - 1) - currentPage] : dotXs[currentPage];
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int desiredHeight = getDesiredHeight();
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int height;
        // EXACTLY takes the given height, AT_MOST caps it at the desired height, and UNSPECIFIED
        // uses the desired height.
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                height = MeasureSpec.getSize(heightMeasureSpec);
                break;
            case MeasureSpec.AT_MOST:
                height = MeasureSpec.getSize(heightMeasureSpec);
                if (desiredHeight < height) {
                    height = desiredHeight;
                }
                break;
            default:
                height = desiredHeight;
                break;
        }
        setMeasuredDimension(widthMeasureSpec, height);
        updateIndicator();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Recomputes positions for the new size, since the dot and text x values depend on
        // getWidth().
        setMeasuredDimension(w, h);
        updateIndicator();
    }

    private int getDesiredHeight() {
        // Both margins, the selected dot size or the text height rounded half up, and the vertical
        // padding.
        return topMargin + bottomMargin
                + (showAsDot ? selectedDotSize : (int) (textHeight + 0.5f))
                + getPaddingTop() + getPaddingBottom();
    }

    private int getDesiredWidth() {
        // Every dot at dotSize with one widened to selectedDotSize, plus the gaps between them;
        // for three pages with sizes 6 and 10 and gap 4: 10 - 6 + 18 + 8 = 30.
        return selectedDotSize - dotSize + dotSize * pageCount
            + (pageCount - 1) * dotGap;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // With no pages nothing is drawn, so dotXs and pageLabel are never read.
        if (pageCount > 0) {
            if (showAsDot) {
                // The selected dot is drawn last, over the unselected dot at the same x.
                drawUnselectedDots(canvas);
                drawSelectedDot(canvas);
            } else {
                drawPageLabel(canvas);
            }
        }
    }

    private void drawPageLabel(Canvas canvas) {
        if (canvas == null) {
            Log.w(TAG, "drawNumText, the canvas is null.");
            return;
        }
        canvas.drawText(pageLabel, textX, textY, textPaint);
    }

    private void drawUnselectedDots(Canvas canvas) {
        if (canvas == null) {
            Log.w(TAG, "drawUnselected, the canvas is null.");
            return;
        }
        for (int i = 0; i < pageCount; i++) {
            canvas.drawCircle(dotXs[i], dotCenterY, dotRadius, unselectedPaint);
        }
    }

    private void drawSelectedDot(Canvas canvas) {
        if (canvas == null) {
            Log.w(TAG, "drawSelected, the canvas is null.");
            return;
        }
        canvas.drawCircle(
                selectedDotX,
                dotCenterY,
                selectedDotSize / 2f,
                selectedPaint);
    }

    public void setSelectedPage(int selectedPage) {
        // Repeating the current page, or having no pages, changes nothing.
        if ((selectedPage == currentPage) || (pageCount == 0)) {
            Log.w(TAG, "setSelectedPage : mCurrentPage = " + currentPage + ", now = "
                + selectedPage + ", mPageCount = " + pageCount);
            return;
        }
        currentPage = selectedPage;
        // updateCurrentPosition reads currentPage back from a bound pager, so the drawn position
        // follows the pager's current item.
        updateCurrentPosition();
        invalidate();
    }

    private boolean isRtlLayout() {
        return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
    }

    private boolean isRtlLocale() {
        final String LANGUAGE_AR = "ar";
        final String LANGUAGE_FA = "fa";
        final String LANGUAGE_HE = "iw";
        final String LANGUAGE_UG = "ug";
        final String LANGUAGE_UR = "ur";
        final String language = Locale.getDefault().getLanguage();
        // Matches by substring on the default locale's language code ("iw" is Java's code for
        // Hebrew), and also counts an RTL layout direction.
        return language.contains(LANGUAGE_AR)
                || language.contains(LANGUAGE_FA)
                || language.contains(LANGUAGE_HE)
                || language.contains(LANGUAGE_UG)
                || language.contains(LANGUAGE_UR)
                || isRtlLayout();
    }

    /**
     * Changes only whether dots are mirrored; the new selected position is computed and redrawn at
     * once.
     */
    public void setRtlEnable(boolean enable) {
        rtlEnable = enable;
        updateCurrentPosition();
        invalidate();
    }
}
