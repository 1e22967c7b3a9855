/*
 * Shows a user's videos in a RecyclerView, and uses sentinel ids in the same list for an optional
 * feedback header and an in-progress upload row. An entry whose id is "-1" is the header and gets
 * a FeedBackViewHolder; every other entry gets a MyViewHolder with title, draft label or view
 * count, thumbnail and upload progress. The row whose id is "-2" keeps its upload text in the
 * video URL field and its percent in the video prefix field. updateProgress rewrites those fields,
 * and replaceProgressObject swaps or drops that row. Both holder kinds report clicks to one
 * listener with the position and the model.
 */
package sa.ch.raply.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.ArrayList;

import jp.wasabeef.picasso.transformations.RoundedCornersTransformation;

import sa.talrolor.base.retrofit.VideoServerModel;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.ObjectUtils;
import sa.talrolor.base.utils.OnRecyclerItemClicked;
import sa.talrolor.base.utils.UnitUtils;
import sa.talrolor.base.view.FontTextView;
import sa.ch.raply.R;

public class AdapterUserFeeds extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ITEM_VIEW_TYPE_HEADER = 0;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    Activity mActivity;
    ArrayList<VideoServerModel> mList;
    private OnRecyclerItemClicked<VideoServerModel> mClicked;

    public AdapterUserFeeds(Activity activity, ArrayList<VideoServerModel> list, OnRecyclerItemClicked<VideoServerModel> clicked) {
        this.mList = list;
        this.mActivity = activity;
        this.mClicked = clicked;
    }

    /**
     * NO_POSITION counts as not a header. A null entry also counts as a normal item, so
     * getItemViewType gives it ITEM_VIEW_TYPE_ITEM.
     */
    public boolean isHeader(int position) {
        if (position == RecyclerView.NO_POSITION) return false;
        VideoServerModel model = mList.get(position);
        return !ObjectUtils.isNull(model) && model.getId().equalsIgnoreCase("-1");
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position) ? ITEM_VIEW_TYPE_HEADER : ITEM_VIEW_TYPE_ITEM;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            View view = InjectUtils.getInflator().inflate(R.layout.adapter_feeds_header, parent, false);
            return new FeedBackViewHolder(view);
        }
        return new MyViewHolder(InjectUtils.getInflator().inflate(R.layout.adpater_feeds, parent, false));
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Header rows bind nothing: their five icons come from the layout and are wired in
        // FeedBackViewHolder.
        if (isHeader(position)) return;
        MyViewHolder myViewHolder = (MyViewHolder) holder;
        VideoServerModel model = mList.get(position);
        myViewHolder.mFeedtitle.setText(model.getVideoTitle());

        if (mList.get(position).isPublic()) {
            myViewHolder.mDraftView.setVisibility(View.GONE);
            myViewHolder.mViewCountView.setVisibility(View.VISIBLE);
            // The views_count string is formatted with the view count. Both branches set both
            // views, so a recycled row never keeps the other state.
            myViewHolder.mViewCountView.setText(String.format(InjectUtils.getResource().getString(R.string.views_count), model.getViewedCount()));
        } else {
            myViewHolder.mDraftView.setVisibility(View.VISIBLE);
            myViewHolder.mViewCountView.setVisibility(View.GONE);
        }

        // Thumbnails load with 5 dp rounded corners. Without a URL, a grey fill replaces any image
        // left over from a recycled row.
        if (!ObjectUtils.isNull(model.getThumbUrl()))
            InjectUtils.getImageLoader().getRequestObj(null).load(model.getThumbUrl(), myViewHolder.mFeedImage, new RoundedCornersTransformation(UnitUtils.dpToPx(5), 0));
        else
            myViewHolder.mFeedImage.setImageResource(R.color.grey_400);

        if (model.getId().equalsIgnoreCase("-2")) {
            myViewHolder.mUploadingView.setVisibility(View.VISIBLE);
            myViewHolder.mUploadingTextView.setText(model.getVideoUrl());
            // Progress is parsed from the video prefix string. updateProgress stores
            // String.valueOf(progress), so 42 becomes "42" and reads back as 42.
            myViewHolder.mProgressView.setProgress(Integer.valueOf(model.getVideoPrefix()));
        } else {
            myViewHolder.mUploadingView.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Inserts the header at index 0 without any notify call, so the list shows it only after a
     * later notify.
     */
    public void addHeader() {
        VideoServerModel model = new VideoServerModel();
        model.setVideoTitle("header");
        model.setId("-1");
        mList.add(0, model);
    }

    /**
     * Removes whatever entry is at index 0 and redraws the whole list.
     */
    public void removeHeader() {
        mList.remove(0);
        notifyDataSetChanged();
    }

    public void updateProgress(String text, int progress) {
        // The boxed Integer stays null when no "-2" row exists, and in that case nothing is
        // notified.
        Integer position = null;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getId().equalsIgnoreCase("-2")) {
                position = i;
                mList.get(i).setVideoUrl(text);
                mList.get(i).setVideoPrefix(String.valueOf(progress));
                // Only the first row with id "-2" is updated.
                break;
            }
        }
        if (!ObjectUtils.isNull(position))
            notifyItemChanged(position);
    }

    public void replaceProgressObject(VideoServerModel model) {
        Integer position = null;
        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getId().equalsIgnoreCase("-2")) {
                position = i;
                break;
            }
        }
        if (!ObjectUtils.isNull(position))
            if (!ObjectUtils.isNull(model)) {
                mList.set(position, model);
                notifyItemChanged(position);
            } else {
                // intValue() selects ArrayList.remove(int), which removes by index. Passing the
                // Integer itself would call remove(Object) and search for an equal element.
                mList.remove(position.intValue());
                notifyItemRemoved(position);
            }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mFeedImage;
        /**
         * mDraftView is shown for non-public videos in place of the view count.
         */
        FontTextView mFeedtitle, mDraftView;
        private final ProgressBar mProgressView;
        final TextView mViewCountView;
        public View mUploadingView;
        private final TextView mUploadingTextView;

        public MyViewHolder(View itemView) {
            super(itemView);
            mFeedImage = itemView.findViewById(R.id.adapter_feed_img);
            mFeedtitle = itemView.findViewById(R.id.adapter_feed_title);
            mDraftView = itemView.findViewById(R.id.adapter_feed_draft);
            mProgressView = itemView.findViewById(R.id.progress_bar);
            mUploadingTextView = itemView.findViewById(R.id.upload_video_textview);
            mUploadingView = itemView.findViewById(R.id.uploading_view);
            mViewCountView = itemView.findViewById(R.id.adapter_feed_views);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            mClicked.onClicked(getAdapterPosition(), this, mList.get(getAdapterPosition()));
        }
    }

    class FeedBackViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        @BindView(R.id.sad)
        ImageView mSadImageView;

        @BindView(R.id.angry)
        ImageView mAngryImageView;

        @BindView(R.id.normal)
        ImageView mNormalImageView;

        @BindView(R.id.smile)
        ImageView mSmileImageView;

        @BindView(R.id.love)
        ImageView mLoveImageView;

        public FeedBackViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            mSadImageView.setOnClickListener(this);
            mAngryImageView.setOnClickListener(this);
            mNormalImageView.setOnClickListener(this);
            mSmileImageView.setOnClickListener(this);
            mLoveImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            // The tapped icon's tag is copied onto itemView, so the listener can tell which face
            // was chosen by reading the holder's itemView.
            itemView.setTag(v.getTag());
            mClicked.onClicked(getAdapterPosition(), this, mList.get(getAdapterPosition()));
        }
    }
}
