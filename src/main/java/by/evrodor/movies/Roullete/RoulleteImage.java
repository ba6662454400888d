/*
 * Draws an image through its image matrix so it can be spun like a roulette wheel. On each layout
 * the matrix is rebuilt: the drawable is centred horizontally within the padding, raised by 75
 * pixels, and rotated by the stored angle. rotate animates that angle over three seconds,
 * rebuilding the matrix on every frame, and passes the final angle to the OnEnd listener.
 */
package by.evrodor.movies.Roullete;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;

public class RoulleteImage extends AppCompatImageView {

    /**
     * A no-op default, so the end-of-spin callback can be called without a null check; setOnEnd
     * replaces it and must not be given null.
     */
    private OnEnd onEnd = new OnEnd() {
        @Override
        public void onEnd(int degree) {
        }
    };

    /**
     * The accumulated angle in degrees. It is never reduced modulo 360, so two spins of 200 leave
     * it at 400.
     */
    int deegree = 0;
    int centerX = 0;
    int centerY = 0;
    int offsetX = 0;
    /**
     * True only until the first layout, so the init branch of recomputeImgMatrix runs once.
     */
    boolean isInit = true;

    public RoulleteImage(Context context) {
        super(context);
        init();
    }

    public RoulleteImage(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoulleteImage(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }



    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        recomputeImgMatrix(isInit);
        isInit = false;

    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        return super.setFrame(l, t, r, b);
    }

    private void init() {
        // The MATRIX scale type is required for setImageMatrix to control how the drawable is
        // placed.
        setScaleType(ImageView.ScaleType.MATRIX);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    private void recomputeImgMatrix(boolean init) {
        final Drawable d = getDrawable();
        // With no drawable there are no sizes to work from, so the current matrix is left as it
        // is.
        if (d == null) {
            return;
        }

        Matrix matrix = getImageMatrix();

        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();

        int viewWidth = getWidth() - paddingLeft - paddingRight;

        int drawableWidth = d.getIntrinsicWidth();
        int drawableHeight = d.getIntrinsicHeight();

        // With a content width of 500 and a drawable width of 300, offsetX is 100. A drawable
        // wider than the view gives a negative offset.
        offsetX = (viewWidth - drawableWidth) / 2;

        centerX = drawableWidth / 2;
        centerY = drawableHeight / 2;

        // The two branches apply translation and rotation in opposite orders, so they pivot around
        // different points. They give the same matrix while deegree is 0.
        if (init) {
            matrix.reset();
            matrix.setTranslate(offsetX, -75);
            matrix.postRotate(deegree, centerX, centerY);
        } else {
            // setRotate replaces the whole matrix, so the transforms from earlier frames do not
            // build up.
            matrix.setRotate(deegree, centerX, centerY);
            matrix.postTranslate(offsetX, -75);
        }

        setImageMatrix(matrix);
        invalidate();
    }

    public interface OnEnd {
        void onEnd(int degree);
    }

    public void rotate(int degree) {

        // The animation starts from the current angle, so spins build on one another: from 30,
        // rotate(720) runs from 30 to 750.
        ValueAnimator animator = ValueAnimator.ofInt(deegree, deegree + degree);

        animator.setDuration(3000);
        // The spin lasts 3000 ms and slows down toward the end.
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                deegree = (int) animation.getAnimatedValue();
                recomputeImgMatrix(false);
            }
        });

        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Reports the final accumulated angle without reducing it to 0–359.
                onEnd.onEnd(deegree);
            }
        });

        animator.setRepeatCount(0);
        animator.start();

    }

    public void setOnEnd(OnEnd onEnd) {
        this.onEnd = onEnd;
    }

}
