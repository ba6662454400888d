// Stand-in for ExoPlayer's AspectRatioFrameLayout (ExoPlayer 2.7 API as this app calls it); not the real library.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.widget.FrameLayout;

/** Sizes the picture frame to a 16:9 shape (no decoder reports a video size here) as the resize mode says. */
public final class AspectRatioFrameLayout extends FrameLayout {
    /** The whole frame shows inside the view. */
    public static final int RESIZE_MODE_FIT = 0;
    /** The frame takes the view's size, stretched. */
    public static final int RESIZE_MODE_FILL = 1;
    /** The frame covers the view; what overflows is cut off. */
    public static final int RESIZE_MODE_ZOOM = 2;
    /**
     * FILL and ZOOM are 1 and 2 here but 3 and 4 in the library, which also has FIXED_WIDTH and
     * FIXED_HEIGHT and leaves the frame unshaped until setAspectRatio is called.
     */
    private static final float ASPECT_RATIO = 16f / 9f;

    private int resizeMode = RESIZE_MODE_FIT;

    public AspectRatioFrameLayout(Context context) {
        super(context);
    }

    public void setResizeMode(int resizeMode) {
        this.resizeMode = resizeMode;
        requestLayout();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        if (resizeMode == RESIZE_MODE_FILL || width == 0 || height == 0)
            return;
        // FIT shrinks the side that is too long for the shape, ZOOM grows the side that is too short.
        boolean wider = (float) width / height > ASPECT_RATIO;
        if (wider == (resizeMode == RESIZE_MODE_FIT))
            width = (int) (height * ASPECT_RATIO);
        else
            height = (int) (width / ASPECT_RATIO);
        super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
    }
}
