/*
 * Shows a bottom sheet with one row per available video quality and a check mark on the selected
 * one. setQualities and setListener, or an attaching host that implements ItemClickListener, must
 * supply data before the view is built. Tapping a row reports that quality's text to the listener
 * and closes the sheet. The dialog is forced fully expanded when shown so that every row is
 * visible.
 */
package by.evrodor.movies.Video;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import by.evrodor.movies.R;

import com.example.movieclasses.Classes.Qualities;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

public class ActionBottomDialogFragment extends BottomSheetDialogFragment {


    public static final String TAG = "VideoActionBottomDialog";

    private ItemClickListener mListener;
    /**
     * Holds a newly constructed Qualities until setQualities replaces it, and is read only when
     * the view is created.
     */
    Qualities qualities = new Qualities();

    public static ActionBottomDialogFragment newInstance() {
        return new ActionBottomDialogFragment();
    }

    public void setQualities(Qualities qualities) {
        this.qualities = qualities;
    }

    public void setListener(ItemClickListener mListener) {
        this.mListener = mListener;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.video_bottom_sheet, container, false);

        LinearLayout buttonContainer = v.findViewById(R.id.itemsContainer);
        // The container is passed only so the inflated row gets layout params; each row is
        // attached manually below.
        for (int i = 0; i < qualities.getQualities().size(); i++) {
            LinearLayout item = (LinearLayout) inflater.inflate(R.layout.video_bottom_item, container, false);
            final TextView title = item.findViewById(R.id.title);
            title.setText(qualities.getQualities().get(i));
            ImageView selectImage = item.findViewById(R.id.image);
            int image = R.drawable.no_check;
            // getSelected() must be non-null because equals is called on it. A row whose text
            // matches it gets the check image.
            if (qualities.getSelected().equals(qualities.getQualities().get(i))) {
                image = R.drawable.check;
            }
            selectImage.setImageResource(image);
            buttonContainer.addView(item);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The row's title text, which is the quality string, is what the listener
                    // receives. The listener must be set by this point or the call fails.
                    mListener.onItemClick(title.getText().toString());
                    dismiss();
                }
            });
        }


        return v;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // If the host implements the listener, it replaces any listener set through setListener
        // before the fragment was attached.
        if (context instanceof ItemClickListener) {
            mListener = (ActionBottomDialogFragment.ItemClickListener) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        BottomSheetDialog dialog = (BottomSheetDialog) super.onCreateDialog(savedInstanceState);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                // The sheet is expanded on show so that a long list of qualities opens fully
                // instead of at its peek height.
                FrameLayout bottomSheet = d.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet)
                        .setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });


        return dialog;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clears the listener on detach so the fragment does not keep a reference to a host it has
        // left.
        mListener = null;
    }

    public interface ItemClickListener {
        void onItemClick(String qualitie);
    }

}
