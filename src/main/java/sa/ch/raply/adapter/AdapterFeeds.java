/*
 * Shows a mixed feed in a RecyclerView where marker ids choose the row kind. Id "-1" is the single
 * feedback header, "-3" is a section title, "-2" is an in-progress upload, and any other id, or a
 * null entry, is a normal video row. The list starts empty; createFeatureList and createVideoList
 * append a title plus the videos from the response, and addHeader and removeHeader manage index 0.
 * Upload status lives in the upload row's video URL and prefix fields: updateProgress rewrites
 * them, and replaceProgressObject swaps in the finished record or drops the row. Taps on video and
 * header rows go to one shared listener.
 */
package sa.ch.raply.adapter;

import android.annotation.SuppressLint;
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

import sa.talrolor.base.array.ArrayUtils;
import sa.talrolor.base.retrofit.VideoServerModel;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.ObjectUtils;
import sa.talrolor.base.utils.OnRecyclerItemClicked;
import sa.talrolor.base.utils.UnitUtils;
import sa.talrolor.base.view.FontTextView;
import sa.ch.raply.R;
import sa.ch.raply.model.FeedsResponse;

public class AdapterFeeds extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int ITEM_VIEW_TYPE_HEADER = 0;
    public static final int ITEM_VIEW_TYPE_TITLE = 2;
    private static final int ITEM_VIEW_TYPE_ITEM = 1;
    /**
     * Every non-null entry needs a non-null id, because the type lookup, the header checks and the
     * upload searches call getId on it.
     */
    ArrayList<VideoServerModel> mList;
    private FeedsResponse mFeedObject;
    private OnRecyclerItemClicked<VideoServerModel> mClicked;

    public AdapterFeeds(FeedsResponse feedObject, OnRecyclerItemClicked<VideoServerModel> mClicked) {
        super();
        this.mFeedObject = feedObject;
        this.mList = new ArrayList<>();
        this.mClicked = mClicked;
    }

    @Override
    public int getItemViewType(int position) {
        return getViewType(position);
    }

    /**
     * Matching is done by id alone. For example, an entry with id "-3" gives ITEM_VIEW_TYPE_TITLE
     * (2), while id "42" gives ITEM_VIEW_TYPE_ITEM (1). The "-2" upload rows also fall through to
     * the item type and are told apart later, during binding.
     */
    private int getViewType(int position) {
        VideoServerModel item = mList.get(position);

        if (ObjectUtils.isNull(item)) {
            return ITEM_VIEW_TYPE_ITEM;
        } else if (item.getId().equalsIgnoreCase("-1")) {
            return ITEM_VIEW_TYPE_HEADER;
        } else if (item.getId().equalsIgnoreCase("-3")) {
            return ITEM_VIEW_TYPE_TITLE;
        } else {
            return ITEM_VIEW_TYPE_ITEM;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
            View v = InjectUtils.getInflator().inflate(R.layout.adapter_feeds_header, parent, false);
            return new FeedBackViewHolder(v);
        } else if (viewType == ITEM_VIEW_TYPE_TITLE) {
            View view = InjectUtils.getInflator().inflate(R.layout.adapter_feeds_title, parent, false);
            return new TitleViewHolder(view);
        } else {
            return new MyViewHolder(InjectUtils.getInflator().inflate(R.layout.adpater_feeds, parent, false));
        }
    }

    @SuppressLint("StringFormatMatches")
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int viewType = getViewType(position);

        // Header rows take nothing from their list entry; their click wiring is set once, in
        // FeedBackViewHolder.
        if (viewType == ITEM_VIEW_TYPE_HEADER) {
        } else if (viewType == ITEM_VIEW_TYPE_TITLE) {
            TitleViewHolder vh = (TitleViewHolder) holder;
            vh.mTitleView.setText(mList.get(position).getVideoTitle());
        } else {
            MyViewHolder feedviewHolder = ((MyViewHolder) holder);
            VideoServerModel objVideo = mList.get(position);

            if (objVideo != null) {
                feedviewHolder.mFeedtitle.setText(objVideo.getVideoTitle());

                // Visibility is set in both branches because holders are reused: a public row
                // rebound as a draft must hide the view count, and the reverse.
                if (mList.get(position).isPublic()) {
                    feedviewHolder.mDraftView.setVisibility(View.GONE);
                    feedviewHolder.mViewCountView.setVisibility(View.VISIBLE);
                    feedviewHolder.mViewCountView.setText(String.format(InjectUtils.getResource().getString(R.string.views_count), objVideo.getViewedCount()));
                } else {
                    feedviewHolder.mDraftView.setVisibility(View.VISIBLE);
                    feedviewHolder.mViewCountView.setVisibility(View.GONE);
                }

                // The thumbnail gets corners rounded with a 5 dp radius and no margin. Without a
                // URL it gets a grey fill, which also covers a recycled holder's old thumbnail.
                if (!ObjectUtils.isNull(objVideo.getThumbUrl()))
                    InjectUtils.getImageLoader().getRequestObj(null).load(objVideo.getThumbUrl(), feedviewHolder.mFeedImage, new RoundedCornersTransformation(UnitUtils.dpToPx(5), 0));
                else {
                    feedviewHolder.mFeedImage.setImageResource(R.color.grey_400);
                }

                // An upload row carries its status text in the video URL field and its progress in
                // the video prefix field (see updateProgress). The prefix must parse as an
                // integer, or Integer.valueOf throws.
                if (objVideo.getId().equalsIgnoreCase("-2")) {
                    feedviewHolder.mUploadingView.setVisibility(View.VISIBLE);
                    feedviewHolder.mUploadingTextView.setText(objVideo.getVideoUrl());
                    feedviewHolder.mProgressView.setProgress(Integer.valueOf(objVideo.getVideoPrefix()));
                } else {
                    feedviewHolder.mUploadingView.setVisibility(View.GONE);
                }
            }

        }

    }



    @Override
    public int getItemCount() {
        return mList.size();
    }

    /**
     * Puts the header at index 0, also in an empty list. It adds nothing if index 0 is already a
     * header, so there is at most one header.
     */
    public void addHeader() {
        if (!mList.isEmpty() && mList.get(0).getId().equalsIgnoreCase("-1")) {
            return;
        }

        VideoServerModel header = new VideoServerModel();
        header.setVideoTitle("header");
        header.setId("-1");
        mList.add(0, header);
        // A full refresh is used because inserting at 0 shifts every later position by one.
        notifyDataSetChanged();
    }

    /**
     * Does nothing unless index 0 is the header, so also nothing in an empty list.
     */
    public void removeHeader() {
        if (mList.isEmpty() || !mList.get(0).getId().equalsIgnoreCase("-1")) {
            return;
        }

        mList.remove(0);
        notifyDataSetChanged();
    }

    /**
     * Finds the first upload marker row, stores the text and progress in it, and redraws only that
     * row; with no marker row nothing changes. For example, updateProgress("Uploading", 40) on a
     * list whose index 3 has id "-2" sets that row's prefix to "40" and calls
     * notifyItemChanged(3).
     */
    public void updateProgress(String text, int progress) {
        Integer index = null;

        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getId().equalsIgnoreCase("-2")) {
                index = i;
                mList.get(index).setVideoUrl(text);
                mList.get(index).setVideoPrefix(String.valueOf(progress));
                break;
            }
        }

        if (!ObjectUtils.isNull(index)) {
            notifyItemChanged(index);
        }
    }

    /**
     * Puts the finished record in place of the first upload marker, keeping its position, or
     * removes the marker when object is null. With no marker row it does nothing.
     */
    public void replaceProgressObject(VideoServerModel object) {
        Integer index = null;

        for (int i = 0; i < mList.size(); i++) {
            if (mList.get(i).getId().equalsIgnoreCase("-2")) {
                index = i;
                break;
            }
        }

        if (!ObjectUtils.isNull(index)) {
            if (!ObjectUtils.isNull(object)) {
                mList.set(index, object);
                notifyItemChanged(index);
            } else {
                // The int cast selects remove(int index). Passing the Integer would call
                // remove(Object) and look for an equal element instead.
                mList.remove((int) index);
                notifyItemRemoved(index);
            }
        }
    }

    /**
     * Appends a "-3" title row followed by the featured videos, only when the response has some.
     * It sends no change notification, so the caller must refresh the adapter afterward.
     */
    public void createFeatureList() {
        if (ArrayUtils.isNotNull(mFeedObject.getFeaturedVideos())) {
            VideoServerModel video = new VideoServerModel();
            video.setId("-3");
            video.setVideoTitle(InjectUtils.getResource().getString(R.string.home_video_week));
            mList.add(video);
            mList.addAll(mFeedObject.getFeaturedVideos());
        }
    }

    /**
     * Same pattern as createFeatureList for the regular videos, with its own title text. Because
     * it appends, calling the two in order puts the featured section first.
     */
    public void createVideoList() {
        if (ArrayUtils.isNotNull(mFeedObject.getVideos())) {
            VideoServerModel video = new VideoServerModel();
            video.setId("-3");
            video.setVideoTitle(InjectUtils.getResource().getString(R.string.home_new_videos));
            mList.add(video);
            mList.addAll(mFeedObject.getVideos());
        }
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView mFeedImage;
        FontTextView mFeedtitle;
        FontTextView mDraftView;
        final TextView mViewCountView;
        private final ProgressBar mProgressView;
        private final TextView mUploadingTextView;
        public View mUploadingView;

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
        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            mClicked.onClicked(getAdapterPosition(), this, mList.get(getAdapterPosition()));
        }
    }

    /**
     * All five mood images share one click handler. onClick copies the tapped image's tag onto
     * itemView before calling the listener, so the chosen mood reaches it through the holder's
     * item view tag.
     */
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

        public FeedBackViewHolder(View v) {
            super(v);

            ButterKnife.bind(this, v);
            mSadImageView.setOnClickListener(this);
            mAngryImageView.setOnClickListener(this);
            mNormalImageView.setOnClickListener(this);
            mSmileImageView.setOnClickListener(this);
            mLoveImageView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            itemView.setTag(v.getTag());
            mClicked.onClicked(getAdapterPosition(), this, mList.get(getAdapterPosition()));
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.titleView)
        TextView mTitleView;

        public TitleViewHolder(View v) {
            super(v);
            ButterKnife.bind(this, v);
        }
    }
}
