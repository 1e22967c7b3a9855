/*
 * Holds one beat's metadata as read from JSON by Gson. Each field maps to the JSON key named in
 * its @SerializedName, and @Expose keeps it included when Gson is built to serialize only exposed
 * fields. The accessors just read and write the fields.
 */
package sa.ch.raply.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BeatsObject {


    /**
     * Boxed Integer rather than int, so a missing "duration" key leaves null. Callers that unbox
     * the getter's result need a null check first.
     */
    @SerializedName("duration")
    @Expose
    private Integer duration;
    @SerializedName("beatName")
    @Expose
    private String beatName;
    @SerializedName("beatURL")
    @Expose
    private String beatURL;
    @SerializedName("fileName")
    @Expose
    private String fileName;
    @SerializedName("authorName")
    @Expose
    private String authorName;
    /**
     * Boxed Double, so an absent "versionNumber" stays null rather than becoming 0.0.
     */
    @SerializedName("versionNumber")
    @Expose
    private Double versionNumber;
    @SerializedName("id")
    @Expose
    private String id;

    public String getAuthorName() {
        return authorName;
    }

    public void setAuthorName(String authorName) {
        this.authorName = authorName;
    }

    public Integer getDuration() {
        return duration;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public String getBeatName() {
        return beatName;
    }

    public void setBeatName(String beatName) {
        this.beatName = beatName;
    }

    public String getBeatURL() {
        return beatURL;
    }

    public void setBeatURL(String beatURL) {
        this.beatURL = beatURL;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public Double getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(Double versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
