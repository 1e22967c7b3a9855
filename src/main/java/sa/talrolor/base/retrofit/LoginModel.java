/*
 * Gson model wrapping one user under the key "enjoyer", used both to send the user's details and
 * to read the stored user back. Some fields only have setters (sent), some only getters
 * (received), and some both. Fields absent from a response keep Java defaults, null for objects
 * and 0 for rapTime.
 */
package sa.talrolor.base.retrofit;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Sign-up request: the user ("enjoyer") as given by the login provider. The backend answers with
 * the stored Enjoyer.
 */
public class LoginModel {

    /**
     * The single top-level key wraps the user object in both directions.
     */
    @SerializedName("enjoyer")
    @Expose
    private Enjoyer enjoyer;

    public Enjoyer getEnjoyer() {
        return enjoyer;
    }

    public void setEnjoyer(Enjoyer enjoyer) {
        this.enjoyer = enjoyer;
    }

    public static class Enjoyer {

        /**
         * The JSON key "_id" maps to id; with no setter it only gets a value from a response.
         */
        @SerializedName("_id")
        @Expose
        private String id;
        @SerializedName("userName")
        @Expose
        private String userName;
        @SerializedName("emailAddress")
        @Expose
        private String emailAddress;
        @SerializedName("password")
        @Expose
        private String password;
        @SerializedName("firstName")
        @Expose
        private String firstName;
        @SerializedName("lastName")
        @Expose
        private String lastName;
        /**
         * loginBy and otherLoginId have setters only, so they are filled for sending and never
         * read here.
         */
        @SerializedName("loginBy")
        @Expose
        private String loginBy;
        @SerializedName("otherLoginId")
        @Expose
        private String otherLoginId;
        @SerializedName("otherLoginImageUrl")
        @Expose
        private String otherLoginImageUrl;
        @SerializedName("accessToken")
        @Expose
        private String accessToken;
        /**
         * Gson turns these Date fields into text and back using the date format it was built with.
         */
        @SerializedName("createdDate")
        @Expose
        private Date createdDate;
        @SerializedName("updatedDate")
        @Expose
        private Date updatedDate;
        /**
         * Total length in milliseconds of the user's videos, filled by the backend.
         */
        @SerializedName("rapTime")
        @Expose
        private long rapTime;

        /**
         * Null on an object built in the app, since only deserialization fills id.
         */
        public String getId() {
            return id;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        public String getEmailAddress() {
            return emailAddress;
        }

        public void setEmailAddress(String emailAddress) {
            this.emailAddress = emailAddress;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public String getFirstName() {
            return firstName;
        }

        public void setFirstName(String firstName) {
            this.firstName = firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public void setLastName(String lastName) {
            this.lastName = lastName;
        }

        public void setLoginBy(String loginBy) {
            this.loginBy = loginBy;
        }

        public void setOtherLoginId(String otherLoginId) {
            this.otherLoginId = otherLoginId;
        }

        public String getOtherLoginImageUrl() {
            return otherLoginImageUrl;
        }

        public void setOtherLoginImageUrl(String otherLoginImageUrl) {
            this.otherLoginImageUrl = otherLoginImageUrl;
        }

        public void setAccessToken(String accessToken) {
            this.accessToken = accessToken;
        }

        public void setCreatedDate(Date createdDate) {
            this.createdDate = createdDate;
        }

        public void setUpdatedDate(Date updatedDate) {
            this.updatedDate = updatedDate;
        }

        /**
         * Reads 0 when the response has no rapTime, since the field keeps its default.
         */
        public long getRapTime() {
            return rapTime;
        }
    }
}
