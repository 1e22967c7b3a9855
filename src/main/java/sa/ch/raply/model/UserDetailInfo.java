/*
 * Holds one leaderboard row parsed by Gson: an id from the "_id" key, counters for count, views,
 * rank and usersCount, and the user's LoginModel.Enjoyer details.
 */
package sa.ch.raply.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import sa.talrolor.base.retrofit.LoginModel;

public class UserDetailInfo {


    @SerializedName("_id")
    @Expose
    private String id;
    /**
     * count, numberOfViews and rank are primitive ints, so a missing key gives 0. That is
     * indistinguishable from a real zero, and a rank of 0 may just mean the key was absent.
     */
    @SerializedName("count")
    @Expose
    private int count;
    @SerializedName("numberOfViews")
    @Expose
    private int numberOfViews;
    @SerializedName("rank")
    @Expose
    private int rank;
    /**
     * The nested "details" JSON object is parsed into LoginModel.Enjoyer, so its shape must match
     * that class.
     */
    @SerializedName("details")
    @Expose
    private LoginModel.Enjoyer details;

    /**
     * These accessors sit above their field, which is declared further down with its own
     * "usersCount" key; the position has no effect on Gson.
     */
    public int getUsersCount() {
        return usersCount;
    }

    public void setUsersCount(int usersCount) {
        this.usersCount = usersCount;
    }

    @SerializedName("usersCount")
    @Expose
    private int usersCount;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getNumberOfViews() {
        return numberOfViews;
    }

    public void setNumberOfViews(int numberOfViews) {
        this.numberOfViews = numberOfViews;
    }

    public int getRank() {
        return rank;
    }

    public void setRank(int rank) {
        this.rank = rank;
    }

    public LoginModel.Enjoyer getDetails() {
        return details;
    }

    public void setDetails(LoginModel.Enjoyer details) {
        this.details = details;
    }

}
