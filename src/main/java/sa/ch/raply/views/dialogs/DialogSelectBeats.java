package sa.ch.raply.views.dialogs;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yqritc.recyclerviewflexibledivider.HorizontalDividerItemDecoration;

import java.util.ArrayList;

import sa.talrolor.base.utils.ObjectUtils;
import sa.talrolor.base.utils.OnRecyclerItemClicked;
import sa.talrolor.base.utils.UnitUtils;
import sa.talrolor.base.view.utils.ViewUtils;
import sa.ch.raply.R;
import sa.ch.raply.adapter.AdapterSelectBeats;
import sa.ch.raply.model.BeatsObject;

/**
 * A full-frame DialogFragment that lists BeatsObjects in a RecyclerView and forwards row actions
 * to an IDialogSelectBeatListener. newInstance sets the list and listener on the instance before
 * it is shown. onCreateView inflates the layout, makes the toolbar navigation and the cancel view
 * dismiss, and installs the adapter. The adapter reports clicks through onClicked. A non-negative
 * position means a beat was chosen; the negative constants request play, stop or download actions.
 * The last clicked view holder is kept so a playing one is toggled off before the next action.
 */
public class DialogSelectBeats extends DialogFragment implements OnRecyclerItemClicked<BeatsObject> {
    /**
     * These negative codes arrive in onClicked's position argument. They must stay below zero,
     * because any value of zero or more is treated as a row selection.
     */
    public static final int POSITION_TO_START_MEDIA_PLAYER = -1;
    public static final int POSITION_TO_STOP_MEDIA_PLAYER = -2;
    public static final int POSITION_TO_DOWNLOAD_MEDIA_PLAYER = -3;
    public static final int POSITION_TO_DOWNLOAD_AND_SET_MEDIA_PLAYER = -4;
    private static final String DIALOG_SELECT_BEATS_TAG = "DIALOG_SELECT_BEATS_TAG";
    private TextView mCancelView;
    private Toolbar mToolbar;
    private RecyclerView mRecyclerView;
    private ArrayList<BeatsObject> beatList;
    private IDialogSelectBeatListener callBack;
    /**
     * Holder from the previous non-selecting click; onClicked toggles it if it is still playing.
     */
    private AdapterSelectBeats.VH mSelectedViewHolder;

    public static DialogSelectBeats newInstance(IDialogSelectBeatListener listener, ArrayList<BeatsObject> beats) {
        final DialogSelectBeats fragment = new DialogSelectBeats();
        fragment.setCallBack(listener);
        fragment.setBeatList(beats);
        return fragment;
    }

    public void setBeatList(ArrayList<BeatsObject> beatList) {
        this.beatList = beatList;
    }

    public void setCallBack(IDialogSelectBeatListener callBack) {
        this.callBack = callBack;
    }

    /**
     * The fixed tag identifies the fragment. An IllegalStateException from the FragmentManager is
     * printed and swallowed, so the dialog simply does not appear.
     */
    public void show(FragmentManager fragmentManager) {
        try {
            super.show(fragmentManager, DIALOG_SELECT_BEATS_TAG);
        } catch (IllegalStateException e) {
            e.printStackTrace();
        }
    }

    @Nullable
    @Override
    public View onCreateView(final LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable final Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.dialog_select_beats, container, false);
        initActionBar(rootView);
        // Must run before the cancel listener is attached, since it assigns mCancelView.
        InitUI(rootView);
        mCancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                DialogSelectBeats.this.dismiss();
            }
        });
        return rootView;
    }


    private void InitUI(View view) {
        mRecyclerView = view.findViewById(R.id.dialog_beats_recyclerview);
        mCancelView = view.findViewById(R.id.cancel);
        updateUi();
    }

    private void updateUi() {
        // With a null list the user gets a toast and the RecyclerView gets no adapter, so it stays
        // empty.
        if (ObjectUtils.isNull(beatList)) {
            ViewUtils.showToast("No beats are found to play!");
        } else {
            final AdapterSelectBeats adapter = new AdapterSelectBeats(beatList, this);
            mRecyclerView.setAdapter(adapter);
            // Adds a 1 dp grey divider between rows. updateUi runs once per created view, so each
            // fresh RecyclerView gets one decoration.
            mRecyclerView.addItemDecoration(
                    new HorizontalDividerItemDecoration.Builder(getActivity())
                            .color(ContextCompat.getColor(getActivity(), R.color.grey_200))
                            .size(UnitUtils.dpToPx(1)).build());
        }
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The frame style and animation theme are set in onCreate, before the dialog is created.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.categoryDialogAnimation);
    }

    /**
     * If the toolbar is missing, the resulting exception is caught and printed, and the dialog
     * still shows without navigation.
     */
    private void initActionBar(final View view) {
        try {
            mToolbar = view.findViewById(R.id.toolbar);
            try {
                mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        DialogSelectBeats.this.dismiss();
                    }
                });
            } catch (final Exception e) {
                e.printStackTrace();
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClicked(final int position, final RecyclerView.ViewHolder holder, final BeatsObject item) {
        // The cast sits outside the try, so the adapter must pass AdapterSelectBeats.VH holders.
        final AdapterSelectBeats.VH viewHolder = (AdapterSelectBeats.VH) holder;
        // Any beat still playing from the previous click is toggled first, so at most one row
        // tracked here stays in the playing state.
        if (!ObjectUtils.isNull(mSelectedViewHolder) && mSelectedViewHolder.isPlaying()) {
            mSelectedViewHolder.toggleState();
        }
        try {
            // For example, position 3 selects the beat, dismisses and returns without updating
            // mSelectedViewHolder. Position -3 falls through to onDownloadAndPlay.
            if (position >= 0) {
                callBack.onSelect(item);
                dismiss();
                return;
            }
            if (position == POSITION_TO_DOWNLOAD_AND_SET_MEDIA_PLAYER) {
                callBack.onDownloadAndSet(item, viewHolder);
            } else if (position == POSITION_TO_DOWNLOAD_MEDIA_PLAYER) {
                callBack.onDownloadAndPlay(item, viewHolder);
            } else if (position == POSITION_TO_START_MEDIA_PLAYER) {
                callBack.onPlay(item);
            } else if (position == POSITION_TO_STOP_MEDIA_PLAYER) {
                callBack.onStop(item);
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
        mSelectedViewHolder = viewHolder;
    }

    /**
     * Receives every action from the list. Only onSelect is followed by dismissal; the download
     * variants also receive the row's holder.
     */
    public interface IDialogSelectBeatListener {
        void onSelect(BeatsObject beatsObject);

        void onPlay(BeatsObject beatsObject);

        void onStop(BeatsObject beatsObject);

        void onDownloadAndPlay(BeatsObject beat, AdapterSelectBeats.VH viewholder);

        void onDownloadAndSet(BeatsObject beat, AdapterSelectBeats.VH viewholder);
    }
}
