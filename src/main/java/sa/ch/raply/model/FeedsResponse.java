/*
 * Holds a feed response parsed by Gson: one list of VideoServerModel under the "FeaturedVideos"
 * key and another under "Videos".
 */
package sa.ch.raply.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import sa.talrolor.base.retrofit.VideoServerModel;

public class FeedsResponse {

    /**
     * The JSON keys are capitalised and differ from the field names. Both lists start null and
     * remain null when their key is absent, and the getters return the held list itself.
     */
    @SerializedName("FeaturedVideos")
    @Expose
    private ArrayList<VideoServerModel> featuredVideos = null;
    @SerializedName("Videos")
    @Expose
    private ArrayList<VideoServerModel> videos = null;

    public ArrayList<VideoServerModel> getFeaturedVideos() {
        return featuredVideos;
    }

    public void setFeaturedVideos(ArrayList<VideoServerModel> featuredVideos) {
        this.featuredVideos = featuredVideos;
    }

    public ArrayList<VideoServerModel> getVideos() {
        return videos;
    }

    public void setVideos(ArrayList<VideoServerModel> videos) {
        this.videos = videos;
    }

}
