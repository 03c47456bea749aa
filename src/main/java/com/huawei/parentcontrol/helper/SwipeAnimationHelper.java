/*
 * Animates the action icons revealed under a SwipeLayout item while it is swiped. On each drag
 * callback it maps the layout status to a state number and, using the previous state and whether
 * the finger is down, chooses one of three paths: relay the bottom children directly, run an
 * AnimatorSet of link, alpha and scale animators, or slide the surface away with a separate slide
 * animator. It measures the gaps around the bottom view's children once, lazily, then rewrites
 * those gaps so the children spread out, one gap widens, and the delete icon scales or ends up
 * centred. All paths share mCurrentOffsets, which layoutChildren applies, and mStartOffsets and
 * mTargetOffsets, which the animators interpolate between. Call setDragEdge before dragging. When
 * the slide animation ends, the item is marked settled and drags are ignored until resetSettled.
 */
package com.huawei.parentcontrol.helper;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;

import com.huawei.drawable.delete.DeleteDrawable;
import com.huawei.parentcontrol.utils.common.CommonUtils;

import huawei.android.widget.SwipeLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Optional;

/**
 * 左滑待办助手类
 * 在linkage模式下，根据控件宽度分配移动距离
 * 在Action模式下，根据手指触控位置和整体宽度作比例处理，根据触控长度的增长，放大待办icon大小
 */
public class SwipeAnimationHelper {
    /**
     * The icon scale reached when the open or slide-out animation runs; updateDeleteDrawable maps
     * 1.2 to the top of its second range.
     */
    private static final float ACTION_SCALE_MAX = 1.2f;

    /**
     * distributeOffsets gives the primary gap one sixth of the distance; for example, 120 px adds
     * 20 px to that gap.
     */
    private static final float ACTION_SCALE_DIVIDER = 6.0f;

    /**
     * The scale added when delta equals the action threshold, so computeScale reaches about 1.05
     * there; updateDeleteDrawable also uses it as the width of its first range.
     */
    private static final float ACTION_SCALE_THRESHOLD = 0.049999952f;

    /**
     * The value passed to h at the 1.05 boundary between the two ranges in updateDeleteDrawable.
     */
    private static final float DRAWABLE_FRAME_THRESHOLD = 0.5f;

    /**
     * The alpha last applied by the alpha animator; the close animation and the return from Limit
     * fade from this value.
     */
    private float mAlpha;

    private float mAlphaStart;

    private float mAlphaEnd;

    private ValueAnimator mAlphaAnimator;

    private int mAlphaDuration = 50;

    private int mAnchorX;

    private AnimatorSet mAnimatorSet;

    private int mActionThreshold;

    private int mDragDistance;

    private DeleteDrawable mDeleteDrawable;

    private View mDeleteView;

    private float mEndScale;

    private float mStartScale;

    /**
     * The finger-down flag from the last drag callback; the link animator moves offsets only while
     * it is true.
     */
    private boolean mIsDragging;

    /**
     * Stays false until initDragState has run once; shouldHandleDrag reads it to trigger that
     * first measurement.
     */
    private boolean mIsPrepared = false;

    private boolean mIsRtl;

    /**
     * Set when the slide-out animation ends with a listener registered; while it is true, drag
     * callbacks return early.
     */
    private boolean mIsSettled = false;

    private int mLinkDuration = 200;

    private int mScaleDuration = 200;

    private ValueAnimator mScaleAnimator;

    private SwipeFinishListener mSwipeFinishListener;

    /**
     * Fixed-size lists with one entry per gap, created in setupDeleteView. The animators
     * interpolate from mStartOffsets to mTargetOffsets into mCurrentOffsets.
     */
    private List<Float> mStartOffsets;

    private List<Float> mTargetOffsets;

    /**
     * Index into the gap lists of the gap that gets the averaged share or the centring offset.
     * mSecondaryIndex indexes mChildViews and picks the delete icon.
     */
    private int mPrimaryIndex;

    private int mSecondaryIndex;

    private int mSlideDuration = 400;

    private int mSlideEnd;

    private int mSlideStart;

    /**
     * The x position a drag distance inward from the anchor edge; each callback measures delta
     * from it.
     */
    private int mThresholdX;

    /**
     * The sum of all gaps, reduced by the primary gap in setupDeleteView so the other gaps' shares
     * add up to one.
     */
    private int mTotalWidth;

    private ValueAnimator mSlideAnimator;

    private View mSurfaceView;

    private View mBottomView;

    private List<View> mChildViews = new ArrayList<>();

    /**
     * The gap before each child plus the trailing gap, so it holds one more entry than
     * mChildViews; mCurrentOffsets uses the same indexing.
     */
    private List<Integer> mChildWidths = new ArrayList<>();

    private List<Float> mCurrentOffsets = new ArrayList<>();

    private SwipeLayout mSwipeLayout;

    private SwipeLayout.DragEdge mDragEdge;

    private SwipeLayout.OnDragListener mDragListener = new SwipeLayout.OnDragListener() {
        @Override
        public void onDrag(float progress, SwipeLayout.Status status, boolean isDragUp) {
            // Measurement happens on the first callback for this edge, or once after a pending
            // reset, reading the bottom children's positions at that moment.
            if (mSwipeLayout.getDragEdge() == mDragEdge && shouldHandleDrag()) {
                initDragState();
            }
            if (mSwipeLayout.getDragEdge() != mDragEdge) {
                return;
            }
            //如果侧滑已经结束并停留在待办态，不再对待办View进行动画处理
            if (mIsSettled) {
                return;
            }

            // While sliding out, the slide animator controls the layout, so drag updates are
            // dropped.
            if (mSlideAnimator.isRunning()) {
                return;
            }
            // 记录拖动状态
            mIsDragging = isDragUp;
            // 把交互状态转换为拖动状态
            int state = statusToState(status);
            // For example, with a width of 1000, a threshold x of 700 and progress 0.8, distance
            // is 800 and delta is 100.
            int distance = (int) (progress * mSwipeLayout.getMeasuredWidth());
            // 当前手指触控位置距离划出来的边界(Open或者Limit)的距离
            int delta = Math.abs(distance - mThresholdX);
            // Middle, Open and unmapped statuses leave the icons at delta 0: gaps at their
            // measured widths and the icon at scale 1.
            if (state <= 2) {
                // 当手指滑动时，只需要重设一次透明度
                mAlphaEnd = 1.0f;
                resetChildAlpha();
                updateOffsets(isDragUp, 0);
                handleActionScale(isDragUp, 0);
                // 记录上次的状态
                mDragState = state;
            } else if (state > 2 && state <= 3) {
                // Viscous.
                handleViscousDrag(isDragUp, delta);
                // 记录上次的状态
                mDragState = state;
            } else {
                // Limit or Full.
                handleOpenDrag(isDragUp, delta, state);
                // 记录上次的状态
                mDragState = state;
            }
        }
    };

    /**
     * The state of the previous callback. handleViscousDrag and startOpenAnimation read it before
     * the listener overwrites it, to detect crossing into or out of Limit.
     */
    private int mDragState = 0;

    private ValueAnimator mLinkAnimator;

    /**
     * Consumed by shouldHandleDrag, which clears it after one re-initialisation.
     */
    private boolean mPendingReset = false;

    /**
     * 左滑待办辅助类的构造
     *
     * @param context context
     * @param swipeLayout swipeLayout
     */
    public SwipeAnimationHelper(Context context, SwipeLayout swipeLayout) {
        // Link, alpha and scale run as one set for the open and return animations, while the slide
        // animator runs alone. Drag callbacks can arrive as soon as the listener is added, and
        // they do nothing until the drag edge is set.
        mAnimatorSet = new AnimatorSet();
        mSwipeLayout = swipeLayout;
        mSwipeLayout.addOnDragListener(mDragListener);

        initLinkAnimator(context);
        setupLinkListener();
        initAlphaAnimator();
        initAlphaListener();

        initScaleAnimator(context);
        setupScaleListener();
        initSlideAnimator(context);
        setupSlideListeners();
        // 铰链效果、透明动画与缩放动画同时执行
        mAnimatorSet.playTogether(mLinkAnimator, mAlphaAnimator, mScaleAnimator);
    }

    /**
     * 计算删除图标居中时各子控件的偏移
     *
     * @param offsets offsets
     */
    private void calcOffsets(List<Float> offsets) {
        // This offset centres the delete icon in the bottom view; for example, a width of 400 and
        // an icon of 40 give 180.
        float lastOffset = mBottomView.getWidth() / 2.0f - mDeleteView.getWidth() / 2.0f;
        offsets.set(mPrimaryIndex, lastOffset);
        int sum = 0;
        // This sums child widths, not gaps, over all children but the last.
        for (int i = 0; i < mChildViews.size() - 1; i++) {
            sum += mChildViews.get(i).getWidth();
        }
        // 根据比例分配距离
        float width = lastOffset - sum;
        // The space left over is split among the non-primary gaps in proportion to their measured
        // widths. A gap holding half of mTotalWidth gets half of it.
        for (int i = 0; i < mChildWidths.size(); i++) {
            if (i == mPrimaryIndex) {
                continue;
            }
            offsets.set(i, mChildWidths.get(i) / (float) mTotalWidth * width);
        }
    }

    /**
     * 计算在Action模式下，手指松开后删除图标的大小
     *
     * @param distance distance
     */
    private void applyScaleProgress(int distance) {
        // 根据进度，计算当前应该展示的图标大小
        float progress = (mEndScale - 1.0f) * distance / mActionThreshold + 1.0f;
        // mEndScale comes from computeScale(distance); for example, with a threshold of 200 and a
        // distance of 100, mEndScale is 1.025 and the applied scale is 1.0125.
        mDeleteView.setScaleX(progress);
        mDeleteView.setScaleY(progress);
        updateDeleteDrawable(progress);
    }

    /**
     * 根据控件宽度分配移动距离
     *
     * @param distance distance
     * @param offsets offsets
     */
    private void distributeOffsets(int distance, List<Float> offsets) {
        // 获取平均移动距离
        float averageOffset = distance / ACTION_SCALE_DIVIDER;
        // The non-primary shares add up to one, so the gaps grow by exactly distance in total. For
        // example, with a primary gap of 160, a single other gap of 100 (mTotalWidth 100) and a
        // distance of 120, the gaps become 180 and 200.
        for (int i = 0; i < mChildWidths.size(); i++) {
            int width = mChildWidths.get(i);
            if (i == mPrimaryIndex) {
                offsets.set(i, width + averageOffset);
                continue;
            }
            // 按照控件宽度分配剩余的distance
            offsets.set(i, width + (distance - averageOffset) * (width / (float) mTotalWidth));
        }
    }

    private float computeScale(int distance) {
        // This is linear in delta; for example, with a threshold of 200, a delta of 100 gives
        // 1.025.
        return distance * ACTION_SCALE_THRESHOLD / mActionThreshold + 1.0f;
    }

    private Optional<View> getChildView(int index) {
        // Empty when the bottom view is not a ViewGroup or the index is past its children;
        // setupDeleteView then leaves the delete view unset.
        if (!(mBottomView instanceof ViewGroup)) {
            return Optional.empty();
        }
        ViewGroup container = (ViewGroup) mBottomView;
        if (index >= container.getChildCount()) {
            return Optional.empty();
        }
        return Optional.of(container.getChildAt(index));
    }

    /**
     * 把交互状态转换为拖动状态
     *
     * @param status status
     * @return int
     */
    private int statusToState(SwipeLayout.Status status) {
        // The numbers rise with swipe extent, so callers can compare ranges with <= and >.
        switch (status) {
            case Middle:
                return 1;
            case Open:
                return 2;
            case Viscous:
                return 3;
            case Limit:
                return 4;
            case Full:
                return 5;
            default:
                return 0;
        }
    }

    private void initAlphaAnimator() {
        mAlphaAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mAlphaAnimator.setInterpolator(new LinearInterpolator());
        mAlphaAnimator.setDuration(mAlphaDuration);
    }

    private void initAlphaListener() {
        mAlphaAnimator.addUpdateListener(animation -> onAlphaUpdate(animation));
    }

    private void initLinkAnimator(Context context) {
        mLinkAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mLinkAnimator.setInterpolator(
            AnimationUtils.loadInterpolator(context, 34078893));
        mLinkAnimator.setDuration(mLinkDuration);
    }

    private void setupLinkListener() {
        mLinkAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    return;
                }
                if (!(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }

                float fraction = ((Float) animation.getAnimatedValue()).floatValue();
                // After the finger lifts, updateOffsets interpolates at the link animator's
                // fraction itself.
                if (!mIsDragging) {
                    return;
                }
                interpolateOffsets(fraction);
                layoutChildren();
            }
        });
    }

    private void setupSlideListeners() {
        mSlideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    return;
                }
                if (!(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float fraction = ((Float) animation.getAnimatedValue()).floatValue();
                // Moving the surface resizes the bottom view, so the centred targets are
                // recomputed every frame before interpolating.
                layoutSurface(fraction);
                // 更新offsets
                calcOffsets(mTargetOffsets);
                for (int i = 0; i < mStartOffsets.size(); i++) {
                    float startOffset = mStartOffsets.get(i);
                    float endOffset = mTargetOffsets.get(i);
                    float offset = startOffset + fraction * (endOffset - startOffset);
                    mCurrentOffsets.set(i, offset);
                }
                layoutChildren();
            }
        });
        mSlideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // Without a registered listener, the item is never marked settled and drag
                // handling continues.
                if (mSwipeFinishListener != null) {
                    mIsSettled = true;
                    mSwipeFinishListener.onSwipeFinished(mSwipeLayout);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    private void initSlideAnimator(Context context) {
        mSlideAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mSlideAnimator.setInterpolator(
            AnimationUtils.loadInterpolator(context, 34078893));
        mSlideAnimator.setDuration(mSlideDuration);
    }

    /**
     * 根据拖动边的位置，获取触控控件，并初始化offsets，现有的宽度
     *
     */
    private void setupDeleteView() {
        // 计算子控件的间距
        computeChildWidths();
        // 计算当前待办的主控件和触控控件索引
        computeIndices();
        // The delete icon is the child at the secondary index; if it is missing, no start or
        // target lists are created.
        Optional<View> view = getChildView(mSecondaryIndex);
        if (!view.isPresent()) {
            return;
        }
        mDeleteView = view.get();
        if (mDeleteView instanceof ImageView) {
            Drawable dr = ((ImageView) mDeleteView).getDrawable();
            if (dr instanceof DeleteDrawable) {
                mDeleteDrawable = (DeleteDrawable) dr;
            }
        }
        int size = mChildWidths.size();
        // The lists are built only for a valid primary index. They are fixed-size, so only set
        // works on them, and they must be filled before anything interpolates from them.
        if (mPrimaryIndex >= 0 && mPrimaryIndex < size) {
            mTotalWidth -= mChildWidths.get(mPrimaryIndex);
            mStartOffsets = Arrays.asList(new Float[size]);
            mTargetOffsets = Arrays.asList(new Float[size]);
        }
    }

    private void collectChildViews() {
        // 收集mChildViews
        if (!(mBottomView instanceof ViewGroup)) {
            return;
        }
        ViewGroup container = (ViewGroup) mBottomView;
        int count = container.getChildCount();
        for (int i = 0; i < count; i++) {
            View child = container.getChildAt(i);

            // The children are kept in container order, which layoutChildren and every index rely
            // on.
            mChildViews.add(child);
        }
    }

    /**
     * 初始化待办滑动状态的必要参数
     *
     */
    private void initDragState() {
        mSurfaceView = mSwipeLayout.getSurfaceView();
        mBottomView = mSwipeLayout.getCurrentBottomView();
        mDragDistance = mSwipeLayout.getDragDistance();
        mActionThreshold = mSwipeLayout.getActionModeThreshold();
        if (mSurfaceView == null) {
            return;
        }
        if (mBottomView == null) {
            return;
        }
        // For example, with a right edge, a width of 1000, no padding and a drag distance of 300,
        // the anchor is 1000 and the threshold is 700.
        if (mDragEdge == SwipeLayout.DragEdge.Right) {
            mAnchorX = mSwipeLayout.getMeasuredWidth() - mSwipeLayout.getPaddingRight();
            mThresholdX = mAnchorX - mDragDistance;
        } else {
            mAnchorX = mSwipeLayout.getPaddingLeft();
            mThresholdX = mAnchorX + mDragDistance;
        }

        if (CommonUtils.isRtlLayout()) {
            mIsRtl = true;
        } else {
            mIsRtl = false;
        }

        // 收集mChildViews
        collectChildViews();

        setupDeleteView();
        mIsPrepared = true;
    }

    private void computeChildWidths() {
        // 左滑待办控件宽度计算
        int offset;
        int lastOffset = 0;
        // Left-to-right: each gap is a child's left minus the previous right. Children at 100–140
        // in a width of 300 give gaps of 100 and 160, total 260.
        if (!mIsRtl) {
            for (View view : mChildViews) {
                offset = view.getLeft() - lastOffset;
                mTotalWidth += offset;
                mChildWidths.add(offset);
                mCurrentOffsets.add((float) offset);
                lastOffset = view.getRight();
            }
            offset = mBottomView.getWidth() - lastOffset;
            mChildWidths.add(offset);
            mCurrentOffsets.add((float) offset);
            mTotalWidth += offset;
        } else {
            // Right-to-left: gaps are measured from the right, so the first gap lies between the
            // right edge and the first child's right.
            offset = mBottomView.getWidth();
            for (View view : mChildViews) {
                int right = offset -  view.getRight();
                mTotalWidth += right;
                mChildWidths.add(right);
                mCurrentOffsets.add((float) right);
                offset = view.getLeft();
            }
            mChildWidths.add(offset);
            mCurrentOffsets.add((float) offset);
            mTotalWidth += offset;
        }
    }

    private void setupScaleListener() {
        mScaleAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                if (animation == null) {
                    return;
                }
                if (!(animation.getAnimatedValue() instanceof Float)) {
                    return;
                }
                float fraction = ((Float) animation.getAnimatedValue()).floatValue();
                applyScaleFraction(fraction);
            }
        });
    }

    private void initScaleAnimator(Context context) {
        mScaleAnimator = ValueAnimator.ofFloat(0.0f, 1.0f);
        mScaleAnimator.setInterpolator(
            AnimationUtils.loadInterpolator(context, 34078893));
        mScaleAnimator.setDuration(mScaleDuration);
    }

    private void copyCurrentOffsets(List<Float> offsets) {
        for (int i = 0; i < mCurrentOffsets.size(); i++) {
            offsets.set(i, mCurrentOffsets.get(i));
        }
    }

    private boolean shouldHandleDrag() {
        if (!mIsPrepared) {
            // Returns true at most once per pending reset, because the flag is cleared here.
            return true;
        }
        if (mPendingReset) {
            mPendingReset = false;
            return true;
        }
        return false;
    }

    private void onAlphaUpdate(ValueAnimator animation) {
        if (animation == null) {
            return;
        }
        if (!(animation.getAnimatedValue() instanceof Float)) {
            return;
        }
        float fraction = ((Float) animation.getAnimatedValue()).floatValue();
        // For example, fading from 1.0 to 0 at a fraction of 0.25 gives 0.75.
        mAlpha = mAlphaStart + fraction * (mAlphaEnd - mAlphaStart);
        int count = mChildViews.size();
        for (int i = 0; i < count; i++) {
            // The delete icon keeps its own alpha while the other children fade.
            if (i == mSecondaryIndex) {
                continue;
            }
            mChildViews.get(i).setAlpha(mAlpha);
        }
    }

    private void handleOpenDrag(boolean isDragUp, int delta, int state) {
        // 滑动超过Viscous
        if (isDragUp) {
            startOpenAnimation(delta, state);
        } else {
            startCloseAnimation(delta, state);
        }
        mDragState = state;
    }

    private void startOpenAnimation(int delta, int state) {
        // First callback after entering Limit or Full from a lower state; later callbacks take the
        // else branch.
        if (mDragState <= 3) {
            if (mSwipeLayout.getSwipeMode() == SwipeLayout.SwipeMode.LINKAGE) {
                distributeOffsets(delta, mCurrentOffsets);
                layoutChildren();
                mDragState = state;
                return;
            }
            if (mAnimatorSet.isRunning()) {
                mAnimatorSet.cancel();
            }
            // 超过Open，计算待办offset值，执行打开动画
            calcOffsets(mTargetOffsets);
            copyCurrentOffsets(mStartOffsets);
            mStartScale = mDeleteView.getScaleX();
            mEndScale = ACTION_SCALE_MAX;
            mAlphaStart = 1.0f;
            mAlphaEnd = 0.0f;
            mAnimatorSet.start();
        } else {
            // Already past Limit: targets track the current bottom width, and offsets snap to them
            // once the open animation has finished.
            calcOffsets(mTargetOffsets);
            if (!mAnimatorSet.isRunning()) {
                for (int i = 0; i < mCurrentOffsets.size(); i++) {
                    mCurrentOffsets.set(i, mTargetOffsets.get(i));
                }
                layoutChildren();
            }
        }
    }

    private void startCloseAnimation(int delta, int state) {
        // 非拖动状态下，执行滑出动画
        if (mSwipeLayout.getSwipeMode() == SwipeLayout.SwipeMode.LINKAGE) {
            distributeOffsets(delta, mCurrentOffsets);
            layoutChildren();
            mDragState = state;
        } else {
            if (mAnimatorSet.isRunning()) {
                mAnimatorSet.cancel();
            }
            // Left edge: the surface's left moves to the full width. Right edge: the surface's
            // right moves to the left padding.
            if (mDragEdge == SwipeLayout.DragEdge.Left) {
                mSlideStart = mSurfaceView.getLeft();
                mSlideEnd = mSwipeLayout.getWidth();
            } else {
                mSlideStart = mSurfaceView.getRight();
                mSlideEnd = mSwipeLayout.getPaddingLeft();
            }
            copyCurrentOffsets(mStartOffsets);
            mStartScale = mDeleteView.getScaleX();
            mEndScale = ACTION_SCALE_MAX;
            mAlphaStart = mAlpha;
            mAlphaEnd = 0.0f;
            mSlideAnimator.start();
            // The scale animator starts only when the icon is not already larger than 1.2.
            if (mStartScale - mEndScale < 0.00001f) {
                mScaleAnimator.start();
            }
            mAlphaAnimator.start();
        }
    }

    private void handleViscousDrag(boolean isDragUp, int delta) {
        // A previous state of 4 or more means the drag is coming back from Limit or Full into
        // Viscous.
        if (mDragState >= 4) {
            handleFullSwipe(delta);
        } else {
            updateOffsets(isDragUp, delta);
            if (mSwipeLayout.getSwipeMode() == SwipeLayout.SwipeMode.ACTION) {
                handleActionScale(isDragUp, delta);
            }
        }
    }

    private void handleFullSwipe(int delta) {
        if (mSwipeLayout.getSwipeMode() == SwipeLayout.SwipeMode.ACTION) {
            // 从Limit及以上状态回退
            if (mAnimatorSet.isRunning()) {
                mAnimatorSet.cancel();
            }
            // 把移动之后的offset值与当前移动offset值比较，完成动画效果
            copyCurrentOffsets(mStartOffsets);
            distributeOffsets(delta, mTargetOffsets);
            mStartScale = mDeleteView.getScaleX();
            mEndScale = computeScale(delta);
            mAlphaStart = mAlpha;
            mAlphaEnd = 1.0f;
            mAnimatorSet.start();
        } else {
            distributeOffsets(delta, mCurrentOffsets);
            layoutChildren();
        }
    }

    private void resetChildAlpha() {
        if (mAlphaAnimator.isRunning()) {
            return;
        }
        // With one child or fewer, nothing but the delete icon can need its alpha reset.
        if (mChildViews.size() <= 1) {
            return;
        }
        int index = 0;
        for (int i = 0; i < mChildViews.size(); i++) {
            if (i != mSecondaryIndex) {
                index = i;
                break;
            }
        }
        // Only the first non-delete child is checked, on the assumption that all faded children
        // share one alpha.
        if (Math.abs(mChildViews.get(index).getAlpha() - 1.0f) < 0.00001f) {
            return;
        }
        for (View view : mChildViews) {
            view.setAlpha(1.0f);
        }
    }

    private void interpolateOffsets(float fraction) {
        for (int i = 0; i < mCurrentOffsets.size(); i++) {
            float startOffset = mStartOffsets.get(i);
            float endOffset = mTargetOffsets.get(i);
            float offset = startOffset + fraction * (endOffset - startOffset);
            mCurrentOffsets.set(i, offset);
        }
    }

    private void computeIndices() {
        if (mIsRtl) {
            // Indices follow the edge the icon sits on: right-to-left layout mirrors which end is
            // first.
            if (mDragEdge == SwipeLayout.DragEdge.Right) {
                mPrimaryIndex = 0;
                mSecondaryIndex = 0;
            } else {
                mPrimaryIndex = mChildWidths.size() - 1;
                mSecondaryIndex = mChildViews.size() - 1;
            }
        } else {
            if (mDragEdge == SwipeLayout.DragEdge.Right) {
                mPrimaryIndex = mChildWidths.size() - 1;
                mSecondaryIndex = mChildViews.size() - 1;
            } else {
                mPrimaryIndex = 0;
                mSecondaryIndex = 0;
            }
        }
    }

    private void updateDeleteDrawable(float scale) {
        if (mDeleteDrawable != null) {
            // Scales 1 to 1.05 map linearly to 0 to 0.5, and 1.05 to 1.2 map to 0.5 to 1.0; for
            // example, 1.2 gives about 1.0.
            if (scale < 1.05f) {
                mDeleteDrawable.h(
                    (scale - 1.0f) * DRAWABLE_FRAME_THRESHOLD / ACTION_SCALE_THRESHOLD);
            } else {
                mDeleteDrawable.h(
                    (scale - 1.05f) * DRAWABLE_FRAME_THRESHOLD / 0.1500001f + 0.5f);
            }
        }
    }

    private void layoutChildren() {
        float offset = 0.0f;

        if (mIsRtl) {
            // Right-to-left: children are placed leftward from the right edge, each gap before its
            // child.
            offset = mBottomView.getWidth();

            for (int i = 0; i < mChildViews.size(); i++) {
                View child = mChildViews.get(i);
                offset -= mCurrentOffsets.get(i);
                // Adding 0.5 before truncating rounds the non-negative position to the nearest
                // pixel.
                int left = (int)(offset + 0.5f);
                child.layout(left - child.getWidth(), child.getTop(),
                    left, child.getBottom());
                offset -= child.getWidth();
            }
        } else {
            for (int i = 0; i < mChildViews.size(); i++) {
                View child = mChildViews.get(i);
                offset += mCurrentOffsets.get(i);
                // For example, a first gap of 100 and a width of 40 place the child at 100–140,
                // and the next gap starts at 140.
                int left = (int)(offset + 0.5f);
                int right = left + child.getWidth();
                child.layout(left, child.getTop(), right, child.getBottom());
                offset += child.getWidth();
            }
        }
    }

    private void handleActionScale(boolean isDragUp, int delta) {
        // 计算控件应该展示的大小
        mEndScale = computeScale(delta);
        // 松开手时，取消动画，重新计算当前待办控件大小
        if (!isDragUp) {
            mScaleAnimator.cancel();
            applyScaleProgress(delta);
        } else {
            // 如果在执行动画，不执行后续代码
            if (mScaleAnimator.isRunning()) {
                return;
            }
            // 如果模式非action模式，直接退出，不改变图标大小
            if (mSwipeLayout.getSwipeMode() != SwipeLayout.SwipeMode.ACTION) {
                return;
            }
            applyActionScale(delta);
        }
    }

    /**
     * 在ACTION模式下，根据手指触控位置移动距离，展示待办控件大小
     *
     * @param delta delta
     */
    private void applyActionScale(int delta) {
        float scale = computeScale(delta);
        mDeleteView.setScaleX(scale);
        mDeleteView.setScaleY(scale);
        updateDeleteDrawable(scale);
    }

    private void applyScaleFraction(float fraction) {
        float scale = mStartScale + fraction * (mEndScale - mStartScale);
        mDeleteView.setScaleX(scale);
        mDeleteView.setScaleY(scale);
        updateDeleteDrawable(scale);
    }

    private void layoutSurface(float fraction) {
        if (mDragEdge == SwipeLayout.DragEdge.Right) {
            // Right edge: the surface's right edge follows the interpolated x, and the bottom view
            // fills from there to the layout's right.
            float right = mSlideStart
                    + fraction * (mSlideEnd - mSlideStart);
            mSurfaceView.layout((int) (right - mSurfaceView.getMeasuredWidth()),
                    mSurfaceView.getTop(),
                    (int) right,
                    mSurfaceView.getBottom());
            mBottomView.layout((int) right,
                    mBottomView.getTop(),
                    mSwipeLayout.getMeasuredWidth(),
                    mBottomView.getBottom());
        } else {
            float left = mSlideStart
                    + fraction * (mSlideEnd - mSlideStart);
            mSurfaceView.layout((int) left,
                    mSurfaceView.getTop(),
                    (int) left + mSurfaceView.getMeasuredWidth(),
                    mSurfaceView.getBottom());
            mBottomView.layout(mSwipeLayout.getPaddingLeft(),
                    mBottomView.getTop(),
                    (int) left,
                    mBottomView.getBottom());
        }
    }

    private void updateOffsets(boolean isDragUp, int delta) {
        // 铰链动画执行时，重新计算offset值，方便后续插值计算
        if (mLinkAnimator.isRunning()) {
            distributeOffsets(delta, mTargetOffsets);
            if (!isDragUp) {
                interpolateOffsets(mLinkAnimator.getAnimatedFraction());
                layoutChildren();
            }
        } else {
            distributeOffsets(delta, mCurrentOffsets);
            layoutChildren();
        }
    }

    /**
     * 侧滑动画结束的回调
     *
     */
    public interface SwipeFinishListener {
        /**
         * 滑出动画结束时回调
         *
         * @param swipeLayout swipeLayout
         */
        void onSwipeFinished(SwipeLayout swipeLayout);
    }

    /**
     * 移除监听
     *
     */
    public void release() {
        // Only the drag listener is removed; the animators are left as they are.
        mSwipeLayout.removeOnDragListener(mDragListener);
    }

    public void resetSettled() {
        // Lets drag callbacks animate the item again after a finished slide-out.
        mIsSettled = false;
    }

    /**
     * 关闭待办后重置属性
     *
     */
    public void closeAndReset() {
        if (mSwipeLayout != null) {
            // Each child's alpha and scale are restored to 1; offsets and the settled flag are
            // left as they are.
            mSwipeLayout.close(false, false);
            for (View view : mChildViews) {
                view.setAlpha(1.0f);
                view.setScaleX(1.0f);
                view.setScaleY(1.0f);
            }
        }
    }

    public void setDragEdge(SwipeLayout.DragEdge dragEdge) {
        // Drag callbacks act only when the layout's current edge equals this value, and
        // initDragState uses it for the anchor and indices, so set it before the first drag.
        this.mDragEdge = dragEdge;
    }

    public void setSwipeFinishListener(SwipeFinishListener listener) {
        // Required for the slide-out end to mark the item settled.
        this.mSwipeFinishListener = listener;
    }
}
