/*
 * Fragment that hosts a VerticalGridPresenter inside a BrowseFragment and shows a loading spinner
 * over it. Callers may set the presenter, adapter and listeners before the view exists; the values
 * are stored and applied once onViewCreated has inflated the layout and created the grid view
 * holder. Selection changes and the layout of the first child decide whether the host shows its
 * title bar. The MainFragmentAdapter forwards the host's entrance transition to the presenter.
 */
package by.evrodor.movies;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.leanback.app.BrowseFragment;
import androidx.leanback.transition.TransitionHelper;
import androidx.leanback.widget.ObjectAdapter;
import androidx.leanback.widget.OnChildLaidOutListener;
import androidx.leanback.widget.OnItemViewClickedListener;
import androidx.leanback.widget.OnItemViewSelectedListener;
import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.Row;
import androidx.leanback.widget.RowPresenter;
import androidx.leanback.widget.VerticalGridPresenter;

public class GridFragment extends Fragment implements BrowseFragment.MainFragmentAdapterProvider {
    private static final String TAG = "VerticalGridFragment";
    private static boolean DEBUG = false;


    /**
     * Last known selected adapter position, or -1 for none; it is kept across view recreation and
     * reapplied by updateAdapter.
     */
    private int mSelectedPosition = -1;


    private ObjectAdapter mAdapter;

    private VerticalGridPresenter mGridPresenter;
    private VerticalGridPresenter.ViewHolder mGridViewHolder;
    private OnItemViewClickedListener mOnItemViewClickedListener;
    private OnItemViewSelectedListener mOnItemViewSelectedListener;
    private Object mSceneAfterEntranceTransition;

    private LinearLayout spinner;

    /**
     * Read through isLoading, which FilmsPage uses to ignore clicks; it is set through setLoading,
     * which also toggles the spinner.
     */
    private boolean isLoading = false;


    private BrowseFragment.MainFragmentAdapter mMainFragmentAdapter = new BrowseFragment.MainFragmentAdapter(this) {
        @Override
        public void setEntranceTransitionState(boolean state) {
            GridFragment.this.setEntranceTransitionState(state);
        }
    };

    /**
     * Installed on every presenter by setGridPresenter. It updates the title state from the grid's
     * selected position, then passes the event to any listener set through
     * setOnItemViewSelectedListener.
     */
    final private OnItemViewSelectedListener mViewSelectedListener = new OnItemViewSelectedListener() {
        @Override
        public void onItemSelected(Presenter.ViewHolder itemViewHolder, Object item,
                                   RowPresenter.ViewHolder rowViewHolder, Row row) {
            int position = mGridViewHolder.getGridView().getSelectedPosition();
            if (DEBUG) Log.v(TAG, "grid selected position " + position);
            gridOnItemSelected(position);
            if (mOnItemViewSelectedListener != null) {
                mOnItemViewSelectedListener.onItemSelected(itemViewHolder, item,
                        rowViewHolder, row);
            }
        }
    };

    final private OnChildLaidOutListener mChildLaidOutListener =
            new OnChildLaidOutListener() {
                @Override
                public void onChildLaidOut(ViewGroup parent, View view, int position, long id) {
                    // Only the child at position 0 triggers a title check, so the title state is
                    // settled once the first item is laid out.
                    if (position == 0) {
                        showOrHideTitle();
                    }
                }
            };

    /**
     * Sets the grid presenter.
     */
    public void setGridPresenter(VerticalGridPresenter gridPresenter) {
        if (gridPresenter == null) {
            throw new IllegalArgumentException("Grid presenter may not be null");
        }
        mGridPresenter = gridPresenter;
        // The internal selection listener replaces any listener the presenter had. A click
        // listener set earlier is carried over here, and one set later is pushed by
        // setOnItemViewClickedListener, so the two calls work in either order.
        mGridPresenter.setOnItemViewSelectedListener(mViewSelectedListener);
        if (mOnItemViewClickedListener != null) {
            mGridPresenter.setOnItemViewClickedListener(mOnItemViewClickedListener);
        }

    }

    /**
     * Returns the grid presenter.
     */
    public VerticalGridPresenter getGridPresenter() {
        return mGridPresenter;
    }

    /**
     * Sets the object adapter for the fragment.
     */
    public void setAdapter(ObjectAdapter adapter) {
        mAdapter = adapter;
        // Without a view, the adapter is only stored; onViewCreated binds it later.
        updateAdapter();
    }

    /**
     * Returns the object adapter.
     */
    public ObjectAdapter getAdapter() {
        return mAdapter;
    }

    public void setOnItemViewSelectedListener(OnItemViewSelectedListener listener) {
        mOnItemViewSelectedListener = listener;
    }

    private void gridOnItemSelected(int position) {
        // Repeated events for the same position skip the title check.
        if (position != mSelectedPosition) {
            mSelectedPosition = position;
            showOrHideTitle();
        }
    }

    public VerticalGridPresenter.ViewHolder getGridViewHolder() {
        return mGridViewHolder;
    }

    private void showOrHideTitle() {
        // Nothing changes while the selected item has no bound view.
        if (mGridViewHolder.getGridView().findViewHolderForAdapterPosition(mSelectedPosition) == null) {
            return;
        }

        // The title shows when the selected item has no earlier item in its row. With three
        // columns, position 3 starts a row and shows the title, while position 4 hides it.
        if (!mGridViewHolder.getGridView().hasPreviousViewInSameRow(mSelectedPosition))
            mMainFragmentAdapter.getFragmentHost().showTitleView(true);
        else
            mMainFragmentAdapter.getFragmentHost().showTitleView(false);
    }

    /**
     * Sets an item clicked listener on the fragment.
     */
    public void setOnItemViewClickedListener(OnItemViewClickedListener listener) {
        mOnItemViewClickedListener = listener;
        if (mGridPresenter != null) {
            mGridPresenter.setOnItemViewClickedListener(mOnItemViewClickedListener);
        }
    }

    /**
     * Returns the item Clicked listener.
     */
    public OnItemViewClickedListener getOnItemViewClickedListener() {
        return mOnItemViewClickedListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.grid_fragment, parent, false);
    }

    /**
     * Before onViewCreated the spinner has not been found yet, so only the flag changes.
     */
    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;

        if (spinner != null) {
            if (isLoading) spinner.setVisibility(View.VISIBLE);
            else spinner.setVisibility(View.GONE);
        }
    }

    public boolean isLoading() {
        return isLoading;
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        spinner = view.findViewById(R.id.box_spinner);
        spinner.setVisibility(View.GONE);

        ViewGroup gridDock = view.findViewById(R.id.browse_grid_dock);
        // Needs setGridPresenter to have been called first; the view holder's view is then added
        // to the dock from the layout.
        mGridViewHolder = mGridPresenter.onCreateViewHolder(gridDock);
        gridDock.addView(mGridViewHolder.view);
        mGridViewHolder.getGridView().setOnChildLaidOutListener(mChildLaidOutListener);

        // When run, the scene turns on the presenter's entrance transition state.
        mSceneAfterEntranceTransition = TransitionHelper.createScene(gridDock, new Runnable() {
            @Override
            public void run() {
                setEntranceTransitionState(true);
            }
        });

        // Tells the browse host the view exists so it can run its transitions.
        getMainFragmentAdapter().getFragmentHost().notifyViewCreated(mMainFragmentAdapter);

        updateAdapter();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cleared so that setSelectedPosition and updateAdapter skip view work until the view is
        // created again.
        mGridViewHolder = null;
    }

    @Override
    public BrowseFragment.MainFragmentAdapter getMainFragmentAdapter() {
        return mMainFragmentAdapter;
    }

    /**
     * Sets the selected item position.
     */
    public void setSelectedPosition(int position) {
        // The position is always stored. If the grid already has an adapter it scrolls there
        // smoothly; otherwise updateAdapter applies it without animation on the next bind.
        mSelectedPosition = position;
        if (mGridViewHolder != null && mGridViewHolder.getGridView().getAdapter() != null) {
            mGridViewHolder.getGridView().setSelectedPositionSmooth(position);
        }
    }

    private void updateAdapter() {
        if (mGridViewHolder != null) {
            // Rebinds the whole adapter and restores any stored selection immediately.
            mGridPresenter.onBindViewHolder(mGridViewHolder, mAdapter);
            if (mSelectedPosition != -1) {
                mGridViewHolder.getGridView().setSelectedPosition(mSelectedPosition);
            }
        }
    }

    void setEntranceTransitionState(boolean state) {
        // Uses the current view holder, so it expects the view to exist.
        mGridPresenter.setEntranceTransitionState(mGridViewHolder, state);
    }


}
