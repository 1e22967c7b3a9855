package sa.talrolor.base.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sa.talrolor.base.utils.UserAuth;

/**
 * Likes, comments and viewers of one video. likes and viewedBy hold user ids. The whole model is
 * sent back when the user likes or comments.
 */
public class VideoExtensionModel {

    @SerializedName("videoId")
    @Expose
    private String videoId;
    @SerializedName("likes")
    @Expose
    private ArrayList<String> likes;
    @SerializedName("comments")
    @Expose
    private ArrayList<CommentsModel> comments;
    @SerializedName("viewedBy")
    @Expose
    private ArrayList<String> viewedBy;

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public ArrayList<String> getLikes() {
        return likes;
    }

    public void setLikes(ArrayList<String> likes) {
        this.likes = likes;
    }

    public ArrayList<CommentsModel> getComments() {
        return comments;
    }

    public void setComments(ArrayList<CommentsModel> comments) {
        this.comments = comments;
    }

    public void setViewedBy(ArrayList<String> viewedBy) {
        this.viewedBy = viewedBy;
    }

    /**
     * Whether the logged-in user is among the likes.
     */
    public boolean isLikeByMe() {
        return likes != null && likes.contains(UserAuth.getUserId());
    }

    /**
     * Adds the logged-in user's like, or takes it away if he had liked already.
     */
    public void toggleIsLikeByMe() {
        if (likes == null)
            likes = new ArrayList<>();
        if (!likes.remove(UserAuth.getUserId()))
            likes.add(UserAuth.getUserId());
    }
}
