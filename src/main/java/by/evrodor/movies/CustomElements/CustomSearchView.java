/*
 * SearchView that reports back-key releases to a replaceable callback before the input method
 * handles the key, then continues normal dispatch.
 */
package by.evrodor.movies.CustomElements;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.SearchView;

public class CustomSearchView extends SearchView {

    /**
     * The default does nothing, so back presses go unreported until a callback is set.
     */
    public OnbackPressed onbackPressed = new OnbackPressed() {
        @Override
        public void exec() {

        }
    };

    public CustomSearchView(Context context) {
        super(context);
    }

    public CustomSearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomSearchView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public void setOnbackPressed(OnbackPressed onbackPressed) {
        this.onbackPressed = onbackPressed;
    }

    @Override
    public boolean dispatchKeyEventPreIme(KeyEvent event) {
        // Only ACTION_UP fires, so one press triggers the callback once, not for both down and up.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            this.onbackPressed.exec();
        }
        // The event is still passed on, so default back handling continues.
        return super.dispatchKeyEventPreIme(event);
    }

    public interface OnbackPressed {
        void exec();
    }
}
