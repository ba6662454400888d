/*
 * Button that swaps its label for an animated wave while work runs. load saves and clears the
 * text, disables the button, and shows and starts the wave; stopLoad restores the text, re-enables
 * the button, stops the wave and removes it. The wave spans the button's width at a fixed
 * 100-pixel height.
 */
package by.evrodor.movies.CustomElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatButton;

import by.evrodor.movies.App;
import by.evrodor.movies.R;

import com.github.ybq.android.spinkit.style.Wave;

public class LoadButton extends AppCompatButton {

    private CharSequence currentText;
    private Wave loadingWave;

    /**
     * Holds a color resource id, resolved through App.getColorFromSources.
     */
    private int wave_color = R.color.colorAccent;

    public LoadButton(Context context) {
        super(context);
        init();
    }

    public LoadButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoadButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setMinimumWidth(0);
        setMinHeight(0);

        loadingWave = new Wave();
        // Width is still 0 during construction; onSizeChanged sets the real width.
        loadingWave.setBounds(0, 0, getWidth(), 100);
        loadingWave.setColor(App.getColorFromSources(wave_color));

        setCompoundDrawables(null, null, null, null);
        setGravity(Gravity.CENTER);

        currentText = getText();
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        loadingWave.setBounds(0, 0, w, 100);
    }

    public void load() {
        currentText = getText();
        setText(null);
        setEnabled(false);
        setCompoundDrawables(loadingWave, null, null, null);
        loadingWave.start();
    }

    public void stopLoad() {
        // Without a prior load, currentText is the text captured in init.
        if (currentText != null) {
            setText(currentText);
        }
        setEnabled(true);
        loadingWave.stop();
        setCompoundDrawables(null, null, null, null);
    }

    /**
     * Takes a color resource id, not a color value.
     */
    public void setWave_color(int wave_color) {
        this.wave_color = wave_color;
        this.loadingWave.setColor(App.getColorFromSources(this.wave_color));
    }
}
