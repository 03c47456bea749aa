/*
 * Hides a PIN's characters and draws one circle per position instead, animating each circle as
 * digits are typed, deleted or flagged wrong. Text edits reach onTextChanged, which compares the
 * new length with lastLength and sets a draw type on the affected Circle objects. Each Circle
 * starts its own ValueAnimator on its next draw and redraws the whole view on every animation step
 * until the animation ends. An error starts on the last circle and passes leftward along each
 * circle's link to its neighbour, so the row shakes in turn. The caret, selection and
 * text-selection menu are suppressed, touches raise the keyboard, and editor actions and the
 * completion callback wait until the PIN is full.
 */
package com.huawei.parentcontrol.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ResourceIds;
import com.huawei.parentcontrol.utils.ParentControlLogger;

import java.util.ArrayList;
import java.util.Locale;

/**
 * PINEditText, extends EditText and draws the entered PIN as a row of circles
 *
 */
public class PINEditText extends EditText implements TextView.OnEditorActionListener {
    private static final String TAG = "PINEditText";

    /**
     * Indices into each circle's three-entry segment array; the middle entry is addressed with the
     * literal 1.
     */
    private static final int INDEX_SEGMENT_1 = 0;

    private static final int INDEX_SEGMENT_3 = 2;

    /**
     * Error progress at which a circle's fill vanishes and its left neighbour is marked for error;
     * segmentIndex divides progress by it to pick a segment.
     */
    private static final int POINT = 50;

    /**
     * Length of one error segment in progress units; getOffset takes progress modulo this value to
     * find the position inside the current segment.
     */
    private static final int INTERVAL = 50;

    /**
     * Duration in milliseconds of the appear and remove fades.
     */
    private static final long ANIMATION_DURATION_50 = 50L;

    /**
     * Duration in milliseconds of the whole error shake, which covers all three segments.
     */
    private static final long ANIMATION_DURATION_150 = 150L;

    private static final int DEFAULT_VALUE = 0;

    /**
     * Final value of the integer error animator, so its progress spans three segments of 50.
     */
    private static final int END_VALUE_150 = 150;

    /**
     * Listener given through setOnTouchListener. The internal handler installed in initView calls
     * it after its own work, and its result decides whether the event counts as consumed.
     */
    protected View.OnTouchListener userTouchListener = null;

    /**
     * notified when the full pin is entered
     */
    protected OnPINEnteredListener pinEnteredListener = null;

    /**
     * Fetched on the first showKeyboard call and reused after that.
     */
    protected InputMethodManager inputMethodManager = null;

    /**
     * Caller's listener, stored by setOnEditorActionListener; onEditorAction forwards Done, Next
     * and unspecified actions to it only once the PIN is complete.
     */
    private TextView.OnEditorActionListener editorActionListener;

    private int measuredHeight = 0;

    private int measuredWidth = 0;

    /**
     * One Circle per PIN position, built left to right in readAttributes, each linked to the
     * circle before it.
     */
    private ArrayList<Circle> circles = null;

    /**
     * Horizontal margin before the first circle; onMeasure reserves it on both sides of the row.
     */
    private float boundOffset;

    /**
     * Text length analytic last time
     */
    private int lastLength = 0;

    /**
     * Pin Length
     */
    private int pinLength = 6;

    /**
     * whether hasError
     */
    private boolean hasError = false;

    /**
     * padding between circles
     */
    private float circlePadding;

    /**
     * Distance between neighbouring centres: the padding plus one full diameter.
     */
    private float circleSpacing;

    /**
     * Outer radius read from attributes; each Circle is given this value minus half the stroke.
     */
    private float circleRadius;

    private float strokeWidth;

    /**
     * Minimum height; onMeasure uses whichever is larger, this value or one circle diameter.
     */
    private float viewHeight;

    /**
     * Horizontal shake distances for the error segments: 0 to leftOffset, then leftOffset to
     * rightOffset, then rightOffset back to 0.
     */
    private float leftOffset;

    private float rightOffset;

    /**
     * Colour of every outline and fill; drawStyledCircle and drawShiftedCircle apply it to the
     * paint each time they draw.
     */
    private int mPrimaryColor;

    public PINEditText(Context context) {
        super(context);
    }

    /**
     * Each attribute-taking constructor goes through readAttributes, which reads sizes, builds the
     * circles and installs the touch handling.
     */
    public PINEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        readAttributes(context, attrs);
    }

    public PINEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public PINEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    /**
     * Returning true lets the current drawing pass go ahead.
     */
    @Override
    public boolean onPreDraw() {
        return true;
    }

    /**
     * pin input state listener
     */
    public interface OnPINEnteredListener {
        /**
         * all pin entered callback
         *
         * @param str content
         */
        void onPINEntered(CharSequence pin);
    }

    /**
     * draw type enum
     */
    public enum DrawType {
        /**
         * draw stroke circle
         */
        DRAW_TYPE_STROKE_CIRCLE,

        /**
         * draw solid circle
         */
        DRAW_TYPE_SOLID_CIRCLE,

        /**
         * draw appear circle
         */
        DRAW_TYPE_APPEAR_CIRCLE,

        /**
         * draw remove-disappear circle
         */
        DRAW_TYPE_REMOVE_DISAPPER_CIRCLE,

        /**
         * draw error-disappear circle
         */
        DRAW_TYPE_ERROR_DISAPPER_CIRCLE
    }

    /**
     * custom circle class
     */
    public class Circle {
        /**
         * paint for the circle
         */
        private final Paint paint = new Paint();

        /**
         * appear update listener
         */
        private ValueAnimator.AnimatorUpdateListener appearUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            // Stores the 0-to-1 appear progress as alpha, which drawAppear turns into fill
            // opacity; for example, 0.4 gives 102 of 255. Invalidating the host view makes the
            // next frame use the new value.
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (valueAnimator != null && valueAnimator.getAnimatedValue() != null) {
                    alpha = (float) valueAnimator.getAnimatedValue();
                } else {
                    ParentControlLogger.logWarn(TAG, "mAppearUpdateListener --> onAnimationUpdate failed");
                }
                invalidate();
            }
        };

        /**
         * appear animation listener
         */
        private AnimatorListenerAdapter appearListener = new AnimatorListenerAdapter() {
            // Also runs after a cancel, because a cancelled running animator still reports its
            // end. The type check settles only a circle that is still appearing into a solid dot,
            // so a type set by another animation is kept. Clearing the field lets a later appear
            // start a fresh animator.
            @Override
            public void onAnimationEnd(Animator animator) {
                // reset state
                if (drawType == DrawType.DRAW_TYPE_APPEAR_CIRCLE) {
                    drawType = DrawType.DRAW_TYPE_SOLID_CIRCLE;
                }
                appearAnimator = null;
            }

            // Left empty because cleanup happens in onAnimationEnd, which follows the cancel.
            @Override
            public void onAnimationCancel(Animator animator) {

            }
        };
        /**
         * error update listener
         */
        private ValueAnimator.AnimatorUpdateListener errorUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            // Receives progress from 0 to 150. Once progress reaches 50, the left neighbour is
            // switched to the error type unless its own error animation is already running. An
            // error started on the last circle therefore sweeps toward the first, and each circle
            // starts when the one to its right is a third of the way through.
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (valueAnimator != null && valueAnimator.getAnimatedValue() != null) {
                    errorProgress = (int) valueAnimator.getAnimatedValue();
                } else {
                    ParentControlLogger.logWarn(TAG, "mErrorUpdateListener --> onAnimationUpdate failed");
                }

                if (errorProgress >= POINT && previousCircle != null && !previousCircle.isError()) {
                    previousCircle.markError();
                }
                invalidate();
            }
        };
        /**
         * error animation listener
         */
        private AnimatorListenerAdapter errorListener = new AnimatorListenerAdapter() {
            // Turns an erroring circle back into an empty ring and clears errorActive, so a
            // neighbour's update listener can mark it again later.
            @Override
            public void onAnimationEnd(Animator animator) {
                if (drawType == DrawType.DRAW_TYPE_ERROR_DISAPPER_CIRCLE) {
                    drawType = DrawType.DRAW_TYPE_STROKE_CIRCLE;
                }

                errorActive = false;
                errorAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        };
        /**
         * remove circles update listener
         */
        private ValueAnimator.AnimatorUpdateListener removeUpdateListener = new ValueAnimator.AnimatorUpdateListener() {
            // Stores the fading value, which runs from 1 down to 0, for drawRemove.
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                if (valueAnimator != null && valueAnimator.getAnimatedValue() != null) {
                    removeProgress = (float) valueAnimator.getAnimatedValue();
                } else {
                    ParentControlLogger.logWarn(TAG, "mRemoveUpdateListener --> onAnimationUpdate failed");
                }
                invalidate();
            }
        };
        /**
         * remove animation related
         */
        private AnimatorListenerAdapter removeListener = new AnimatorListenerAdapter() {
            // A circle that finishes being removed is left as an empty ring; the animator field is
            // cleared so the next removal starts fresh.
            @Override
            public void onAnimationEnd(Animator animator) {
                if (drawType == DrawType.DRAW_TYPE_REMOVE_DISAPPER_CIRCLE) {
                    drawType = DrawType.DRAW_TYPE_STROKE_CIRCLE;
                }
                removeAnimator = null;
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }
        };

        /**
         * center x position
         */
        private float centerX = 0.0f;

        /**
         * center y position
         */
        private float centerY = 0.0f;

        /**
         * circle radius;
         */
        private float radius = 0.0f;

        /**
         * stroke width
         */
        private float strokeWidth = 0.0f;
        /**
         * encounter error
         */
        private boolean errorActive = false;

        /**
         * current draw type
         */
        private DrawType drawType = DrawType.DRAW_TYPE_STROKE_CIRCLE;

        /**
         * current alpha value, for appear animator
         */
        private float alpha = 0.0f;

        /**
         * error progress, 0 to 150
         */
        private int errorProgress = 0;

        /**
         * remove circle progress
         */
        private float removeProgress = 0.0f;

        /**
         * appear animator
         */
        private ValueAnimator appearAnimator = null;

        /**
         * error animator
         */
        private ValueAnimator errorAnimator = null;

        /**
         * remove animator
         */
        private ValueAnimator removeAnimator = null;

        /**
         * animation interpolator
         */
        private Interpolator appearInterpolator;

        /**
         * error animation interpolator
         */
        private Interpolator errorInterpolator;

        /**
         * remover animation interpolator
         */
        private Interpolator removeInterpolator;

        /**
         * 3 segments for error animation
         */
        private Segment[] segments = new Segment[3];

        /**
         * previous circle, for error animation
         */
        private Circle previousCircle = null;

        /**
         * circle constructor
         *
         * @param startX      start x
         * @param startY      start y
         * @param radius      radius
         * @param strokeWidth strokeWidth
         */
        public Circle(float startX, float startY, float radius, float strokeWidth) {
            this.centerX = startX;
            this.centerY = startY;
            this.radius = radius;
            this.strokeWidth = strokeWidth;
            // Every circle in the row shares the same centre y and geometry; only centerX differs
            // between them.
            paint.setFlags(Paint.ANTI_ALIAS_FLAG | Paint.SUBPIXEL_TEXT_FLAG);
            paint.setColor(mPrimaryColor);

            // Each animation kind gets its own interpolator instance, all loaded from the same
            // resource.
            appearInterpolator = AnimationUtils.loadInterpolator(getContext(), R.interpolator.cubic_bezier_interpolator_type_33_33);
            errorInterpolator = AnimationUtils.loadInterpolator(getContext(), R.interpolator.cubic_bezier_interpolator_type_33_33);
            removeInterpolator = AnimationUtils.loadInterpolator(getContext(), R.interpolator.cubic_bezier_interpolator_type_33_33);

            // The segments depend on leftOffset and rightOffset, so readAttributes must read those
            // values before it builds any Circle.
            segments[INDEX_SEGMENT_1] = new Segment(0, leftOffset);
            segments[1] = new Segment(leftOffset, rightOffset);
            segments[INDEX_SEGMENT_3] = new Segment(rightOffset, 0);
        }

        /**
         * Called from draw on every frame while the type is appear. The first call cancels
         * competing error and remove animators, draws only the ring, and starts a 50 ms fade-in.
         * Later calls draw the ring plus a fill whose opacity follows alpha. The null animator
         * field marks a fade that has not started yet.
         */
        private void drawAppear(Canvas canvas) {
            if (appearAnimator != null) {
                // Maps the 0-to-1 progress onto paint opacity; for example, 1 gives 255.
                int fillAlpha = (int) (alpha * 255);
                drawStyledCircle(canvas, true);
                drawFilledWithAlpha(canvas, fillAlpha);
            } else {
                cancelAnimator(errorAnimator);
                cancelAnimator(removeAnimator);

                drawStyledCircle(canvas, true);

                appearAnimator = ValueAnimator.ofFloat(0, 1);
                appearAnimator.addUpdateListener(appearUpdateListener);
                appearAnimator.addListener(appearListener);
                appearAnimator.setDuration(ANIMATION_DURATION_50);
                appearAnimator.setInterpolator(appearInterpolator);
                appearAnimator.start();
            }
        }

        private void cancelAnimator(Animator valueAnimator) {
            if (valueAnimator != null) {
                valueAnimator.cancel();
            }
        }

        /**
         * The fill radius is the ring radius minus the stroke width, also stroked at that width;
         * with radius 7 and stroke 2 the fill reaches 6, the inner edge of the ring. It relies on
         * the colour set by a preceding ring draw on the shared paint, because setAlpha changes
         * only opacity.
         */
        private void drawFilledWithAlpha(Canvas canvas, int fillAlpha) {

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setAlpha(fillAlpha);

            float filledRadius = radius - strokeWidth;
            canvas.drawCircle(centerX, centerY, filledRadius, paint);
        }

        /**
         * Same as drawFilledWithAlpha but moved sideways by offset; the float alpha is truncated
         * to an int.
         */
        private void drawShiftedFilled(Canvas canvas, float fillAlpha, float offset) {

            paint.setStyle(Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setAlpha((int) fillAlpha);

            float filledRadius = radius - strokeWidth;
            canvas.drawCircle(centerX + offset, centerY, filledRadius, paint);
        }

        /**
         * draw circle
         *
         * @param canvas      canvas
         * @param shouldStyle whether to draw style, false to draw solid circle
         */
        private void drawStyledCircle(Canvas canvas, boolean shouldStyle) {
            // The paint is shared by all of this circle's draw calls, so opacity, style, width and
            // colour are all reset before drawing. STROKE gives an empty ring, and FILL_AND_STROKE
            // gives a solid dot of the same outer size.
            paint.setAlpha(255);
            paint.setStyle(shouldStyle
                    ? Paint.Style.STROKE
                    : Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(mPrimaryColor);
            canvas.drawCircle(centerX, centerY, radius, paint);
        }

        /**
         * Ring or dot drawn with its centre shifted horizontally by offset, used by the error
         * shake.
         */
        private void drawShiftedCircle(Canvas canvas, boolean shouldStyle, float offset) {

            paint.setAlpha(255);
            paint.setStyle(shouldStyle
                    ? Paint.Style.STROKE
                    : Paint.Style.FILL_AND_STROKE);
            paint.setStrokeWidth(strokeWidth);
            paint.setColor(mPrimaryColor);

            canvas.drawCircle(centerX + offset, centerY, radius, paint);
        }

        /**
         * draw error animation
         *
         * @param canvas canvas to draw
         */
        private void drawError(Canvas canvas) {
            // The first call draws a solid dot, starts a 150 ms integer animator from 0 to 150 and
            // sets errorActive. Later calls draw the ring at the current segment's offset, with
            // the fill shown only while progress is below 50. For example, progress 75 selects
            // segment 1 at 25 of 50, which is halfway between leftOffset and rightOffset.
            if (errorAnimator != null) {
                int segmentIndex = segmentIndex(errorProgress);
                if (segments != null && segmentIndex < segments.length) {
                    Segment circleInterpolator = segments[segmentIndex];
                    float offset = circleInterpolator.getOffset(errorProgress);
                    float alpha = circleInterpolator.getAlpha(errorProgress);

                    drawShiftedCircle(canvas, true, offset);
                    drawShiftedFilled(canvas, alpha, offset);
                } else {
                    ParentControlLogger.logWarn(TAG, "errorrAnimation -> get illegal circleIndex");
                }
            } else {
                cancelAnimator(appearAnimator);
                cancelAnimator(removeAnimator);

                // draw a solid circle first
                drawStyledCircle(canvas, false);

                errorAnimator = ValueAnimator.ofInt(0, END_VALUE_150);
                errorAnimator.addUpdateListener(errorUpdateListener);
                errorAnimator.addListener(errorListener);
                errorAnimator.setDuration(ANIMATION_DURATION_150);
                errorAnimator.setInterpolator(errorInterpolator);
                errorAnimator.start();
                errorActive = true;
            }
        }

        /**
         * @return 0 to 2
         */
        private int segmentIndex(int errorProgress) {
            // Integer division picks the segment: 0–49 gives 0, 50–99 gives 1, and 100–149 gives
            // 2. Progress 150 would give 3, so it is held at 2.
            return errorProgress >= END_VALUE_150 ? INDEX_SEGMENT_3 : errorProgress / POINT;
        }

        /**
         * Mirrors drawAppear. The first call cancels the other animators, shows a solid dot and
         * starts a 50 ms fade from 1 to 0. Later calls draw the ring with a fading fill; for
         * example, removeProgress 0.2 gives opacity 51.
         */
        private void drawRemove(Canvas canvas) {
            if (removeAnimator != null) {
                float fillAlpha = removeProgress * 255;
                // draw a stroke ring first
                drawStyledCircle(canvas, true);
                drawFilledWithAlpha(canvas, (int) fillAlpha);
            } else {
                cancelAnimator(errorAnimator);
                cancelAnimator(appearAnimator);

                // draw a solid circle first
                drawStyledCircle(canvas, false);

                removeAnimator = ValueAnimator.ofFloat(1, 0);
                removeAnimator.addUpdateListener(removeUpdateListener);
                removeAnimator.addListener(removeListener);
                removeAnimator.setDuration(ANIMATION_DURATION_50);
                removeAnimator.setInterpolator(removeInterpolator);
                removeAnimator.start();
            }
        }

        /**
         * draw circle based on draw type
         *
         * @param canvas canvas
         */
        public void draw(Canvas canvas) {
            // Steady types draw directly. The three animated types start their animator on the
            // first draw and render its progress on later draws; their end listeners switch the
            // circle back to a steady type.
            switch (drawType) {
                case DRAW_TYPE_STROKE_CIRCLE:
                    drawStyledCircle(canvas, true);
                    break;

                case DRAW_TYPE_SOLID_CIRCLE:
                    drawStyledCircle(canvas, false);
                    break;

                case DRAW_TYPE_APPEAR_CIRCLE:
                    drawAppear(canvas);
                    break;

                case DRAW_TYPE_REMOVE_DISAPPER_CIRCLE:
                    drawRemove(canvas);
                    break;

                case DRAW_TYPE_ERROR_DISAPPER_CIRCLE:
                    drawError(canvas);
                    break;

                default:
                    Log.w(TAG, "drawCircle do nothing");
                    break;
            }
        }

        @Override
        public String toString() {
            return "startX:" + centerX + ", startY:" + centerY + ", radius:" + radius + ",strokeWidth:" + strokeWidth;
        }

        /**
         * True from the moment this circle's error animator starts until it ends or is cancelled.
         * The right-hand neighbour checks it so that this circle is not marked again mid-shake.
         */
        public boolean isError() {
            return errorActive;
        }

        /**
         * Cancelling running animators fires their end listeners, which clear the animator fields.
         * The type is then forced to an empty ring, because those listeners reset only a type that
         * matches their own animation.
         */
        public void resetAnimations() {
            cancelAnimator(appearAnimator);
            cancelAnimator(errorAnimator);
            cancelAnimator(removeAnimator);

            drawType = DrawType.DRAW_TYPE_STROKE_CIRCLE;
        }

        /**
         * Only records the type. Nothing redraws until the view is invalidated, and an animated
         * type's animation begins at the next draw.
         */
        public void setDrawType(DrawType type) {
            this.drawType = type;
        }

        public void setPreviousCircle(Circle circle) {
            this.previousCircle = circle;
        }

        /**
         * Unlike setDrawType this invalidates at once, because it is called from a neighbour's
         * animation callback rather than from a method that invalidates afterwards.
         */
        public void markError() {
            drawType = DrawType.DRAW_TYPE_ERROR_DISAPPER_CIRCLE;
            invalidate();
        }

        /**
         * One leg of the error shake, moving linearly from startValue to endValue over 50 progress
         * units.
         */
        private class Segment {
            private float startValue = 0.0f;

            private float endValue = 0.0f;

            private float delta = 0.0f;

            private float alphaValue = 255f;

            Segment(float startValue, float endValue) {
                this.startValue = startValue;
                this.endValue = endValue;
                this.delta = endValue - startValue;
            }

            /**
             * The fill opacity depends only on overall progress, not on the segment: full below 50
             * and zero from 50 on, so the dot empties when the first leg ends.
             */
            public float getAlpha(int errorProgress) {
                if (errorProgress < POINT) {
                    alphaValue = 255f;
                } else {
                    alphaValue = 0f;
                }
                return alphaValue;
            }

            /**
             * Progress modulo 50 gives the position inside the leg, and delta is a float so
             * fractions are kept. For example, progress 110 on segment 2 gives 10, so the offset
             * is rightOffset minus rightOffset times 10/50, which is 0.8 times rightOffset.
             */
            public float getOffset(int errorProgress) {
                int progress = errorProgress % INTERVAL;
                return startValue + delta * progress / INTERVAL;
            }
        }
    }

    /**
     * hide cursor and selection menu, keep selection at the end on touch
     */
    private void initView() {
        // Hides the caret and installs a callback that refuses the selection action mode, so no
        // text-selection menu appears.
        setCursorVisible(false);
        super.setCustomSelectionActionModeCallback(actionModeCallback);

        // Installed through super because the overridden setOnTouchListener only stores a
        // listener. This handler stays in place and forwards each event to userTouchListener.
        super.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event == null) {
                    ParentControlLogger.logWarn(TAG, "onTouch -> event is null");
                    return false;
                }

                // Every touch event, including moves, requests focus and the soft keyboard.
                showKeyboard();

                switch (event.getActionMasked()) {
                    case MotionEvent.ACTION_UP:
                        // fall-through
                    case MotionEvent.ACTION_CANCEL:
                        // fall-through
                    case MotionEvent.ACTION_OUTSIDE:

                        // When a touch ends, the selection collapses to the end of the text, so a
                        // tap cannot place the caret inside the PIN.
                        int position = getText() == null ? DEFAULT_VALUE : getText().length();
                        setSelection(position, position);
                        break;

                    default:
                        break;
                }

                // Without a user listener the event is reported as not consumed, so EditText's own
                // touch handling still runs.
                return userTouchListener != null && userTouchListener.onTouch(view, event);
            }
        });
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Indices 0 to 6 of this styleable array are read as floats. Each one falls back to a
        // dimension resource in pixels when the attribute is absent, and the array is recycled
        // even if a read throws.
        TypedArray typedArray = context.obtainStyledAttributes(attrs, ResourceIds.iconIds, 0, 0);

        try {
            boundOffset = typedArray.getFloat(6, getContext().getResources().getDimensionPixelSize(R.dimen.fixedpin_view_bound_offset));
            circlePadding = typedArray.getFloat(1, getContext().getResources().getDimensionPixelSize(R.dimen.fixedpin_circle_padding));
            circleRadius = typedArray.getFloat(2, getContext().getResources().getDimensionPixelSize(R.dimen.fixedpin_circle_radius));
            strokeWidth = typedArray.getFloat(4, getContext().getResources().getDimensionPixelSize(R.dimen.fixedpin_cirlce_stroke));
            viewHeight = typedArray.getFloat(5, getContext().getResources().getDimensionPixelSize(R.dimen.fixedpin_view_height));
            leftOffset = typedArray.getFloat(0, getContext().getResources().getDimensionPixelSize(R.dimen.fixedpin_circle_left_offset));
            rightOffset = typedArray.getFloat(3, getContext().getResources().getDimensionPixelSize(R.dimen.fixedpin_circle_right_offset));
        } finally {
            typedArray.recycle();
        }

        // For example, radius 8 and padding 16 give 32 between centres.
        circleSpacing = circlePadding + circleRadius * 2;

        // pinLength is private and set only at its declaration, so the list is created here with
        // room for six circles.
        if (pinLength > 0) {
            circles = new ArrayList<>(pinLength);
        }

        if (circles == null) {
            return;
        }

        // The first centre sits boundOffset plus one radius from the left edge, and every centre
        // sits one radius below the top. With boundOffset 4 and radius 8, x runs 12, 44, 76 and so
        // on.
        float startX = boundOffset + circleRadius;
        float startY = circleRadius;

        // Shrinks the radius by half the stroke so that a stroke centred on it ends exactly at
        // circleRadius; for example, 8 with a stroke of 2 gives 7.
        float radius = circleRadius - strokeWidth / 2f;
        Circle circle;
        for (int i = 0; i < pinLength; i++) {
            circle = new Circle(startX + i * circleSpacing, startY, radius, strokeWidth);
            circles.add(circle);
            // Each circle is linked to the circle on its left; the first has no link, so the error
            // sweep ends there.
            if (i > 0) {
                circle.setPreviousCircle(circles.get(i - 1));
            } else {
                circle.setPreviousCircle(null);
            }
        }

        initView();

        // Read after the circles exist; they still use it, because each drawing call sets the
        // paint colour from this field.
        mPrimaryColor = context.getColor(R.color.color_primary);
    }

    /**
     * action mode call back
     */
    private ActionMode.Callback actionModeCallback = new ActionMode.Callback() {
        // Returning false stops the selection action mode from starting.
        @Override
        public boolean onCreateActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode actionMode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode actionMode, MenuItem menuItem) {
            return false;
        }

        @Override
        public void onDestroyActionMode(ActionMode actionMode) {
        }
    };

    /**
     * draw text circle
     *
     * @param canvas   Canvas to draw
     * @param position position
     */
    private void drawCircle(Canvas canvas, int position) {
        // Out-of-range positions and a missing list draw nothing, so onDraw can loop over
        // pinLength without checks.
        if (circles == null || position < 0 || position >= circles.size()) {
            return;
        }

        if (circles.get(position) == null) {
            return;
        }
        circles.get(position).draw(canvas);
    }

    /**
     * judge now direction is LTR
     *
     * @return is LTR
     */
    private boolean isLtr() {
        // The direction comes from the default locale, not from the view's resolved layout
        // direction.
        Locale locale = Locale.getDefault();
        return TextUtils.getLayoutDirectionFromLocale(locale) == View.LAYOUT_DIRECTION_LTR;
    }

    /**
     * reset all circles draw type
     * reset last circle error state
     */
    private void refreshCircles() {
        // Sets every circle to a solid dot and the last one to the error type. The last circle's
        // error then passes to each earlier circle through the update listener, so the whole row
        // shakes and ends as empty rings.
        int circlesSize = circles.size();
        for (int i = 0; i < circlesSize; i++) {
            circles.get(i).setDrawType(DrawType.DRAW_TYPE_SOLID_CIRCLE);
        }

        int errorIndex = pinLength - 1;
        if (errorIndex >= 0 && errorIndex < circles.size()) {
            circles.get(errorIndex).setDrawType(DrawType.DRAW_TYPE_ERROR_DISAPPER_CIRCLE);
        }

        invalidate();
    }

    /**
     * showKeyboard
     */
    public void showKeyboard() {
        // Focus is requested first so that the input method targets this view.
        requestFocus();
        if (inputMethodManager == null) {
            inputMethodManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        inputMethodManager.showSoftInput(this, DEFAULT_VALUE);
    }

    /**
     * clear all contents
     */
    public void clearAll() {
        // Cancels every circle's animation, then refreshCircles prepares the row for the error
        // sweep before the text is emptied. setText("") re-enters onTextChanged, which marks the
        // previously typed positions for removal and resets lastLength to 0. The sweep's markError
        // calls later override those types as it reaches each circle.
        int circleSize = circles.size();
        for (int i = 0; i < circleSize; i++) {
            circles.get(i).resetAnimations();
        }

        int textLength = getText().length();
        for (int i = 0; i < textLength; i++) {
            circles.get(i).setDrawType(DrawType.DRAW_TYPE_REMOVE_DISAPPER_CIRCLE);
        }

        refreshCircles();
        setText("");
    }

    /**
     * according to text length to update circles
     */
    public void updateCircles(CharSequence text) {
        // Compares the new length with lastLength, which onTextChanged updates only after this
        // call, and changes only the positions in between. Shrinking from 4 to 2 marks positions 2
        // and 3 for removal, and growing from 2 to 3 marks position 2 to appear. Equal lengths
        // change nothing.
        if (text == null) {
            ParentControlLogger.logWarn(TAG, "updateCircle -> text is null");
            return;
        }

        int index;
        int temPosition;
        int textLength = text.length();
        if (lastLength > textLength) {
            for (index = textLength; index < lastLength; index++) {
                // In right-to-left locales the positions are mirrored: with six circles, index 0
                // maps to circle 5 and index 5 to circle 0.
                temPosition = isLtr() ? index : pinLength - index - 1;
                circles.get(temPosition).setDrawType(DrawType.DRAW_TYPE_REMOVE_DISAPPER_CIRCLE);
            }
        } else {
            for (index = lastLength; index < textLength; index++) {
                temPosition = isLtr() ? index : pinLength - index - 1;
                circles.get(temPosition).setDrawType(DrawType.DRAW_TYPE_APPEAR_CIRCLE);
            }
        }

        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < pinLength; i++) {
            drawCircle(canvas, i);
        }
    }

    @Override
    public boolean onEditorAction(TextView view, int actionId, KeyEvent event) {
        // Done, Next and unspecified actions are swallowed while the PIN is short; returning true
        // stops the framework's default action. Once the PIN is complete the delegate runs, and
        // false is returned whatever its result, so the default handling still follows.
        switch (actionId) {
            case EditorInfo.IME_ACTION_UNSPECIFIED: // fall through
            case EditorInfo.IME_ACTION_NEXT: // fall through
            case EditorInfo.IME_ACTION_DONE:
                if (getText().length() < pinLength) {
                    return true;
                }

                editorActionListener.onEditorAction(view, actionId, event);
                break;
            default:
                break;
        }
        return false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measured size
        measuredWidth = (EditText.getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec));
        measuredHeight = (EditText.getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));

        // Both dimensions are capped at the size the row needs: a larger spec shrinks to it, and a
        // smaller one is kept. For example, six circles with radius 8, spacing 32 and boundOffset
        // 4 give a width of 5·32 + 16 + 8 = 184.
        float circleHeight = 2 * circleRadius;
        int minViewWidth = (int) ((pinLength - 1) * circleSpacing + circleHeight + 2 * boundOffset);
        int minViewHeight = (int) ((viewHeight > circleHeight) ? viewHeight : circleHeight);

        measuredHeight = measuredHeight > minViewHeight ? minViewHeight : measuredHeight;
        measuredWidth = measuredWidth > minViewWidth ? minViewWidth : measuredWidth;

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    public void onSelectionChanged(int selStart, int selEnd) {
        // Keep the selection at the end of the current input
        CharSequence text = getText();
        // Any selection not collapsed at the end is replaced. setSelection calls back into this
        // method with the end position, and only that call reaches super.
        if (text != null) {
            if ((selStart != text.length() || selEnd != text.length())) {
                setSelection(text.length(), text.length());
                return;
            }
        }
        super.onSelectionChanged(selStart, selEnd);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        if (text == null) {
            ParentControlLogger.logWarn(TAG, "onTextChanged -> text is null");
            return;
        }

        // Clearing the flag starts the error sweep only if an error was showing, because setError
        // acts only on a change.
        setError(false);
        updateCircles(text);

        // Must follow updateCircles, which compares against the previous length.
        lastLength = text.length();
        // Fires on every change that leaves exactly pinLength characters, including an edit that
        // keeps the length at six.
        if (pinEnteredListener != null && text.length() == pinLength) {
            pinEnteredListener.onPINEntered(text);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
    }

    @Override
    public void selectAll() {
        // A select-all request empties the PIN instead of selecting the digits.
        clearAll();
    }

    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actioncallback) {
        super.setCustomSelectionActionModeCallback(actioncallback);
    }

    /**
     * Set error view
     */
    public void setError(boolean hasError) {
        // Acts only when the flag changes, in either direction, and in both cases starts the error
        // sweep from the last circle. Drawing never reads the stored flag.
        int lastIndex = pinLength - 1;
        if (this.hasError != hasError) {
            if (lastIndex >= 0 && lastIndex < circles.size()) {
                circles.get(lastIndex).setDrawType(DrawType.DRAW_TYPE_ERROR_DISAPPER_CIRCLE);
            }

            this.hasError = hasError;
            invalidate();
        }
    }

    /**
     * Set on text editor action listener
     */
    @Override
    public void setOnEditorActionListener(TextView.OnEditorActionListener onEditorActionListener) {
        // Registers this view as the TextView listener so onEditorAction can filter actions, and
        // keeps the caller's listener as the delegate.
        super.setOnEditorActionListener(this);
        this.editorActionListener = onEditorActionListener;
    }

    /**
     * Set on touch listener for this
     *
     * @param touchListener onTouch listener
     */
    @Override
    public void setOnTouchListener(OnTouchListener touchListener) {
        // Stores the listener instead of replacing the internal handler set in initView, which
        // forwards each event to it.
        this.userTouchListener = touchListener;
    }

    /**
     * Set pin entered listener, we will trigger this method while pin entered fully
     *
     * @param listener on pin entered listener
     */
    public void setPINEnteredListener(OnPINEnteredListener listener) {
        // The listener receives the view's current text once it reaches exactly pinLength
        // characters.
        this.pinEnteredListener = listener;
    }
}
