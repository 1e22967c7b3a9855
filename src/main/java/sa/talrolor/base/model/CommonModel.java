package sa.talrolor.base.model;

/**
 * Request body naming a user and a video. No Gson annotations, so the JSON keys are the field
 * names userId and videoId.
 */
public class CommonModel {

    private String userId;
    private String videoId;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }
}
