/*
 * Pairs a feed id with a user id; without annotations, Gson would use the field names feedId and
 * userId as JSON keys.
 */
package sa.ch.raply.model;

public class LikeModel {

    private String feedId ;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setFeedId(String feedId) {
        this.feedId = feedId;
    }

    private String userId ;

    public String getFeedId() {
        return feedId;
    }

    public String getUserId() {
        return userId;
    }
}
