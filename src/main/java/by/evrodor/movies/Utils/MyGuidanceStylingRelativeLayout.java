/*
 * Relative layout for guided-step guidance panels. After normal layout it shifts the title,
 * breadcrumb, description and custom image vertically so the title baseline sits on a keyline
 * placed a theme-defined percentage down the layout's height, and it moves the icon relative to
 * that same keyline. The percentage is read from the theme once, at construction. The child views
 * are looked up by id from the root view on every layout pass and are moved only if they are
 * direct children of this layout.
 */
package by.evrodor.movies.Utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import by.evrodor.movies.R;

public class MyGuidanceStylingRelativeLayout extends RelativeLayout {

    private float mTitleKeylinePercent;


    public MyGuidanceStylingRelativeLayout(Context context) {
        this(context, null);
    }

    public MyGuidanceStylingRelativeLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);

    }

    public MyGuidanceStylingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mTitleKeylinePercent = getKeyLinePercent(context);

    }

    public static float getKeyLinePercent(Context context) {
        final TypedArray ta = context.getTheme().obtainStyledAttributes(R.styleable.LeanbackGuidedStepTheme);
        // Keyline percent from the guided step theme, 40 by default
        float keyLinePercent = ta.getFloat(R.styleable.LeanbackGuidedStepTheme_guidedStepKeyline, 40f);
        ta.recycle();
        return keyLinePercent;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        final View mTitleView = getRootView().findViewById(R.id.guidance_title);
        final View mBreadcrumbView = getRootView().findViewById(R.id.guidance_breadcrumb);
        final View mDescriptionView = getRootView().findViewById(R.id.guidance_description);
        final View mGuidanceImage = getRootView().findViewById(R.id.guidance_my_image);
        final ImageView mIconView = getRootView().findViewById(R.id.guidance_icon);
        // Keyline in pixels from the top: a layout 1080 px tall at 40 percent gives 432.
        final int keyLinePixels = (int) (getMeasuredHeight() * mTitleKeylinePercent / 100);
        // All shifts are relative to where super.onLayout placed each view, because
        // offsetTopAndBottom moves a view rather than setting its position.
        if (mTitleView != null && mTitleView.getParent() == this) {
            // Align title baseline with keyline
            final int offset = keyLinePixels - mTitleView.getBaseline() - mTitleView.getPaddingTop()
                    - (mBreadcrumbView != null ? mBreadcrumbView.getMeasuredHeight() + mBreadcrumbView.getTop() : 0);
            // The breadcrumb, title, description and image all move by the same offset, so their
            // spacing is kept; the breadcrumb's height and top count toward the offset whenever it
            // is found, even if it belongs to another parent.
            if (mBreadcrumbView != null && mBreadcrumbView.getParent() == this) {
                mBreadcrumbView.offsetTopAndBottom(offset);
            }

            mTitleView.offsetTopAndBottom(offset);
            if (mDescriptionView != null && mDescriptionView.getParent() == this) {
                mDescriptionView.offsetTopAndBottom(offset);
            }
            if (mGuidanceImage != null && mGuidanceImage.getParent() == this) {
                mGuidanceImage.offsetTopAndBottom(offset);
            }
        }
        // The icon is skipped when it has no drawable. Otherwise it moves by the keyline minus
        // half its height: with a keyline of 432 and an icon 100 px tall, it moves down 382 px.
        if (mIconView != null && mIconView.getParent() == this && mIconView.getDrawable() != null) {
            // Align the center of icon to the keyline
            mIconView.offsetTopAndBottom(keyLinePixels - mIconView.getMeasuredHeight() / 2);
        }
    }
}
