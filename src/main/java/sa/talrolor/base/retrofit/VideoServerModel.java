/*
 * Carries one video record to and from the backend as JSON. It goes out as the body of saveVideo
 * and saveVideoFromStreamingServer in ApiDelegates, and it can be filled by Gson when response
 * text is parsed. Each field's @SerializedName gives its JSON key, so the Java name can differ
 * from the key, as id does with _id. Gson reads and writes the fields directly, so the accessors
 * play no part in the JSON, and a field with no setter still travels both ways.
 */
package sa.talrolor.base.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One video as the backend stores it: owner, title, visibility, the uploaded file names and the
 * urls it is played, shown and downloaded from. userId is the owner's email address.
 */
public class VideoServerModel {

    @SerializedName("_id")
    @Expose
    private String id;
    @SerializedName("userId")
    @Expose
    private String userId;
    @SerializedName("videoTitle")
    @Expose
    private String videoTitle;
    @SerializedName("videoDescription")
    @Expose
    private String videoDescription;
    @SerializedName("videoPrefix")
    @Expose
    private String videoPrefix;
    @SerializedName("videoFile")
    @Expose
    private String videoFile;
    @SerializedName("audioFile")
    @Expose
    private String audioFile;
    @SerializedName("beatId")
    @Expose
    private String beatId;
    @SerializedName("beatFileName")
    @Expose
    private String beatFileName;
    /**
     * Primitive fields are always written, so a body built without setting them sends false or 0.
     * String fields left null are left out, because Gson omits nulls unless serializeNulls is set.
     * When parsing, a missing key keeps these defaults.
     */
    @SerializedName("isPublic")
    @Expose
    private boolean isPublic;
    @SerializedName("isAutoTunned")
    @Expose
    private boolean isAutoTunned;
    @SerializedName("isMergeRequire")
    @Expose
    private boolean isMergeRequire;
    @SerializedName("createdDate")
    @Expose
    private String createdDate;
    /**
     * Milliseconds.
     */
    @SerializedName("videoLength")
    @Expose
    private long videoLength;
    @SerializedName("videoUrl")
    @Expose
    private String videoUrl;
    @SerializedName("thumbUrl")
    @Expose
    private String thumbUrl;
    @SerializedName("downloadUrl")
    @Expose
    private String downloadUrl;
    /**
     * This field has only a getter, so an object built in the app and then saved sends 0 here. It
     * gets a value only when Gson parses a response.
     */
    @SerializedName("viewedCount")
    @Expose
    private int viewedCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getVideoTitle() {
        return videoTitle;
    }

    public void setVideoTitle(String videoTitle) {
        this.videoTitle = videoTitle;
    }

    public void setVideoDescription(String videoDescription) {
        this.videoDescription = videoDescription;
    }

    public String getVideoPrefix() {
        return videoPrefix;
    }

    public void setVideoPrefix(String videoPrefix) {
        this.videoPrefix = videoPrefix;
    }

    public String getVideoFile() {
        return videoFile;
    }

    public void setVideoFile(String videoFile) {
        this.videoFile = videoFile;
    }

    public void setAudioFile(String audioFile) {
        this.audioFile = audioFile;
    }

    public void setBeatId(String beatId) {
        this.beatId = beatId;
    }

    public void setBeatFileName(String beatFileName) {
        this.beatFileName = beatFileName;
    }

    public boolean isPublic() {
        return isPublic;
    }

    /**
     * The setter's name differs from the getter isPublic(), but neither changes the JSON key
     * isPublic.
     */
    public void setIsPublic(boolean isPublic) {
        this.isPublic = isPublic;
    }

    public void setIsAutoTunned(boolean isAutoTunned) {
        this.isAutoTunned = isAutoTunned;
    }

    public void setIsMergeRequire(boolean isMergeRequire) {
        this.isMergeRequire = isMergeRequire;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public int getViewedCount() {
        return viewedCount;
    }
}
