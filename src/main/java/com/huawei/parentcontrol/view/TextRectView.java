/*
 * Draws a text label inside a frame and lets the user drag it, rotate and resize it with a corner
 * handle, pinch it with two fingers, or tap it to edit the text in a PhotoCustEditor. onTouchEvent
 * routes each action to a handler: ACTION_DOWN classifies the touch with getClickState, moves feed
 * updateTransform or the pinch branch, and ACTION_UP or CANCEL turns a short tap on the frame into
 * an editor popup. The shared state is centerPoint as fractions of the view size, rotateAngle in
 * radians, and scale, which onDraw, the hit tests and the public getters all read. The text is
 * laid out once at base size and scaled only on the canvas.
 */
package com.huawei.parentcontrol.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.opengl.Matrix;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.huawei.parentcontrol.R;
import com.huawei.parentcontrol.ResourceIds;
import com.huawei.parentcontrol.utils.ParentControlLogger;
import com.huawei.parentcontrol.utils.ui.DisplayUtils;

public class TextRectView extends View {

    /**
     * Frame centre as fractions of the view width and height, so 0.5, 0.5 is the middle of the
     * view; drag updates clamp it to 0..1.
     */
    private PointF centerPoint = new PointF(0.5f, 0.5f);

    /**
     * Snapshot of centerPoint at ACTION_DOWN; drags are applied relative to it rather than
     * accumulated per move event.
     */
    private PointF downCenterPoint = new PointF();

    private PointF downPoint = new PointF();

    private PointF movePoint = new PointF();

    /**
     * Finger distance in pixels at the previous pinch step; each move multiplies scale by the new
     * distance divided by this value.
     */
    private float pinchDistance = 1.0f;

    /**
     * Half the diagonal of the unscaled frame: the distance from the centre to the rotate handle
     * when scale is 1.
     */
    private double diagonal;

    /**
     * Last handle position used for rotate-and-scale; moves of under 1 px from it are skipped.
     */
    private PointF lastPoint = new PointF(Float.MIN_VALUE, Float.MIN_VALUE);

    /**
     * Radians, counterclockwise-positive on screen because angleFromCenter flips y; drawing turns
     * it into negative canvas degrees.
     */
    private float rotateAngle = 0.0f;

    private float scale = 1.0f;

    private RectF contentRect = new RectF();

    private Paint decroPaint;

    private int contentHeight;

    private int contentWidth;

    private RectF tempRect = new RectF();

    /**
     * Set once a redraw has been requested and cleared in onDraw, so many touch events within one
     * frame post a single invalidate.
     */
    private boolean invalidated = false;

    private String content;

    private StaticLayout layout;

    private PhotoCustEditor textEditor;

    private TextPaint textPaint = new TextPaint();

    private boolean editable = true;

    /**
     * Read at field initialisation, which runs after super() returns, so getResources() is usable
     * here.
     */
    private int color = getResources().getColor(R.color.emui_white);

    private int oldColor;

    /**
     * Becomes true after any gesture, editor commit or resize. Nothing in this class clears it.
     */
    private boolean changed = false;

    /**
     * When true, onSizeChanged leaves scale unchanged.
     */
    private boolean configChanged = false;

    /**
     * Which part of the frame a touch landed on.
     */
    private enum ClickState {
        /**
         * MOVE is the frame body, INPUT the inner text area, ROTATE_AND_SCALE the corner handle,
         * OUT anything outside, and SCALE is set only by a two-finger pinch that starts on the
         * frame.
         */
        MOVE, INPUT, OUT, SCALE, ROTATE_AND_SCALE
    }

    private ClickState clickState = ClickState.MOVE;

    private float touchDownAngle;

    private float savedRotateAngle;

    private int minTextSize;

    private int viewWidth;

    private int viewHeight;

    public TextRectView(Context context) {
        this(context, null);
    }

    public TextRectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextRectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // Attribute indices 0 to 3 give editable, frame height in dp, frame width in dp and
        // starting text size in sp, with defaults of 260 by 160 dp and 30 sp.
        TypedArray a = context.obtainStyledAttributes(attrs, ResourceIds.colorIds);
        minTextSize = a.getInteger(3, 30);
        editable = a.getBoolean(0, editable);
        viewWidth = DisplayUtils.dp2px(getContext(),
                a.getInteger(2, 260));
        viewHeight = DisplayUtils.dp2px(getContext(),
                a.getInteger(1, 160));
        a.recycle();
        // Must run after viewWidth and viewHeight are read, because initSize builds the frame,
        // content rect and text layout from them.
        initSize(context);
    }

    private void invalidateOnce() {
        if (invalidated) {
            return;
        }
        invalidated = true;
        invalidate();
    }

    private float clamp(float value, float min, float max) {
        return value > max ? max : (value < min ? min : value);
    }

    /**
     * Returns the angle of vector x, y, with y upward, in the range of atan2. For example x = -1,
     * y = 1 gives atan(-1) = -π/4, then +π = 3π/4. A vector on the negative x axis comes out as
     * -π.
     */
    private float calculateAngle(float x, float y) {
        float angle;
        if (x == 0) {
            angle = y >= 0 ? ((float) (Math.PI) / 2f) : ((float) -(Math.PI) / 2f);
        } else {
            angle = (float) Math.atan(y / x);
        }

        if (angle >= 0 && x < 0) {
            angle -= (float) Math.PI;
        } else if (angle < 0 && x < 0) {
            angle += (float) Math.PI;
        } else {
            ParentControlLogger.logDebug("TextRectView", "calculateAngle--> no more calculate");
        }
        return angle;
    }

    private float angleFromCenter(float x, float y, float centerX, float centerY) {
        // Screen y grows downward, so centerY - y flips it so that counterclockwise angles come
        // out positive.
        PointF p = new PointF(x - centerX, centerY - y);
        return calculateAngle(p.x, p.y);
    }

    private float max(float v0, float v1) {
        return v0 > v1 ? v0 : v1;
    }

    private float min(float v0, float v1) {
        return v0 < v1 ? v0 : v1;
    }

    /**
     * Touching or collinear ends count as crossing, since straddlesLine is not strict.
     */
    private boolean segmentsCross(PointF a0, PointF a1, PointF b0, PointF b1) {
        return straddlesLine(a0, a1, b0, b1) && straddlesLine(b0, b1, a0, a1);
    }

    private void setPaintColor(TextPaint tPaint, int color) {
        tPaint.setAntiAlias(true);
        tPaint.setColor(color);
    }

    private boolean updateTransform() {
        switch (clickState) {
            case MOVE:
            case INPUT:
                // Drag delta is converted to a fraction of the view size. For example, a 100 px
                // drag to the right in a 1000 px wide view gives dx = -100 and moves centerPoint.x
                // up by 0.1.
                float dx = downPoint.x - movePoint.x;
                float dy = downPoint.y - movePoint.y;
                centerPoint.x = clamp(downCenterPoint.x - dx / getWidth(), 0, 1);
                centerPoint.y = clamp(downCenterPoint.y - dy / getHeight(), 0, 1);
                break;
            case ROTATE_AND_SCALE:
                if (isSamePoint(lastPoint, movePoint)) {
                    return false;
                }
                lastPoint.set(movePoint);
                // Distance from the frame centre to the finger. At scale 1 the handle sits at
                // distance diagonal, so dragging the handle maps directly to scale. For example,
                // pulling it to 1.5 × diagonal gives scale 1.5, clamped to 0.4..4.
                double currentDia = Math.hypot(
                        Math.abs(movePoint.x - centerPoint.x * getWidth()),
                        Math.abs(movePoint.y - centerPoint.y * getHeight()));
                scale = (float) (currentDia / diagonal);
                scale = max(min(scale, 4.0f), 0.4f);
                float currentAngle = angleFromCenter(movePoint.x, movePoint.y,
                        centerPoint.x * getWidth(), centerPoint.y * getHeight());
                // Rotation follows the change in finger angle since touch down, added to the angle
                // the frame had at that moment, so the frame does not jump to the finger's
                // absolute angle.
                rotateAngle = currentAngle - touchDownAngle + savedRotateAngle;
                break;
            // SCALE and OUT change nothing here and return false, so no redraw is requested.
            default:
                return false;
        }
        return true;
    }

    private void onActionDown(MotionEvent event) {
        downCenterPoint.set(centerPoint);
        downPoint.set(event.getX(), event.getY());
        clickState = getClickState();
        if (clickState == ClickState.ROTATE_AND_SCALE) {
            // The base angle and touch-down angle are saved so updateTransform can rotate by the
            // difference only.
            savedRotateAngle = rotateAngle;
            touchDownAngle = angleFromCenter(downPoint.x, downPoint.y,
                    centerPoint.x * getWidth(), centerPoint.y * getHeight());
            changed = true;
        } else if (clickState == ClickState.OUT) {
            // OUT makes onDraw skip the edit frame, so one redraw hides it.
            invalidateOnce();
        } else {
            ParentControlLogger.logDebug("TextRectView", "dealActionDown--> do nothing");
        }
    }

    private void onActionMove(MotionEvent event) {
        // A pinch needs both exactly two pointers and a SCALE state set by onPointerDown. For
        // example, a previous distance of 200 px and a new one of 250 px multiply scale by 1.25.
        // If one finger lifts, the event falls to the single-pointer branch, where SCALE is
        // ignored.
        if (event.getPointerCount() == 2 && clickState == ClickState.SCALE) {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            float value = (float) Math.sqrt(x * x + y * y);
            scale *= value / pinchDistance;
            pinchDistance = value;
            scale = max(min(scale, 4), 0.4f);
            invalidateOnce();
            changed = true;
        } else {
            movePoint.set(event.getX(), event.getY());
            if (updateTransform()) {
                changed = true;
                invalidateOnce();
            }
        }
    }

    private void onActionUp(MotionEvent event) {
        // Applies the final position first, so the release point is both drawn and used for the
        // tap test.
        movePoint.set(event.getX(), event.getY());
        if (updateTransform()) {
            invalidateOnce();
        }

        ParentControlLogger.logInfo("TextRectView",
                "dealActionUpAndCancle -> mCurrentClickState : " + clickState);
        // A release within 4 px of the touch-down point on the frame body or text area counts as a
        // tap. The editor is posted so it opens after this event finishes.
        final boolean clickView = (clickState == ClickState.INPUT || clickState == ClickState.MOVE)
                && !isMoved(movePoint, downPoint);
        if (clickView) {
            post(this::showEditor);
        }
    }

    /**
     * Tests run from the smallest region outward because they overlap: the 120 px handle square
     * first, then the scaled text rect, then the whole frame. Each test is done in the frame's
     * unrotated coordinates. The handle square stays 120 px at every scale.
     */
    private ClickState getClickState() {
        float rotateCircleCenterX = centerPoint.x * getWidth()
                + contentWidth * scale / 2;
        float rotateCircleCenterY = centerPoint.y * getHeight()
                + contentHeight * scale / 2;
        tempRect.set(rotateCircleCenterX - 60, rotateCircleCenterY - 60, rotateCircleCenterX + 60,
                rotateCircleCenterY + 60);
        if (isPointInRotatedRect(downPoint, tempRect, rotateAngle)) {
            return ClickState.ROTATE_AND_SCALE;
        }
        // The top-left of the scaled frame plus contentRect's offset times scale gives the inner
        // text area on screen.
        rotateCircleCenterX = centerPoint.x * getWidth() - contentWidth * scale / 2 + contentRect.left * scale;
        rotateCircleCenterY = centerPoint.y * getHeight() - contentHeight * scale / 2 + contentRect.top * scale;
        tempRect.set(rotateCircleCenterX,
                rotateCircleCenterY,
                rotateCircleCenterX + contentRect.width() * scale,
                rotateCircleCenterY + contentRect.height() * scale);
        if (isPointInRotatedRect(downPoint, tempRect, rotateAngle)) {
            return ClickState.INPUT;
        }
        rotateCircleCenterX = centerPoint.x * getWidth() - contentWidth * scale / 2;
        rotateCircleCenterY = centerPoint.y * getHeight() - contentHeight * scale / 2;
        tempRect.set(rotateCircleCenterX,
                rotateCircleCenterY,
                rotateCircleCenterX + contentWidth * scale,
                rotateCircleCenterY + contentHeight * scale);
        if (isPointInRotatedRect(downPoint, tempRect, rotateAngle)) {
            return ClickState.MOVE;
        }
        return ClickState.OUT;
    }

    /**
     * Created lazily once and reused across draws.
     */
    private Paint getDecroPaint() {
        if (decroPaint != null) {
            return decroPaint;
        }
        decroPaint = new Paint();
        decroPaint.setColor(getResources().getColor(R.color.emui_white));
        decroPaint.setStyle(Paint.Style.STROKE);
        decroPaint.setStrokeCap(Paint.Cap.SQUARE);
        decroPaint.setAntiAlias(true);
        decroPaint.setStrokeWidth(3f);
        return decroPaint;
    }

    private void onPointerDown(MotionEvent event) {
        // The unrotated bounds of the whole scaled frame in view pixels, centred on centerPoint.
        tempRect.set(
                (centerPoint.x * getWidth() - (contentWidth * scale / 2)),
                (centerPoint.y * getHeight() - (contentHeight * scale / 2)),
                centerPoint.x * getWidth() - (contentWidth * scale / 2)
                        + contentWidth * scale,
                (centerPoint.y * getHeight() - (contentHeight * scale / 2))
                        + contentHeight * scale);
        if (event.getPointerCount() == 2) {
            // A pinch starts if the line between the two fingers crosses a frame edge, or if both
            // fingers are inside the frame. Fresh PointF objects are passed because
            // isRectHitBySegment rewrites them.
            if ((isRectHitBySegment(new PointF(event.getX(0), event.getY(0)),
                    new PointF(event.getX(1), event.getY(1)), tempRect, rotateAngle))
                    || (isPointInRotatedRect(new PointF(event.getX(0), event.getY(0)),
                            tempRect, rotateAngle) && isPointInRotatedRect(
                            new PointF(event.getX(1), event.getY(1)), tempRect, rotateAngle))) {
                float x = event.getX(0) - event.getX(1);
                float y = event.getY(0) - event.getY(1);
                pinchDistance = (float) Math.sqrt(x * x + y * y);
                clickState = ClickState.SCALE;
                changed = true;
            }
        }
    }

    private void drawEditFrame(Canvas canvas) {
        int w = canvas.getWidth();
        int h = canvas.getHeight();
        canvas.save();
        // The order is translate to centre, rotate, then offset by half the scaled size, so the
        // frame rotates about its centre.
        canvas.translate(centerPoint.x * w,  centerPoint.y * h);
        canvas.rotate(-rotateAngle * (180f / (float) Math.PI));
        canvas.translate(-contentWidth * scale / 2, -contentHeight * scale / 2);
        canvas.drawRect(0, 0, contentWidth * scale, contentHeight * scale, getDecroPaint());
        Bitmap bitmapCircle = drawableToBitmap(getContext().getResources().getDrawable(
                R.drawable.ic_gallery_edit_label_circle));
        if (bitmapCircle != null) {
            Bitmap bitmapRotate = drawableToBitmap(getContext().getResources().getDrawable(
                    R.drawable.ic_gallery_edit_label_svg_rotate));
            if (bitmapRotate != null) {
                // Both icons are centred on the bottom-right corner of the frame, the same point
                // getClickState tests for ROTATE_AND_SCALE.
                canvas.drawBitmap(bitmapCircle, contentWidth * scale - bitmapCircle.getWidth() / 2f,
                        contentHeight * scale - bitmapCircle.getHeight() / 2f, null);
                canvas.drawBitmap(bitmapRotate, contentWidth * scale - bitmapRotate.getWidth() / 2f,
                        contentHeight * scale - bitmapRotate.getHeight() / 2f, null);
            }
        }
        canvas.restore();
    }

    /**
     * Rotates both finger points into the frame's unrotated coordinates, as isPointInRotatedRect
     * does, then reports whether the segment between them touches any of the four edges.
     * Overwrites a and b in place.
     */
    private boolean isRectHitBySegment(PointF a, PointF b, RectF rec, float rotateAngle) {
        float[] result = new float[4];
        float[] src = new float[4];
        float[] mRotate = new float[16];
        float[] mIdentityMatrix = new float[16];
        Matrix.setIdentityM(mIdentityMatrix, 0);
        Matrix.rotateM(mRotate, 0, mIdentityMatrix, 0, rotateAngle * (180f / (float) Math.PI),
                0, 0, 1);
        float cx = centerPoint.x * getWidth();
        float cy = centerPoint.y * getHeight();
        src[0] = a.x - cx;
        src[1] = a.y - cy;
        Matrix.multiplyMV(result, 0, mRotate, 0, src, 0);
        a.x = result[0] + cx;
        a.y = result[1] + cy;

        src[0] = b.x - cx;
        src[1] = b.y - cy;
        Matrix.multiplyMV(result, 0, mRotate, 0, src, 0);
        b.x = result[0] + cx;
        b.y = result[1] + cy;

        PointF[] lines = new PointF[] { new PointF(rec.left, rec.top),
                new PointF(rec.right, rec.top), new PointF(rec.right, rec.bottom),
                new PointF(rec.left, rec.bottom) };

        // Edges are visited in order top, right, bottom, left; the (i + 1) % 4 closes the loop
        // back to the top-left corner.
        for (int i = 0; i < 4; i++) {
            PointF c = lines[i % 4];
            PointF d = lines[(i + 1) % 4];
            if (segmentsCross(a, b, c, d)) {
                return true;
            }
        }

        return false;
    }

    private void drawText(Canvas canvas) {
        ParentControlLogger.logDebug("TextRectView", "drawText()");
        if (layout == null) {
            return;
        }

        int w = canvas.getWidth();
        int h = canvas.getHeight();
        canvas.save();
        canvas.translate(centerPoint.x * w, centerPoint.y * h);
        canvas.rotate(-rotateAngle * (180f / (float) Math.PI));
        // Scaling the canvas rather than the text lets one layout built at base size serve every
        // scale.
        canvas.scale(scale, scale);
        canvas.translate(-contentWidth / 2f, -contentHeight / 2f);

        int lWidth = layout.getWidth();
        int lHeight = layout.getHeight();
        // Centres the layout inside contentRect. The layout width equals contentRect width
        // rounded, so mainly the vertical offset matters.
        canvas.translate(contentRect.left + (contentRect.width() - lWidth) / 2,
                contentRect.top + (contentRect.height() - lHeight) / 2);
        layout.draw(canvas);
        canvas.restore();
    }

    private Bitmap drawableToBitmap(Drawable drawable) {
        // Needs a drawable with positive intrinsic size, because Bitmap.createBitmap rejects zero
        // or negative dimensions.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private StaticLayout createLayout(Context context, String content,
                                     TextPaint textPaint, RectF contentRect) {
        // minTextSize is where the search starts, so it acts as the largest size tried.
        return createFittedLayout(context, content, textPaint, contentRect, minTextSize);
    }

    // Shrinks the text size one step at a time until the layout fits the rect height.
    private StaticLayout createFittedLayout(Context context, String content,
            TextPaint textPaint, RectF contentRect, float minTextSize) {
        // Starts at minTextSize and goes down by 1 sp, stopping at 1 sp even if the text still
        // overflows. For example, a start of 30 that is too tall tries 29, 28 and so on. The
        // shared textPaint keeps the last size tried.
        for (float size = minTextSize; ; --size) {
            textPaint.setTextSize(DisplayUtils.spToPx(context, size));
            StaticLayout layout = new StaticLayout(content, textPaint,
                    (int) (contentRect.width() + 0.5f), Layout.Alignment.ALIGN_CENTER, 1, 0,
                    false);
            if (layout.getHeight() > contentRect.height() && size > 1) {
                continue;
            }
            return layout;
        }
    }

    private void initText(Context context) {
        ParentControlLogger.logDebug("TextRectView", "initTextView()");
        // A null content falls back to the default string resource, so a layout always exists
        // after construction.
        content = content == null ? getResources().getString(
                R.string.new_timeout_change_text) : content;
        setPaintColor(textPaint, color);
        layout = createLayout(context, content, textPaint, contentRect);
    }

    private void initSize(Context context) {
        contentWidth = viewWidth;
        contentHeight = viewHeight;
        // For a 520 × 320 px frame, hypot is about 610.6 and diagonal is about 305.3.
        diagonal = Math.hypot(contentWidth, contentHeight);
        diagonal /= 2;
        // The text area is the middle 75% of the width and 48% of the height. For 520 × 320 px
        // that is 65, 83.2 to 455, 236.8.
        contentRect.set(contentWidth * 0.125f, contentHeight * 0.26f, contentWidth * 0.875f,
                contentHeight * 0.74f);
        initText(context);
    }

    /**
     * Applies the inverse of the drawing rotation about the frame centre to point a, then tests it
     * against the unrotated rect. Point a is left unchanged.
     */
    private boolean isPointInRotatedRect(PointF a, RectF rec, float rotateAngle) {
        float[] result = new float[4];
        float[] src = new float[4];
        float[] mRotate = new float[16];
        float[] mIdentityMatrix = new float[16];
        Matrix.setIdentityM(mIdentityMatrix, 0);
        Matrix.rotateM(mRotate, 0, mIdentityMatrix, 0, rotateAngle * (180f / (float) Math.PI),
                0, 0, 1);
        float cx = centerPoint.x * getWidth();
        float cy = centerPoint.y * getHeight();
        src[0] = a.x - cx;
        src[1] = a.y - cy;
        Matrix.multiplyMV(result, 0, mRotate, 0, src, 0);
        return rec.contains(result[0] + cx, result[1] + cy);
    }

    private static boolean isMoved(PointF pointA, PointF pointB) {
        // A 4 px tolerance separates a tap from a drag.
        return Math.hypot(Math.abs(pointA.x - pointB.x), Math.abs(pointA.y - pointB.y)) > 4;
    }

    private static boolean isSamePoint(PointF pointA, PointF pointB) {
        return Math.abs(pointA.x - pointB.x) < 1 && Math.abs(pointA.y - pointB.y) < 1;
    }

    /**
     * Callback given to PhotoCustEditor: rebuilds the layout for the new text and marks the view
     * changed.
     */
    private void applyContent(String text) {
        content = text;
        layout = createLayout(getContext(), content, textPaint, contentRect);
        invalidate();
        changed = true;
    }

    private void showEditor() {
        // A new editor window is created for each tap, seeded with the current text.
        textEditor = new PhotoCustEditor(getContext(), content, this::applyContent, true, true);
        textEditor.setupWindow();
    }

    // True unless b0 and b1 lie strictly on the same side of the line through a0 and a1.
    private boolean straddlesLine(PointF a0, PointF a1, PointF b0, PointF b1) {
        float cross1 = (b0.x - a0.x) * (a0.y - a1.y) - (b0.y - a0.y) * (a0.x - a1.x);
        float cross2 = (b1.x - a0.x) * (a0.y - a1.y) - (b1.y - a0.y) * (a0.x - a1.x);
        return !(cross1 * cross2 > 0);
    }

    public void setCenterPoint(float x, float y) {
        centerPoint.x = x;
        centerPoint.y = y;
    }

    public PointF getCenterPoint() {
        // Returns the field itself, so changing the returned point moves the frame.
        return centerPoint;
    }

    public String getContent() {
        return content;
    }

    public boolean getIsChanged() {
        return changed;
    }

    public float getRotateAngle() {
        return rotateAngle;
    }

    public float getScale() {
        return scale;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        ParentControlLogger.logDebug("TextRectView", "onDraw");
        if (canvas == null) {
            ParentControlLogger.logDebug("TextRectView", "onDraw--> canvas is null");
            return;
        }
        // Cleared before drawing so the next touch event can request another redraw.
        invalidated = false;
        drawText(canvas);
        // The frame and handle are hidden after a touch outside the frame, or when the view is not
        // editable.
        if (clickState != ClickState.OUT && editable) {
            drawEditFrame(canvas);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Skips the first layout, where the old size is 0, and any size change flagged as a
        // configuration change.
        if (w <= 0 || h <= 0 || oldw <= 0 || oldh <= 0) {
            return;
        }
        if (configChanged) {
            return;
        }
        // Uses the smaller ratio so the frame fits both dimensions. For example, going from 1000 ×
        // 2000 to 500 × 1000 halves scale.
        float sx = w * 1f / oldw;
        float sy = h * 1f / oldh;
        float s = min(sx, sy);
        scale *= s;
        scale = max(min(scale, 4), 0.4f);
        changed = true;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        try {
            // An IllegalArgumentException from the base handler is logged and does not stop
            // gesture processing.
            super.onTouchEvent(event);
        } catch (IllegalArgumentException e) {
            ParentControlLogger.logWarn("TextRectView", "onTouchEvent -> IllegalArgumentException");
        }
        if (event == null) {
            ParentControlLogger.logDebug("TextRectView", "onTouchEvent -> event is null");
            return false;
        }

        if (!editable) {
            ParentControlLogger.logDebug("TextRectView", "onTouchEvent -> editable is false");
            return false;
        }
        ParentControlLogger.logDebug("TextRectView", "onTouchEvent -> action:" + event.getAction());
        // getAction() keeps the pointer index bits, so ACTION_POINTER_2_DOWN matches only when
        // pointer index 1 goes down. Other pointer-up actions fall to default.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onActionDown(event);
                break;

            case MotionEvent.ACTION_MOVE:
                onActionMove(event);
                break;

            case MotionEvent.ACTION_POINTER_2_DOWN:
                onPointerDown(event);
                break;

            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                onActionUp(event);
                break;
            default:
                break;
        }
        // Every event is consumed while editable, so the view keeps receiving the rest of the
        // gesture.
        return true;
    }

    public void setColor(int color) {
        ParentControlLogger.logDebug("TextRectView", "setColor");
        oldColor = this.color;
        this.color = color;
        if (this.color == oldColor) {
            return;
        }
        ParentControlLogger.logDebug("TextRectView", "colorOld:" + oldColor + " colorNew:" + color);
        // The existing StaticLayout draws with this same textPaint, so the new color shows after
        // invalidate without rebuilding the layout.
        setPaintColor(textPaint, this.color);
        invalidate();
    }

    public void setContent(String content) {
        if (content == null) {
            ParentControlLogger.logWarn("TextRectView", "setContent--> content is null");
            return;
        }
        this.content = content;
        setPaintColor(textPaint, color);
        // Unlike applyContent, this does not set changed.
        layout = createLayout(getContext(), this.content, textPaint, contentRect);
        invalidate();
    }

    public void setEditable(boolean editable) {
        this.editable = editable;
    }

    public void setIsConfigChanged(boolean isConfigChanged) {
        // Must be set before the resize happens for onSizeChanged to skip rescaling.
        this.configChanged = isConfigChanged;
    }

    /**
     * Radians with the same convention as the touch handlers. Not clamped, and no redraw is
     * requested.
     */
    public void setRotateAngle(float rotateAngle) {
        this.rotateAngle = rotateAngle;
    }

    public void setScale(float scale) {
        // Not clamped to the 0.4..4 range that gestures enforce, and no redraw is requested.
        this.scale = scale;
    }
}
