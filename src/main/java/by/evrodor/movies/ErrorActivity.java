/*
 * Hosts a leanback ErrorFragment that is added in code. Its close button finishes the activity,
 * which returns to whichever screen started it.
 */
package by.evrodor.movies;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import androidx.leanback.app.ErrorFragment;

/**
 * Shown when a screen's data could not be loaded: the app name, an error image, the error message
 * and a button that closes this screen.
 */
public class ErrorActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment is added only on first creation, so a configuration change does not stack a
        // second one on top of the restored fragment.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().add(android.R.id.content, new LoadErrorFragment()).commit();
        }
    }

    public static class LoadErrorFragment extends ErrorFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setTitle(getString(R.string.app_name));
            // The null theme loads the drawable without applying a theme.
            setImageDrawable(getResources().getDrawable(R.drawable.error_image, null));
            setMessage(getString(R.string.error_fragment_message));
            // Turns on the fragment's default background behind the error content.
            setDefaultBackground(true);
            setButtonText(getString(R.string.tv_error_close));
            setButtonClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
    }
}
