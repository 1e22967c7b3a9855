/*
 * Lists beats in a RecyclerView and turns taps into codes for one listener. Each row shows the
 * beat and author names. Tapping the play/stop icon flips the holder's own play flag and reports
 * -1 to start or -2 to stop. If the beat's file is not available to play, it reports -3 and shows
 * a download icon instead. Tapping the row reports its position when the file is playable,
 * otherwise -4. The listener receives the holder, so it can read isPlaying and call toggleState or
 * select, which replay these same click paths.
 */
package sa.ch.raply.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.OnRecyclerItemClicked;
import sa.ch.raply.R;
import sa.ch.raply.model.BeatsObject;
import sa.ch.raply.utils.RaplyUtils;

public class AdapterSelectBeats extends RecyclerView.Adapter<AdapterSelectBeats.VH> {

    private final ArrayList<BeatsObject> beatList;
    /**
     * The first argument of onClicked carries either a row position (zero or more) or a negative
     * action code, so the codes stay below zero to keep the two apart.
     */
    private final OnRecyclerItemClicked<BeatsObject> dialogSelectBeats;

    public AdapterSelectBeats(ArrayList<BeatsObject> beatList, OnRecyclerItemClicked<BeatsObject> dialogSelectBeats) {
        this.beatList = beatList;
        this.dialogSelectBeats = dialogSelectBeats;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(InjectUtils.getInflator().inflate(R.layout.adapter_select_beats, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        holder.mTitleTextView.setText(beatList.get(position).getBeatName());
        holder.mDescTextView.setText(beatList.get(position).getAuthorName());
        // a recycled holder starts idle, as the layout does
        holder.mIsPlaying = false;
        holder.mPlayStopMusicImageView.setImageResource(R.drawable.ic_play_arrow_black_24dp);
        // A recycled holder may still show the download prompt from another beat, so binding hides
        // it.
        holder.mDownloadImageView.setVisibility(View.GONE);
    }

    @Override
    public int getItemCount() {
        return beatList.size();
    }

    public class VH extends RecyclerView.ViewHolder implements View.OnClickListener {


        TextView mTitleTextView, mDescTextView;
        private final ImageView mPlayStopMusicImageView;
        /**
         * Play state belongs to the holder, not the beat; clicks change it and binding resets it.
         */
        private boolean mIsPlaying = false;
        ImageView mDownloadImageView;

        public VH(View view) {
            super(view);
            mTitleTextView = view.findViewById(R.id.beat_title);
            mDescTextView = view.findViewById(R.id.beat_desc);
            mPlayStopMusicImageView = view.findViewById(R.id.play_stop_music);
            mDownloadImageView = view.findViewById(R.id.download_imgview);
            view.setOnClickListener(this);
            mPlayStopMusicImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // NO_POSITION means the row is being removed or the data changed before layout;
            // returning here avoids calling beatList.get(-1).
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            if (view == mPlayStopMusicImageView) {
                mDownloadImageView.setVisibility(View.GONE);
                // Stopping does not check whether the file is available, so a playing row can
                // always be stopped and reports -2.
                if (mIsPlaying) {
                    mIsPlaying = false;
                    mPlayStopMusicImageView.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    dialogSelectBeats.onClicked(-2, this, beatList.get(getAdapterPosition()));
                } else if (RaplyUtils.checkBeatIsAvailableToPlay(beatList.get(getAdapterPosition()).getFileName())) {
                    mPlayStopMusicImageView.setImageResource(R.drawable.ic_pause_black_24dp);
                    dialogSelectBeats.onClicked(-1, this, beatList.get(getAdapterPosition()));
                    mIsPlaying = true;
                } else {
                    mDownloadImageView.setVisibility(View.VISIBLE);
                    mPlayStopMusicImageView.setImageResource(R.drawable.ic_play_arrow_black_24dp);
                    dialogSelectBeats.onClicked(-3, this, beatList.get(getAdapterPosition()));
                    mIsPlaying = false;
                }
                return;
            }

            // A row tap reports a real position only for a playable beat. The listener can
            // therefore treat any value of zero or more as a selection.
            if (itemView == view) {
                if (RaplyUtils.checkBeatIsAvailableToPlay(beatList.get(getAdapterPosition()).getFileName()))
                    dialogSelectBeats.onClicked(getAdapterPosition(), this, beatList.get(getAdapterPosition()));
                else
                    dialogSelectBeats.onClicked(-4, this, beatList.get(getAdapterPosition()));
                return;
            }
        }

        public boolean isPlaying() {
            return mIsPlaying;
        }

        public void toggleState() {
            // Goes through onClick with the icon as the view, so it runs the same checks and
            // callbacks as a tap. For example, a playing row stops and reports -2.
            mPlayStopMusicImageView.performClick();
        }

        public void select() {
            // Runs the row-tap branch of onClick, so an unplayable beat reports -4 rather than its
            // position.
            itemView.performClick();
        }
    }
}
