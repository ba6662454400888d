/*
 * Turns a leanback guided step with two buttons into an EventBus result. The activity hands its
 * own intent extras to the fragment as arguments, and the fragment shows them as guidance and
 * offers OK and Cancel. A click posts the action id to the default bus and then finishes the
 * activity. Any code that wants the answer must be registered on EventBus for MessageSettings when
 * the click happens.
 */
package by.evrodor.movies.Dialog;

import android.app.Activity;
import android.os.Bundle;

import androidx.leanback.app.GuidedStepFragment;
import androidx.leanback.widget.GuidanceStylist;
import androidx.leanback.widget.GuidedAction;

import by.evrodor.movies.Events.MessageSettings;
import by.evrodor.movies.R;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Confirmation step with the "title" and "description" extras. OK posts MessageSettings(1),
 * Cancel posts MessageSettings(0); either closes the screen.
 */
public class DialogActivity extends Activity {

    private static final long ACTION_OK = 1;
    private static final long ACTION_CANCEL = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This is skipped on recreation, because the fragment manager restores the step that was
        // already added.
        if (savedInstanceState == null) {
            ConfirmFragment fragment = new ConfirmFragment();
            fragment.setArguments(getIntent().getExtras());
            GuidedStepFragment.addAsRoot(this, fragment, android.R.id.content);
        }
    }

    public static class ConfirmFragment extends GuidedStepFragment {

        @Override
        public GuidanceStylist.Guidance onCreateGuidance(Bundle savedInstanceState) {
            Bundle args = getArguments();
            // The starting intent must carry extras, because getArguments() is null otherwise. A
            // missing title or description key simply gives null text.
            return new GuidanceStylist.Guidance(args.getString("title"), args.getString("description"), null, null);
        }

        @Override
        public GuidanceStylist onCreateGuidanceStylist() {
            return new GuidanceStylist() {
                @Override
                public int onProvideLayoutId() {
                    return R.layout.dialog_guidance;
                }
            };
        }

        @Override
        public void onCreateActions(List<GuidedAction> actions, Bundle savedInstanceState) {
            actions.add(new GuidedAction.Builder(getActivity()).id(ACTION_OK).title(R.string.tv_dialog_ok).build());
            actions.add(new GuidedAction.Builder(getActivity()).id(ACTION_CANCEL).title(R.string.tv_dialog_cancel).build());
        }

        @Override
        public void onGuidedActionClicked(GuidedAction action) {
            // The long id is cast to int; the only ids ever added are 1 and 0.
            EventBus.getDefault().post(new MessageSettings((int) action.getId()));
            getActivity().finish();
        }
    }
}
