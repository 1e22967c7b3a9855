/*
 * Comment screen for one video extension. It is reached either from a feed detail screen, with the
 * extension passed as JSON in an extra, or from a VIEW intent whose data carries a videoId that is
 * fetched from the API. Both routes end in updateBasicContent, which stores mVideoExtension and
 * redraws the list and the count. Sending adds a comment locally, pushes the whole extension to
 * the server and replaces it with the server's reply. Going back returns the updated extension as
 * the activity result, or, for a deep link, opens the feed detail for the same video.
 */
package sa.ch.raply;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import sa.talrolor.base.component.BaseSimpleActivity;
import sa.talrolor.base.listeners.IApiResult;
import sa.talrolor.base.retrofit.CommentsModel;
import sa.talrolor.base.retrofit.VideoExtensionModel;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.ObjectUtils;
import sa.talrolor.base.utils.OnRecyclerItemClicked;
import sa.talrolor.base.utils.TimeUtils;
import sa.talrolor.base.utils.UserAuth;
import sa.talrolor.base.view.utils.ViewUtils;
import sa.ch.raply.adapter.AdapterComments;
import sa.ch.raply.utils.ApiCall;

public class ActivityComments extends BaseSimpleActivity
		implements OnRecyclerItemClicked<CommentsModel> {

	private TextView mCommentsCountTextView;
	private EditText mChatEditText;
	private View mSendImageView;
	private RecyclerView mChatRecyclerView;
	private ImageView mImageViewClose;
	/**
	 * Current extension, including its comment list; it is null until the deep-link fetch
	 * succeeds, and each successful send replaces it with the server's copy.
	 */
	private VideoExtensionModel mVideoExtension;

	/**
	 * Intent extra key for the extension as Gson JSON, used both for the incoming extra and for
	 * the result handed back.
	 */
	public static final String FEED_EXT_IK = "FEED_EXT_IK";
	private static final String QUERY_VIDEO_EXT_ID = "videoId";
	/**
	 * True when the screen was opened from a VIEW intent; it decides how onBackPressed leaves.
	 */
	private boolean mIsDeepLink;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comment);
		mImageViewClose = findViewById(R.id.close);

		mCommentsCountTextView = findViewById(R.id.comments_count);
		mChatEditText = findViewById(R.id.chat_edit_text);
		mChatRecyclerView = findViewById(R.id.recycler_view);
		mSendImageView = findViewById(R.id.send);

		if(Intent.ACTION_VIEW.equals(getIntent().getAction())){
			callBasicDataApi(getIntent().getData().getQueryParameter(QUERY_VIDEO_EXT_ID));
			mIsDeepLink = true;
		}
		else
			updateBasicContent(InjectUtils.getGsonObj().fromJson(getIntent().getStringExtra(FEED_EXT_IK)
					,VideoExtensionModel.class));

		registerClick(mSendImageView,mImageViewClose);
	}

	/**
	 * Fetches the extension by id. An error message is toasted and leaves the screen empty;
	 * otherwise the result is stored and shown.
	 */
	private void callBasicDataApi(String videoId) {
		new ApiCall<VideoExtensionModel>(new IApiResult<VideoExtensionModel>() {
			@Override
			public void onResult(VideoExtensionModel obj, String msg) {
				if(!ObjectUtils.isNull(msg)){
					ViewUtils.showToast(msg);
					return;
				}
				updateBasicContent(obj);
			}
		}).getFeedByExtensionById(videoId);
	}

	private void updateBasicContent(VideoExtensionModel videoExt) {
		mVideoExtension = videoExt;
		updateData();
	}

	@Override
	public void onClick(View v) {
		if (mSendImageView == v) {
			sendMessage();
		}
		else if(mImageViewClose == v)
			onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// For a deep link, the feed detail for the same videoId is started as a VIEW intent and
		// this screen finishes instead of returning a result.
		if(mIsDeepLink){
			Intent i = new Intent(this,ActivityFeedDetail.class);
			i.setAction(Intent.ACTION_VIEW);
			i.setData(Uri.parse("app://host.example/video/detail?videoId="+getIntent().getData().getQueryParameter(QUERY_VIDEO_EXT_ID)));
			startActivity(i);
			finish();
		}
		else{
			// The caller reads the extension, including any new comments, back from FEED_EXT_IK.
			Intent i = new Intent();
			i.putExtra(FEED_EXT_IK,InjectUtils.getGsonObj().toJson(mVideoExtension,VideoExtensionModel.class));
			setResult(Activity.RESULT_OK,i);
			super.onBackPressed();
		}
	}

	private void sendMessage() {
		// nothing to comment on until the extension has loaded
		if(ObjectUtils.isNull(mVideoExtension))
			return;
		showLoader();
		// Author fields come from UserAuth and the date is the current UTC time; the text is taken
		// as typed.
		final CommentsModel commentsModel = new CommentsModel();
		commentsModel.setCommentText(ViewUtils.getText(mChatEditText));
		commentsModel.setCreatedDate(TimeUtils.getCurrentUtcTime());
		commentsModel.setFeedId(mVideoExtension.getVideoId());
		commentsModel.setUserId(UserAuth.getUserId());
		commentsModel.setUserImage(UserAuth.getImageUrl());
		commentsModel.setUserName(UserAuth.getName());
		// Added before the request so the outgoing extension carries it, and the whole extension
		// is sent under the "comment" label.
		mVideoExtension.getComments().add(commentsModel);
		new ApiCall<VideoExtensionModel>(new IApiResult<VideoExtensionModel>() {
			@Override
			public void onResult(VideoExtensionModel obj, String msg) {
				hideLoader();
				// A failed comment leaves the list and stays in the input.
				if(!ObjectUtils.isNull(msg)){
					mVideoExtension.getComments().remove(commentsModel);
					ViewUtils.showToast(msg);
					return;
				}
				// On success the input clears and the server's extension replaces the local one,
				// so fields the server filled in are shown.
				mChatEditText.setText("");
				mVideoExtension = obj;
				updateData();
			}
		}).updateOrCreateVideoExt("comment", mVideoExtension);
	}

	@Override
	public void onClicked(int position, RecyclerView.ViewHolder holder, CommentsModel obj) {

	}

	private void updateData(){

		// The layout is reversed and shows a reversed copy, so the model keeps the server's order.
		mChatRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, true));
		if(!ObjectUtils.isNull(mVideoExtension)){
			mCommentsCountTextView.setText(String.format(getString(R.string.comments_count),mVideoExtension.getComments().size()));
			// Example: server comments [a, b, c] go to the adapter as [c, b, a]. Because the
			// reversed layout puts position 0 at the bottom, the screen still reads a, b, c from
			// top to bottom.
			ArrayList<CommentsModel> comments = new ArrayList<>(mVideoExtension.getComments());
			Collections.reverse(comments);
			mChatRecyclerView.setAdapter(new AdapterComments(this, comments));
		}
	}

	@Override
	protected String getActivityName() {
		return getClass().getSimpleName();
	}

	/**
	 * Starts this screen for a result from ActivityFeedDetail, which gets the updated extension
	 * back under FEED_EXT_IK with the given request code.
	 */
	public static void openActivity(ActivityFeedDetail activityFeedDetail,
				VideoExtensionModel videoExt, int requestCode) {
		Intent i = new Intent(activityFeedDetail,ActivityComments.class);
		i.putExtra(ActivityComments.FEED_EXT_IK,
				InjectUtils.getGsonObj().toJson(videoExt,VideoExtensionModel.class));
		activityFeedDetail.startActivityForResult(i,requestCode);
	}
}
