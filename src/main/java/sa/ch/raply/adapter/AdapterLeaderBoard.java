/*
 * Shows a ranked user list in a RecyclerView where the rank is the 1-based list position, so the
 * list must already be in rank order. The first three rows get distinct coloured, bold, fully
 * opaque rank numbers and a 16sp bold name. Later rows get black, regular, half-transparent rank
 * numbers and a 14sp name. Each row shows the user's image as a circle, the full name and the view
 * count, and a tap passes the user at that position to the listener.
 */
package sa.ch.raply.adapter;

import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

import sa.talrolor.base.picasso.transformation.CircleTransformer;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.OnRecyclerItemClicked;
import sa.talrolor.base.view.FontTextView;
import sa.ch.raply.R;
import sa.ch.raply.model.UserDetailInfo;
import sa.ch.raply.utils.RaplyUtils;

public class AdapterLeaderBoard extends RecyclerView.Adapter<AdapterLeaderBoard.MyViewHolder> {
    private List<UserDetailInfo> mList;
    private OnRecyclerItemClicked<UserDetailInfo> mClick;

    public AdapterLeaderBoard(List<UserDetailInfo> mList, OnRecyclerItemClicked<UserDetailInfo> click) {
        this.mList = mList;
        this.mClick = click;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new MyViewHolder(InjectUtils.getInflator().inflate(R.layout.adapter_leaderboard, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int i) {
        UserDetailInfo object = mList.get(i);

        // Every style property is set in both branches because holders are recycled. A holder that
        // once showed a top-three row must be reset when it is rebound further down the list.
        if (i <= 2) {
            switch (i) {
                case 0:
                holder.mIndex.setTextColor(Color.parseColor("#D1B000"));
                    break;
                case 1:
                    holder.mIndex.setTextColor(Color.parseColor("#858585"));
                    break;
                case 2:
                    holder.mIndex.setTextColor(Color.parseColor("#BD7D00"));
                    break;
            }

            holder.mIndex.setFontType(InjectUtils.getResource().getString(R.string.font_bold));
            holder.mIndex.setAlpha(1);

            holder.mName.setFontType(InjectUtils.getResource().getString(R.string.font_bold));
            holder.mName.setTextSize(16);
        } else {
            holder.mIndex.setTextColor(Color.BLACK);
            holder.mIndex.setFontType(InjectUtils.getResource().getString(R.string.font_regular));
            holder.mIndex.setAlpha(0.5f);

            holder.mName.setFontType(InjectUtils.getResource().getString(R.string.font_regular));
            holder.mName.setTextSize(14);
        }

        // The rank shown is position + 1, so position 0 is formatted as rank 1.
        holder.mIndex.setText(RaplyUtils.getFormatedRank(i + 1));

        // Any exception while reading the details or starting the image load, for example from
        // null details, leaves the row with an empty name and no image instead of aborting the
        // bind.
        try {
            InjectUtils.getImageLoader().getRequestObj(null).load(object.getDetails().getOtherLoginImageUrl(), holder.mUserImage, new CircleTransformer());
            holder.mName.setText(object.getDetails().getFirstName() + " " + object.getDetails().getLastName());
        } catch (Exception e) {
            e.printStackTrace();
            holder.mName.setText("");
            holder.mUserImage.setImageDrawable(null);
        }
        // The view count is set outside the try, so it still shows when the details fail.
        holder.mViewCount.setText(String.valueOf(object.getNumberOfViews()));
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    public class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private FontTextView mViewCount;
        private FontTextView mIndex;
        private FontTextView mName;
        private ImageView mUserImage;

        public MyViewHolder(@NonNull View view) {
            super(view);

            mViewCount = view.findViewById(R.id.adapter_leaderboard_views);
            mIndex = view.findViewById(R.id.adapter_leaderboard_index);
            mName = view.findViewById(R.id.adapter_leaderboard_name);
            mUserImage = view.findViewById(R.id.adapter_leaderboard_img);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (getAdapterPosition() == RecyclerView.NO_POSITION) return;
            mClick.onClicked(getAdapterPosition(), this, mList.get(getAdapterPosition()));
        }
    }
}
