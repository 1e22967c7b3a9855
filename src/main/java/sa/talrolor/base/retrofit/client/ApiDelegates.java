package sa.talrolor.base.retrofit.client;

import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Path;
import retrofit2.http.Query;
import retrofit2.http.Streaming;
import retrofit2.http.Url;
import sa.talrolor.base.model.CommonModel;
import sa.talrolor.base.model.FcmModel;
import sa.talrolor.base.model.FeedbackObject;
import sa.talrolor.base.retrofit.LoginModel;
import sa.talrolor.base.retrofit.VideoExtensionModel;
import sa.talrolor.base.retrofit.VideoServerModel;

/**
 * The backend's REST calls, relative to the base url, and the streaming server's calls, which
 * take their full url (@Url). Every call hands back the raw body; ApiCall parses it.
 */
public interface ApiDelegates {

    // any file by its full url (beats, videos); streamed so large files are not held in memory
    @Streaming
    @GET
    Call<ResponseBody> downloadBeats(@Url String fileUrl);

    @POST("api/enjoyers/signup")
    Call<ResponseBody> signUp(@Body LoginModel loginModel);

    @Multipart
    @POST
    Call<ResponseBody> uploadAudioVideo(@Url String url,
                                        @Part MultipartBody.Part videoFile,
                                        @Part MultipartBody.Part audioFile,
                                        @Part("isMergeRequired") RequestBody isMergeRequired,
                                        @Part("beatFileName") RequestBody beatFileName,
                                        @Part("prefix") RequestBody prefix);

    @GET("api/videos/feeds")
    Call<ResponseBody> getAllFeedsAndFeatures();

    // all of the user's videos, private ones included
    @GET("api/videos/user/{userId}")
    Call<ResponseBody> getVideosByUserId(@Path("userId") String userId);

    // the user's public videos only
    @GET("api/videos/user/{userId}/public")
    Call<ResponseBody> getOtherVideosByUserId(@Path("userId") String userId);

    @GET("api/beats")
    Call<ResponseBody> getAllBeats();

    @GET("api/videoExtensions/{videoId}")
    Call<ResponseBody> getVideoExtById(@Path("videoId") String videoId);

    @GET("api/videos/{videoId}")
    Call<ResponseBody> getVideoById(@Path("videoId") String videoId);

    // action is "like" or "comment"
    @PUT("api/videoExtensions/{action}")
    Call<ResponseBody> updateOrCreateVideoExtension(@Path("action") String action, @Body VideoExtensionModel videoExtensionModel);

    @POST("api/videos")
    Call<ResponseBody> saveVideo(@Body VideoServerModel videoServerModel);

    @POST("api/feedbacks")
    Call<ResponseBody> saveFeedback(@Body FeedbackObject feedbackObject);

    // where is a JSON object naming the record to replace, e.g. {"userId":"..."}
    @POST("api/fcmTokens/upsertWithWhere")
    Call<ResponseBody> saveOrUpdateFcmToken(@Query("where") String where, @Body FcmModel fcmModel);

    @PUT("api/videos/views")
    Call<ResponseBody> putVideoViewedCount(@Body CommonModel commonModel);

    @GET("api/feedbacks/user/{userId}")
    Call<ResponseBody> getFeedbackByUserId(@Path("userId") String userId);

    @Multipart
    @POST
    Call<ResponseBody> uploadPart(@Url String url, @Part MultipartBody.Part file);

    @POST
    Call<ResponseBody> saveVideoFromStreamingServer(@Url String url, @Body VideoServerModel videoServerModel);

    @GET("api/enjoyers/{userId}")
    Call<ResponseBody> getUserById(@Path("userId") String userId);

    @GET("api/enjoyers/{userId}/details")
    Call<ResponseBody> getUserDetailInfoById(@Path("userId") String userId);

    // ranks users by the views of their videos created at or after since (epoch millis)
    @GET("api/leaderboard/{type}")
    Call<ResponseBody> getLeaderBoardByTime(@Path("type") String type, @Query("since") long since);

    @GET("api/leaderboard/{type}")
    Call<ResponseBody> getLeaderBoard(@Path("type") String type);

    @GET
    Call<ResponseBody> getUserFromInstagram(@Url String url);
}
