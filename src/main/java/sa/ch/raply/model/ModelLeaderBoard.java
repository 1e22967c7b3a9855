/*
 * Holds a leaderboard response parsed by Gson: the logged-in user's own entry, a list of
 * UserDetailInfo entries, and a total user count.
 */
package sa.ch.raply.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ModelLeaderBoard {

    @SerializedName("currentLoggedInUser")
    @Expose
    private UserDetailInfo currentLoggedInUser;


    /**
     * Read from the JSON key "users", although the field and its accessors are named details; the
     * key must stay "users" even if the field is renamed.
     */
    @SerializedName("users")
    @Expose
    private ArrayList<UserDetailInfo> details;

    /**
     * Primitive int, so an absent "totalUsers" key reads as 0.
     */
    @SerializedName("totalUsers")
    @Expose
    private int totalUsers;

    public UserDetailInfo getCurrentLoggedInUser() {
        return currentLoggedInUser;
    }

    public void setCurrentLoggedInUser(UserDetailInfo currentLoggedInUser) {
        this.currentLoggedInUser = currentLoggedInUser;
    }

    public ArrayList<UserDetailInfo> getDetails() {
        return details;
    }

    public void setDetails(ArrayList<UserDetailInfo> details) {
        this.details = details;
    }

    public int getTotalUsers() {
        return totalUsers;
    }

    public void setTotalUsers(int totalUsers) {
        this.totalUsers = totalUsers;
    }
}
