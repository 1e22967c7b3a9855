/*
 * Binds a list of comment records to RecyclerView rows. Each row shows the commenter name, a
 * relative time built from the created timestamp, the comment text and a circle-cropped avatar.
 * The adapter keeps the caller's list reference rather than a copy, so the caller must notify it
 * after changing that list. A tap on a row goes to the supplied listener with the adapter
 * position, the holder and the record at that position.
 */
package sa.ch.raply.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.CropCircleTransformation;

import sa.talrolor.base.retrofit.CommentsModel;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.ObjectUtils;
import sa.talrolor.base.utils.OnRecyclerItemClicked;
import sa.talrolor.base.utils.TimeUtils;
import sa.ch.raply.R;

public class AdapterComments extends RecyclerView.Adapter<AdapterComments.VH> {
    private final OnRecyclerItemClicked<CommentsModel> onRecyclerItemClicked;
    private final ArrayList<CommentsModel> mList;

    public AdapterComments(OnRecyclerItemClicked<CommentsModel> clicked, ArrayList<CommentsModel> list) {
        super();
        this.onRecyclerItemClicked = clicked;
        this.mList = list;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return new VH(InjectUtils.getInflator().inflate(R.layout.adapter_comments, parent, false));
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        CommentsModel commentsModel = mList.get(position);

        holder.mUserNameTextView.setText(commentsModel.getUserName());
        holder.mTimeAgoTextView.setText(TimeUtils.getTimeAgoByTimestamp(commentsModel.getCreatedDate()));
        holder.mCommentTextView.setText(commentsModel.getCommentText());

        // When there is no avatar URL the image is cleared. Otherwise a recycled holder would keep
        // showing the picture from the row it last displayed.
        if (!ObjectUtils.isNull(commentsModel.getUserImage())) {
            InjectUtils.getImageLoader().getRequestObj(null).load(commentsModel.getUserImage(), holder.mCircleImageView, new CropCircleTransformation());
        } else {
            holder.mCircleImageView.setImageBitmap(null);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class VH extends RecyclerView.ViewHolder implements View.OnClickListener {
        final TextView mTimeAgoTextView;
        final TextView mUserNameTextView;
        final TextView mCommentTextView;
        final ImageView mCircleImageView;

        public VH(View itemView) {
            super(itemView);

            mTimeAgoTextView = itemView.findViewById(R.id.time_ago);
            mUserNameTextView = itemView.findViewById(R.id.user_name);
            mCommentTextView = itemView.findViewById(R.id.comment);
            mCircleImageView = itemView.findViewById(R.id.circle_imgview);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // A holder that is being removed, or is not yet laid out, reports NO_POSITION (-1),
            // and reading the list at -1 would throw.
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            onRecyclerItemClicked.onClicked(getAdapterPosition(), this, mList.get(getAdapterPosition()));
        }
    }
}
