/*
 * Builds its whole view in code as a default indeterminate ProgressBar. Callers show the spinner
 * by adding the fragment to a container and hide it by removing the fragment.
 */
package by.evrodor.movies.Details;

import android.app.Fragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * A progress spinner centred over the container it is added to (a FrameLayout).
 */
public class SpinnerFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ProgressBar progressBar = new ProgressBar(inflater.getContext());
        // WRAP_CONTENT with CENTER gravity keeps the spinner at its natural size.
        progressBar.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        return progressBar;
    }
}
