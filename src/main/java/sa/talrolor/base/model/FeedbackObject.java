package sa.talrolor.base.model;

/**
 * A user's rating of the app (rateCount) with optional text. Sent to saveFeedback and read back
 * from it and from getFeedbackByUserId; the JSON keys are the field names.
 */
public class FeedbackObject {

    private String userId;
    private int rateCount;
    private String feedback;
    private String createdDate;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setRateCount(int rateCount) {
        this.rateCount = rateCount;
    }

    public void setFeedback(String feedback) {
        this.feedback = feedback;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }
}
