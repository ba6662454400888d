/*
 * Draws tap feedback: a filled half-screen shape with a bulging curved inner edge, and a circle
 * inside it that grows from a small to a large radius while an animator runs. Callers place the
 * tap point with updatePosition, which also picks the left or right half, and restart the growth
 * with resetAnimation. Each animation frame recomputes the radius and redraws. The shape path is
 * rebuilt whenever the side, arc size or view size changes, and drawing is clipped to it.
 */
package by.evrodor.movies.CustomElements;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import androidx.annotation.Nullable;

import by.evrodor.movies.App;
import by.evrodor.movies.R;

public class CircleClipTapView extends View {
    private Paint backgroundPaint = new Paint();
    private Paint circlePaint = new Paint();
    private int widthPx = 0;
    private int heightPx = 0;

    private Path shapePath = new Path();

    private Boolean isLeft = true;

    private Float cX = 0f;
    private Float cY = 0f;
    private Float currentRadius = 0f;
    /**
     * Radius bounds in pixels, from 30 and 400 dp; at density 2.0 they are 60 and 800.
     */
    private int minRadius = 0;
    private int maxRadius = 0;

    private ValueAnimator valueAnimator = null;
    private Boolean forceReset = false;

    /**
     * Pixel depth of the curved edge: it meets top and bottom at half width minus arcSize and
     * bends toward half width plus arcSize at mid-height.
     */
    float arcSize = 80;

    long animationDuration = 650;
    Context context;

    public CircleClipTapView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public CircleClipTapView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init();

    }

    public CircleClipTapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;

        init();

    }

    public CircleClipTapView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;

        init();
    }


    void init() {
        backgroundPaint.setStyle(Paint.Style.FILL);
        backgroundPaint.setAntiAlias(true);
        backgroundPaint.setColor(App.getColorFromSources(R.color.dtpv_yt_background_circle_color));


        circlePaint.setStyle(Paint.Style.FILL);
        circlePaint.setAntiAlias(true);
        circlePaint.setColor(App.getColorFromSources(R.color.dtpv_yt_tap_circle_color));


        // The display size serves until onSizeChanged supplies the view's own size.
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        widthPx = displayMetrics.widthPixels;
        heightPx = displayMetrics.heightPixels;

        minRadius = (int) (30 * displayMetrics.density);
        maxRadius = (int) (400 * displayMetrics.density);

        updatePathShape();
        valueAnimator = getCircleAnimator();
    }

    public void setArcSize(float arcSize) {
        this.arcSize = arcSize;
        updatePathShape();
    }

    public int getCircleBackgroundColor() {
        return backgroundPaint.getColor();
    }

    public void setCircleBackgroundColor(int color) {
        backgroundPaint.setColor(color);
    }

    public int getCircleColor() {
        return circlePaint.getColor();
    }

    public void setCircleColor(int color) {
        circlePaint.setColor(color);
    }


    void updatePosition(Float cx, Float cy) {
        this.cX = cx;
        this.cY = cy;

        // The point is compared against half the display width with integer division, so a tap
        // exactly at the middle counts as left; the path is rebuilt only when the side flips.
        boolean newLeft = (cx <= context.getResources().getDisplayMetrics().widthPixels / 2);

        if (isLeft != newLeft) {
            isLeft = newLeft;

            updatePathShape();
        }
    }

    private void invalidateWithCurrentRadius(Float animationProgress) {
        // With bounds 60 and 800, progress 0.5 gives 60 + 740 × 0.5 = 430.
        currentRadius = minRadius + (maxRadius - minRadius) * animationProgress;
        invalidate();
    }

    // Builds the half-screen shape with a curved inner edge, mirrored for the right side
    private void updatePathShape() {
        float halfWidthPx = widthPx * 0.5f;
        shapePath.reset();

        float anchor = isLeft ? 0f : widthPx;
        float factor = isLeft ? 1f : -1f;

        shapePath.moveTo(anchor, 0);
        // With width 1080 and arcSize 80, the left edge runs from x 460 through a mid-height
        // control point at x 620 back to 460; mirrored on the right, those become 620 and 460.
        shapePath.lineTo(anchor + factor * (halfWidthPx - arcSize), 0);
        shapePath.quadTo(anchor + factor * (halfWidthPx + arcSize), heightPx / 2,
                anchor + factor * (halfWidthPx - arcSize), heightPx);
        shapePath.lineTo(anchor, heightPx);
        shapePath.close();
        invalidate();
    }

    ValueAnimator getCircleAnimator() {
        // Built once and then reused.
        if (valueAnimator == null) {
            valueAnimator = ValueAnimator.ofFloat(0f, 1f);
            valueAnimator.setDuration(animationDuration);
            valueAnimator.addUpdateListener(animator -> {
                float animatedValue = (float) animator.getAnimatedValue();
                CircleClipTapView.this.invalidateWithCurrentRadius(animatedValue);
            });
            valueAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                    setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    // Skipped while resetAnimation forces the end, so only a natural finish
                    // reaches performAtEnd.
                    if (!forceReset) {
                        performAtEnd();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animator) {
                }

                @Override
                public void onAnimationRepeat(Animator animator) {
                }
            });
        }

        return valueAnimator;
    }

    /**
     * Ends the current run with performAtEnd suppressed and runs action while stopped, then
     * restarts growth from the minimum radius. forceReset is cleared before start, so the next
     * natural end still calls performAtEnd.
     */
    void resetAnimation(OnAction action) {
        forceReset = true;
        valueAnimator.end();
        action.exec();
        forceReset = false;
        getCircleAnimator().start();
    }

    void performAtEnd() {

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        widthPx = w;
        heightPx = h;
        updatePathShape();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        super.onDraw(canvas);
        // Clipping first keeps the circle inside the shape even once its radius grows past it.
        canvas.clipPath(shapePath);
        canvas.drawPath(shapePath, backgroundPaint);
        canvas.drawCircle(cX, cY, currentRadius, circlePaint);
    }

    public interface OnAction {
        void exec();
    }
}
