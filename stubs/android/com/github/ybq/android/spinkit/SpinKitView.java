/*
 * Stand-in for the SpinKit library (not the real one): an indeterminate ProgressBar that shows
 * the Wave animation. Used from XML layouts; it reads no attributes of its own.
 */
package com.github.ybq.android.spinkit;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

import com.github.ybq.android.spinkit.style.Wave;

public class SpinKitView extends ProgressBar {

    public SpinKitView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
        setIndeterminateDrawable(new Wave());
    }
}
