/*
 * Gson model of one comment. Each field maps to the JSON key of the same name, and Expose only
 * matters when Gson is built to skip fields without it. feedId can be set for sending but is never
 * read back.
 */
package sa.talrolor.base.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One comment on a video, stamped with the author's id, name and image. createdDate is epoch
 * milliseconds.
 */
public class CommentsModel {

    @SerializedName("feedId")
    @Expose
    private String feedId;
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("userName")
    @Expose
    private String userName;
    @SerializedName("userImage")
    @Expose
    private String userImage;
    @SerializedName("commentText")
    @Expose
    private String commentText;
    /**
     * A long holds epoch milliseconds; a value such as 1500000000000 exceeds an int's 2147483647
     * and would overflow.
     */
    @SerializedName("createdDate")
    @Expose
    private long createdDate;

    /**
     * Write-only: there is no getter, so incoming feedId values are stored but never read here.
     */
    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserImage() {
        return userImage;
    }

    public void setUserImage(String userImage) {
        this.userImage = userImage;
    }

    public String getCommentText() {
        return commentText;
    }

    public void setCommentText(String commentText) {
        this.commentText = commentText;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }
}
