/*
 * Wraps the app's backend requests: each public method builds a Retrofit call, sends it
 * asynchronously, parses the reply with org.json and Gson, and reports the outcome to the single
 * IApiResult listener given to the constructor. Results are cast unchecked to T, so the instance's
 * T must match what the method being called delivers, for example ArrayList<BeatsObject> from
 * getAllBeats or String from downloadVideo. Most methods go through NetworkClient.callApi,
 * uploadPart and savingVideoByStreamingServer use callApiSilently, and the two file downloads
 * enqueue on Retrofit directly so they can read the raw response. Apart from the listener the
 * class keeps no state, so one instance can issue several calls and every reply reaches the same
 * listener.
 */
package sa.ch.raply.utils;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import sa.talrolor.base.listeners.IApiResult;
import sa.talrolor.base.model.CommonModel;
import sa.talrolor.base.model.FcmModel;
import sa.talrolor.base.model.FeedbackObject;
import sa.talrolor.base.retrofit.LoginModel;
import sa.talrolor.base.retrofit.VideoExtensionModel;
import sa.talrolor.base.retrofit.VideoServerModel;
import sa.talrolor.base.retrofit.client.ApiDelegates;
import sa.talrolor.base.retrofit.client.ApiInterface;
import sa.talrolor.base.retrofit.client.NetworkClient;
import sa.talrolor.base.utils.AppUtils;
import sa.talrolor.base.utils.InjectUtils;
import sa.talrolor.base.utils.ObjectUtils;
import sa.talrolor.base.utils.PrefsManager;
import sa.talrolor.base.utils.TimeUtils;
import sa.talrolor.base.utils.UserAuth;
import sa.ch.raply.RaplyApp;
import sa.ch.raply.ServiceUploadContentV1;
import sa.ch.raply.model.BeatsObject;
import sa.ch.raply.model.FeedsResponse;
import sa.ch.raply.model.ModelLeaderBoard;
import sa.ch.raply.model.UserDetailInfo;
import sa.ch.raply.model.VideoConversionModel;

public class ApiCall<T> {

    /**
     * Receives every outcome as a (data, error) pair. Success usually passes the parsed object
     * with a null error, and failure passes null data with a message. Three methods differ:
     * putVideoViewedCount and getFeedbackById report success as (null, null), and a failed
     * uploadPart still passes its part. Only getAllBeats and saveFcmToken check this field for
     * null; every other method needs it to be non-null when the reply arrives.
     */
    private IApiResult<T> iApiResult;

    /**
     * The listener is fixed for the life of the instance because no setter is shown, so a
     * different receiver or a different T needs a new ApiCall.
     */
    public ApiCall(IApiResult<T> iApiResult) {
        this.iApiResult = iApiResult;
    }

    /**
     * Fetches the beat from its own URL and, on a 2xx reply, writes the body to disk through
     * RaplyUtils before reporting. The listener therefore hears of success only after the write
     * call has returned, and it receives the same BeatsObject it passed in rather than a new one.
     */
    public void downloadBeat(BeatsObject beatsObject) {

        // create(ApiDelegates.class) only builds a proxy whose methods return unexecuted Calls;
        // nothing goes over the network until enqueue or callApi runs the call.
        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        Call<ResponseBody> call = apiDelegates.downloadBeats(beatsObject.getBeatURL());

        // Enqueued directly on Retrofit rather than through NetworkClient, so the raw Response is
        // available here and the HTTP status check is done in this callback.
        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    RaplyUtils.writeBeatFileBodyToDisk(beatsObject, response.body());
                    iApiResult.onResult((T) beatsObject, null);
                } else {

                    try {
                        // The error body is logged first. If reading it throws IOException, only
                        // the stack trace is printed and the code-based message below is still
                        // delivered, so a 404 reply yields "Error from server side with code:
                        // 404".
                        AppUtils.logEvent(response.errorBody().string());
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    iApiResult.onResult(null, "Error from server side with code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                // Transport failures such as no connection, a timeout or a cancelled call arrive
                // here with no HTTP response, and the throwable's localized message becomes the
                // error text.
                t.printStackTrace();
                iApiResult.onResult(null, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Posts the login model to the signUp endpoint. It expects a JSON envelope whose "result"
     * entry holds the user record, and maps that entry to LoginModel.Enjoyer.
     */
    public void login(LoginModel loginRequestModel) {

        NetworkClient networkClient = InjectUtils.getNetworkClient();
        Call<ResponseBody> callApi = InjectUtils.getNetworkObj().create(ApiDelegates.class).signUp(loginRequestModel);
        networkClient.callApi(callApi, new ApiInterface() {
            @Override
            public void onResponse(boolean isSuccess, String response) {

                // isSuccess is not read here: whatever text NetworkClient hands over is parsed. A
                // missing "result" key or malformed JSON throws JSONException, which the catch
                // reports as the error message. The same pattern holds for the other callApi
                // handlers below.
                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // getString coerces a nested object to its JSON text, so Gson receives the
                    // record as a string whether the server sends it as an object or as an
                    // embedded string.
                    LoginModel.Enjoyer loginResponse = InjectUtils.getGsonObj().fromJson(jsonObject.getString("result"), LoginModel.Enjoyer.class);
                    iApiResult.onResult((T) loginResponse, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String failureMsg) {
                iApiResult.onResult(null, failureMsg);
            }
        });
    }

    /**
     * Sends the merged rap video in one multipart request, plus a separate voice track only when
     * headphones were connected. It also sends three plain-text fields: the prefix, the headphone
     * flag as "true" or "false", and the beat's file name.
     */
    public void uploadVideo(VideoConversionModel videoConversionModel) {

        NetworkClient networkClient = InjectUtils.getNetworkClient();

        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        File videoFile = new File(videoConversionModel.getMergedRapWithOriginalVoiceVideoPath());

        // RequestBody.create with a File reads the file only when the request body is written, so
        // the merged video path must still exist until the call has been sent.
        RequestBody videoBody = RequestBody.create(MediaType.parse("video/mp4"), videoFile);
        RequestBody prefixBody = RequestBody.create(MediaType.parse("text/plain"), videoConversionModel.getPrefix());
        // The field named for merging carries the headphone state, so the server receives "true"
        // exactly when an audio part is also attached below.
        RequestBody isMergeRequried = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(videoConversionModel.isHeadphonesConnected()));
        RequestBody beatMp3File = RequestBody.create(MediaType.parse("text/plain"), String.valueOf(videoConversionModel.getBeatObject().getFileName()));

        MultipartBody.Part videoFileMultipartBody = MultipartBody.Part.createFormData("videoFile", videoFile.getName(), videoBody);
        MultipartBody.Part audioFileMultipartBody = null;
        // Headphones with auto-tune on send the filtered audio path, and headphones with auto-tune
        // off send the original audio path. Without headphones audioFileMultipartBody stays null
        // and the merge field says "false".
        if (videoConversionModel.isHeadphonesConnected()) {
            File audioFile;
            if (videoConversionModel.isAutoTunningEnabled())
                audioFile = new File(videoConversionModel.getFilteredAudioPath());
            else
                audioFile = new File(videoConversionModel.getOriginalAudioPath());

            RequestBody audioBody = RequestBody.create(MediaType.parse("audio/*"), audioFile);
            audioFileMultipartBody = MultipartBody.Part.createFormData("audioFile", audioFile.getName(), audioBody);
        }

        // The upload endpoint is passed as a full URL on each call. In the no-headphone case the
        // audio argument is passed as null.
        Call<ResponseBody> call = apiDelegates.uploadAudioVideo("http://stream.video-service.example/upload", videoFileMultipartBody, audioFileMultipartBody, isMergeRequried, beatMp3File, prefixBody);

        networkClient.callApi(call, new ApiInterface() {
            @Override
            public void onResponse(boolean isSuccess, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // This reply uses a capitalised "Result" key, unlike the lowercase "result"
                    // read by most other handlers here. Both "videoFile" and "audioFile" must be
                    // present; if either is missing, getString throws, the model keeps no server
                    // names and the listener gets an error.
                    JSONObject resultObject = jsonObject.getJSONObject("Result");
                    String videoServerName = resultObject.getString("videoFile");
                    String audioServerName = resultObject.getString("audioFile");

                    // The server-assigned names are written onto the caller's own
                    // VideoConversionModel, which is then handed back, so the caller sees them
                    // through both the result and its original reference.
                    videoConversionModel.setServerVideoFileName(videoServerName);
                    videoConversionModel.setServerAudioFileName(audioServerName);
                    iApiResult.onResult((T) videoConversionModel, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                iApiResult.onResult(null, message);
            }
        });
    }

    /**
     * Loads the combined feed and features listing in one call. The "result" entry is mapped to a
     * single FeedsResponse object.
     */
    public void getAllFeeds() {

        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        Call<ResponseBody> call = apiDelegates.getAllFeedsAndFeatures();

        NetworkClient networkClient = InjectUtils.getNetworkClient();

        networkClient.callApi(call, new ApiInterface() {

            @Override
            public void onResponse(boolean isSuccess, String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    FeedsResponse feedsResponse = InjectUtils.getGsonObj().fromJson(jsonObject.getString("result"), FeedsResponse.class);
                    iApiResult.onResult((T) feedsResponse, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String failureMsg) {
                iApiResult.onResult(null, failureMsg);
            }
        });
    }

    /**
     * Loads the videos listed for the given user id. The "result" entry is parsed as a list of
     * VideoServerModel; an empty list is delivered as a successful empty result, not as an error.
     */
    public void getFeedsByUserId(String userId) {

        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        Call<ResponseBody> call = apiDelegates.getVideosByUserId(userId);

        NetworkClient networkClient = InjectUtils.getNetworkClient();

        networkClient.callApi(call, new ApiInterface() {

            @Override
            public void onResponse(boolean isSuccess, String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    // An anonymous TypeToken subclass keeps the generic element type at run time,
                    // so Gson builds VideoServerModel elements; passing ArrayList.class instead
                    // would yield map entries.
                    Type listType = new TypeToken<ArrayList<VideoServerModel>>() {
                    }.getType();
                    ArrayList<VideoServerModel> videosList = InjectUtils.getGsonObj().fromJson(jsonObject.getString("result"), listType);

                    iApiResult.onResult((T) videosList, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String failureMsg) {
                iApiResult.onResult(null, failureMsg);
            }
        });
    }

    /**
     * Parses the reply exactly like getFeedsByUserId; only the endpoint called differs.
     */
    public void getOtherFeedsByUserId(String userId) {

        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        Call<ResponseBody> call = apiDelegates.getOtherVideosByUserId(userId);

        NetworkClient networkClient = InjectUtils.getNetworkClient();

        networkClient.callApi(call, new ApiInterface() {

            @Override
            public void onResponse(boolean isSuccess, String response) {

                try {

                    JSONObject jsonObject = new JSONObject(response);
                    Type listType = new TypeToken<ArrayList<VideoServerModel>>() {
                    }.getType();
                    ArrayList<VideoServerModel> videosList = InjectUtils.getGsonObj().fromJson(jsonObject.getString("result"), listType);

                    iApiResult.onResult((T) videosList, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String failureMsg) {
                iApiResult.onResult(null, failureMsg);
            }
        });
    }

    /**
     * Fetches the complete beat catalogue. It is the only handler, with saveFcmToken, that
     * tolerates a null listener.
     */
    public void getAllBeats() {

        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        Call<ResponseBody> call = apiDelegates.getAllBeats();

        NetworkClient networkClient = InjectUtils.getNetworkClient();

        networkClient.callApi(call, new ApiInterface() {

            @Override
            public void onResponse(boolean isSuccess, String response) {

                try {

                    // The raw reply is cached in preferences before any parsing and whether or not
                    // a listener exists. Constructing ApiCall with a null listener therefore turns
                    // this call into a background refresh of the cached beat list.
                    PrefsManager.putString("BEATS_LIST_KEY", response);

                    if (!ObjectUtils.isNull(iApiResult)) {

                        Type listType = new TypeToken<ArrayList<BeatsObject>>() {
                        }.getType();
                        // Unlike the envelope-based calls, this reply is parsed as a top-level
                        // JSON array of beats.
                        ArrayList<BeatsObject> beatsObjectArrayList = InjectUtils.getGsonObj().fromJson(response, listType);
                        iApiResult.onResult((T) beatsObjectArrayList, null);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    if (!ObjectUtils.isNull(iApiResult))
                        iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String failureMsg) {
                if (!ObjectUtils.isNull(iApiResult))
                    iApiResult.onResult(null, failureMsg);
            }
        });
    }

    /**
     * Fetches the extension record (comments, likes, viewers) for one video and always delivers a
     * single VideoExtensionModel on success.
     */
    public void getFeedByExtensionById(String videoId) {

        // This outer try only covers building and dispatching the call. Exceptions caught here are
        // printed and the listener is never called for them.
        try {

            ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
            Call<ResponseBody> call = apiDelegates.getVideoExtById(videoId);

            NetworkClient networkClient = InjectUtils.getNetworkClient();

            networkClient.callApi(call, new ApiInterface() {

                @Override
                public void onResponse(boolean isSuccess, String response) {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        Type listType = new TypeToken<ArrayList<VideoExtensionModel>>() {
                        }.getType();
                        ArrayList<VideoExtensionModel> videosExtensionArrayList = InjectUtils.getGsonObj().fromJson(jsonObject.getString("result"), listType);

                        // no extension stored yet for this video: hand back an empty one
                        if (videosExtensionArrayList.size() == 0) {
                            VideoExtensionModel videoExtensionModel = new VideoExtensionModel();
                            videoExtensionModel.setComments(new ArrayList<>());
                            videoExtensionModel.setLikes(new ArrayList<>());
                            videoExtensionModel.setViewedBy(new ArrayList<>());
                            videoExtensionModel.setVideoId(videoId);
                            videosExtensionArrayList.add(videoExtensionModel);
                        }
                        // After the empty case has been filled in, index 0 always exists. When the
                        // server returns several extensions, only the first is delivered.
                        iApiResult.onResult((T) videosExtensionArrayList.get(0), null);

                    } catch (Exception e) {
                        e.printStackTrace();
                        iApiResult.onResult(null, e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(String failureMsg) {
                    iApiResult.onResult(null, failureMsg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fetches one video by id from a reply that wraps it in a list under "result".
     */
    public void getVideoById(String videoId) {

        try {

            ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
            Call<ResponseBody> call = apiDelegates.getVideoById(videoId);

            NetworkClient networkClient = InjectUtils.getNetworkClient();

            networkClient.callApi(call, new ApiInterface() {

                @Override
                public void onResponse(boolean isSuccess, String response) {
                    try {

                        JSONObject jsonObject = new JSONObject(response);
                        Type listType = new TypeToken<ArrayList<VideoServerModel>>() {
                        }.getType();
                        ArrayList<VideoServerModel> videosArrayList = InjectUtils.getGsonObj().fromJson(jsonObject.getString("result"), listType);

                        // An empty list becomes the error "No Data Found!" rather than a null
                        // success, so the listener gets data only when a video exists. When
                        // several entries come back, the first one wins.
                        if (videosArrayList.size() == 0)
                            iApiResult.onResult(null, "No Data Found!");
                        else
                            iApiResult.onResult((T) videosArrayList.get(0), null);

                    } catch (Exception e) {
                        e.printStackTrace();
                        iApiResult.onResult(null, e.getLocalizedMessage());
                    }
                }

                @Override
                public void onFailure(String failureMsg) {
                    iApiResult.onResult(null, failureMsg);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the extension for the given video id and delivers the server's copy. The reply is read
     * as a bare VideoExtensionModel object with no "result" envelope.
     */
    public void updateOrCreateVideoExt(String videoId, VideoExtensionModel videoExtensionModel) {

        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        Call<ResponseBody> call = apiDelegates.updateOrCreateVideoExtension(videoId, videoExtensionModel);

        NetworkClient networkClient = InjectUtils.getNetworkClient();


        networkClient.callApi(call, new ApiInterface() {

            @Override
            public void onResponse(boolean isSuccess, String response) {

                try {
                    // This local variable shadows the parameter, so the listener receives the
                    // object parsed from the reply, not the one that was sent.
                    VideoExtensionModel videoExtensionModel = InjectUtils.getGsonObj().fromJson(response, VideoExtensionModel.class);
                    iApiResult.onResult((T) videoExtensionModel, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String failureMsg) {
                iApiResult.onResult(null, failureMsg);
            }
        });
    }

    /**
     * Saves video metadata and returns the saved record, parsed from a bare object reply, with
     * three links filled in on the client.
     */
    public void saveVideo(VideoServerModel videoServerModel) {

        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        Call<ResponseBody> call = apiDelegates.saveVideo(videoServerModel);

        NetworkClient networkClient = InjectUtils.getNetworkClient();

        networkClient.callApi(call, new ApiInterface() {

            @Override
            public void onResponse(boolean isSuccess, String response) {

                try {

                    VideoServerModel videoServerModelLocal = InjectUtils.getGsonObj().fromJson(response, VideoServerModel.class);

                    // The stream link is the record's video prefix followed by /index.m3u8. The
                    // thumbnail and download links append the video file name plus a fixed suffix
                    // to the app's live URL: a file "abc.mp4" gives
                    // ".../download/abc.mp4_screenshot.jpg" and
                    // ".../download/abc.mp4_finalized_watermark.mp4".
                    videoServerModelLocal.setVideoUrl("http://stream.video-service.example//" + videoServerModelLocal.getVideoPrefix() + "/index.m3u8");
                    // The application context must be a RaplyApp. If it is not, the
                    // ClassCastException is caught and reported as the error.
                    videoServerModelLocal.setThumbUrl(((RaplyApp) InjectUtils.getAppContext()).getLiveUrl() + "/api/media/userContent/download/" + videoServerModelLocal.getVideoFile() + "_screenshot.jpg");
                    videoServerModelLocal.setDownloadUrl(((RaplyApp) InjectUtils.getAppContext()).getLiveUrl() + "/api/media/userContent/download/" + videoServerModelLocal.getVideoFile() + "_finalized_watermark.mp4");

                    iApiResult.onResult((T) videoServerModelLocal, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String failureMsg) {
                iApiResult.onResult(null, failureMsg);
            }
        });
    }

    /**
     * Downloads a video from any URL into the device's public camera folder and delivers the saved
     * file's absolute path.
     */
    public void downloadVideo(String videoURL) {

        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        // Reuses the downloadBeats endpoint, which takes the full URL as its argument, to fetch
        // the video.
        Call<ResponseBody> call = apiDelegates.downloadBeats(videoURL);

        call.enqueue(new Callback<ResponseBody>() {

            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                if (response.isSuccessful()) {

                    File videoFile = null;

                    // The target is DCIM/Camera under public external storage. mkdirs creates any
                    // missing folders and leaves an existing one as it is.
                    File fileDirectoryCamera = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM),
                            "Camera");
                    fileDirectoryCamera.mkdirs();

                    try {
                        ResponseBody responseBody = response.body();
                        // The millisecond timestamp in "beatvideo_<millis>.mp4" keeps downloads
                        // made at different moments from overwriting each other.
                        videoFile = new File(fileDirectoryCamera, "beatvideo" + "_" + System.currentTimeMillis() + ".mp4");

                        InputStream inputStream = null;
                        OutputStream outputStream = null;

                        try {
                            // The body is copied in 4096-byte chunks until read returns -1 at end
                            // of stream. Only the count actually read is written, so the last
                            // short chunk is not padded.
                            byte[] fileReader = new byte[4096];

                            responseBody.contentLength();

                            inputStream = responseBody.byteStream();
                            outputStream = new FileOutputStream(videoFile);

                            while (true) {
                                int read = inputStream.read(fileReader);

                                if (read == -1) {
                                    break;
                                }

                                outputStream.write(fileReader, 0, read);

                            }

                            outputStream.flush();

                        } catch (IOException e) {
                            // A copy failure is reported and the method returns early, which skips
                            // the media scan and the success result below. The finally block still
                            // closes both streams.
                            e.printStackTrace();
                            iApiResult.onResult(null, e.getLocalizedMessage());
                            return;
                        } finally {

                            // Closing can itself throw IOException; that exception propagates out
                            // of the finally block to the outer catch, which reports it as an
                            // error.
                            if (inputStream != null)
                                inputStream.close();
                            if (outputStream != null)
                                outputStream.close();
                        }

                        // let the media scanner pick up the new file so it shows in the gallery
                        InjectUtils.getAppContext().sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(videoFile)));
                        // The listener receives the absolute path as a String, so T must be String
                        // for this call.
                        iApiResult.onResult((T) videoFile.getAbsolutePath(), null);
                    } catch (IOException e) {
                        iApiResult.onResult(null, e.getLocalizedMessage());
                    }

                } else {

                    try {
                        // For an HTTP error the server's error-body text becomes the error
                        // message. The code-based message below is used only when reading that
                        // body throws.
                        iApiResult.onResult(null, response.errorBody().string());
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    iApiResult.onResult(null, "Error from server side with code: " + response.code());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                t.printStackTrace();
                iApiResult.onResult(null, t.getLocalizedMessage());
            }
        });
    }

    /**
     * Submits a star rating and a free-text feedback for the signed-in user and delivers the saved
     * FeedbackObject, parsed from a bare object reply.
     */
    public void saveFeedBack(int rateCount, String feedback) {
        NetworkClient networkClient = InjectUtils.getNetworkClient();
        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        FeedbackObject object = new FeedbackObject();
        object.setCreatedDate(TimeUtils.getCurrentUtcDate());
        object.setFeedback(feedback);
        object.setRateCount(rateCount);
        // The user id and creation date are taken at send time from UserAuth and TimeUtils, not
        // from the caller.
        object.setUserId(UserAuth.getUserId());

        Call<ResponseBody> call = apiDelegates.saveFeedback(object);

        networkClient.callApi(call, new ApiInterface() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                try {
                    FeedbackObject feedbackObject = InjectUtils.getGsonObj().fromJson(response, FeedbackObject.class);
                    iApiResult.onResult((T) feedbackObject, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                iApiResult.onResult(null, message);
            }
        });
    }

    /**
     * Registers this device's messaging token together with the user id, API level, device model
     * and app version, and passes the raw reply back as a String.
     */
    public void saveFcmToken() {

        String registeredVersion = "";

        try {
            // Looks up this app's own version name. If the package lookup throws,
            // registeredVersion keeps its initial value and the request is still sent.
            registeredVersion = InjectUtils.getAppContext().getPackageManager().getPackageInfo(InjectUtils.getAppContext().getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        NetworkClient networkClient = InjectUtils.getNetworkClient();
        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        FcmModel fcmModel = new FcmModel();
        fcmModel.setCreatedDate(TimeUtils.getCurrentUtcDate());
        fcmModel.setUserId(UserAuth.getUserId());
        // The token is read from preferences, so a real token is sent only if it was stored under
        // this key before the call; otherwise the default is sent.
        fcmModel.setFcmToken(PrefsManager.getString("FIREBASE_MESSENGING_TOKEN", ""));
        fcmModel.setDeviceApiLevel(Build.VERSION.SDK_INT);
        fcmModel.setDeviceModel(Build.MODEL);
        fcmModel.setAppVersion(registeredVersion);

        // The user id travels twice: once as a small JSON string holding only userId, passed as a
        // separate argument, and once inside the model body.
        JsonObject jsonObject = new JsonObject();
        jsonObject.addProperty("userId", UserAuth.getUserId());

        Call<ResponseBody> call = apiDelegates.saveOrUpdateFcmToken(jsonObject.toString(), fcmModel);
        networkClient.callApi(call, new ApiInterface() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                try {

                    if (iApiResult != null) {
                        // The reply is delivered unparsed, so T is String here. The null checks
                        // let this call be fired without any listener.
                        iApiResult.onResult((T) response, null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    if (iApiResult != null)
                        iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                if (iApiResult != null)
                    iApiResult.onResult(null, message);
            }
        });
    }

    /**
     * Reports that the signed-in user viewed the given video. Only the user id and video id are
     * sent.
     */
    public void putVideoViewedCount(String videoId) {

        NetworkClient networkClient = InjectUtils.getNetworkClient();
        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);

        CommonModel commonModel = new CommonModel();
        commonModel.setUserId(UserAuth.getUserId());
        commonModel.setVideoId(videoId);

        Call<ResponseBody> call = apiDelegates.putVideoViewedCount(commonModel);

        networkClient.callApi(call, new ApiInterface() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                try {

                    // Success carries neither data nor error, so the listener must treat (null,
                    // null) as success rather than as an empty failure; the reply text is ignored.
                    iApiResult.onResult(null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                iApiResult.onResult(null, message);
            }
        });
    }

    /**
     * Checks whether the signed-in user has already left feedback. The answer is stored in a
     * preference, and the listener only gets (null, null), so it must read the preference for the
     * outcome.
     */
    public void getFeedbackById() {

        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        Call<ResponseBody> call = apiDelegates.getFeedbackByUserId(UserAuth.getUserId());

        NetworkClient networkClient = InjectUtils.getNetworkClient();

        networkClient.callApi(call, new ApiInterface() {

            @Override
            public void onResponse(boolean isSuccess, String response) {

                try {

                    Type listType = new TypeToken<ArrayList<FeedbackObject>>() {}.getType();
                    // The reply is parsed as a top-level array. If Gson returns null, for example
                    // for an empty or literal null reply, size() throws and the catch reports it
                    // as an error.
                    ArrayList<FeedbackObject> feedbackObjectArrayList = InjectUtils.getGsonObj().fromJson(response, listType);

                    // show the feedback banner only while the user has not given feedback yet
                    if (feedbackObjectArrayList.size() > 0)
                        PrefsManager.putBoolean("IS_SHOW_FEEDBACK_BANNER", false);
                    else
                        PrefsManager.putBoolean("IS_SHOW_FEEDBACK_BANNER", true);

                    iApiResult.onResult(null, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String failureMsg) {
                iApiResult.onResult(null, failureMsg);
            }
        });
    }

    /**
     * Uploads one piece of a split file to the streaming host, tagged with the given prefix and
     * content type, and reports back with the same SplitContainer.
     */
    public void uploadPart(ServiceUploadContentV1.SplitContainer splitContainer, String prefix, String contentType) {

        // The piece's file is sent as the form field "file" under its own file name.
        RequestBody videoBody = RequestBody.create(MediaType.parse("multipart/form-data"), splitContainer.getmFile());
        MultipartBody.Part videoFileMultipartBody = MultipartBody.Part.createFormData("file", splitContainer.getmFile().getName(), videoBody);

        NetworkClient networkClient = InjectUtils.getNetworkClient();
        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        // prefix and contentType are concatenated into the query string exactly as passed, so
        // callers must pass values that are already valid in a URL query.
        Call<ResponseBody> call = apiDelegates.uploadPart("http://stream.video-service.example/upload-part" + "?prefix=" + prefix + "&contentType=" + contentType, videoFileMultipartBody);

        networkClient.callApiSilently(call, new ApiInterface() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                try {

                    // The reply body is not read. Success returns the same SplitContainer, so a
                    // listener that has several parts in flight can tell which one finished.
                    iApiResult.onResult((T) splitContainer, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String message) {

                // Unlike every other method, failure also passes the SplitContainer together with
                // the message. The listener must therefore test the error argument, not the data,
                // to detect failure for this call.
                iApiResult.onResult((T) splitContainer, message);
            }
        });
    }

    /**
     * Records a finished recording on the streaming host from the conversion settings and delivers
     * the saved VideoServerModel.
     */
    public void savingVideoByStreamingServer(VideoConversionModel videoConversionModel) {

        NetworkClient networkClient = InjectUtils.getNetworkClient();
        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);

        VideoServerModel videoServerModel = new VideoServerModel();
        videoServerModel.setVideoPrefix(videoConversionModel.getPrefix());
        videoServerModel.setIsPublic(videoConversionModel.isPublic());
        videoServerModel.setVideoTitle(videoConversionModel.getTitle());
        videoServerModel.setBeatId(videoConversionModel.getBeatObject().getId());
        videoServerModel.setCreatedDate(TimeUtils.getCurrentUtcDate());
        videoServerModel.setIsAutoTunned(videoConversionModel.isAutoTunningEnabled());
        videoServerModel.setIsMergeRequire(videoConversionModel.isHeadphonesConnected());
        videoServerModel.setUserId(UserAuth.getUserId());
        videoServerModel.setVideoDescription("");
        videoServerModel.setVideoLength(videoConversionModel.getVideoLength());
        videoServerModel.setBeatFileName(videoConversionModel.getBeatObject().getFileName());
        // Only file names are stored, not paths. The video name comes from the same merged path
        // that uploadVideo sends, so the two calls refer to the same file by name.
        videoServerModel.setVideoFile(new File(videoConversionModel.getMergedRapWithOriginalVoiceVideoPath()).getName());
        // The audio name follows the same headphone and auto-tune rule as uploadVideo. Without
        // headphones no audio name is set, matching an upload that carried no audio part.
        if (videoConversionModel.isHeadphonesConnected()) {
            File audioFile;
            if (videoConversionModel.isAutoTunningEnabled())
                audioFile = new File(videoConversionModel.getFilteredAudioPath());
            else
                audioFile = new File(videoConversionModel.getOriginalAudioPath());

            videoServerModel.setAudioFile(audioFile.getName());
        }

        Call<ResponseBody> call = apiDelegates.saveVideoFromStreamingServer("http://stream.video-service.example/save-video", videoServerModel);

        networkClient.callApiSilently(call, new ApiInterface() {
            @Override
            public void onResponse(boolean isSuccess, String response) {
                try {

                    // The raw reply is logged before parsing, so it is recorded even when parsing
                    // fails below.
                    AppUtils.logEvent("" + response);
                    JSONObject jsonObject = new JSONObject(response);
                    // Uses the capitalised "Result" key, as uploadVideo's reply from the same host
                    // does, unlike the lowercase key read by the other handlers.
                    VideoServerModel savedVideoServerModel = InjectUtils.getGsonObj().fromJson(jsonObject.getString("Result"), VideoServerModel.class);

                    iApiResult.onResult((T) savedVideoServerModel, null);
                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String message) {
                iApiResult.onResult(null, message);
            }
        });
    }

    /**
     * Fetches a user record by id from a reply that wraps matches in a list under "result".
     */
    public void getUserById(String resultedUserId) {

        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        Call<ResponseBody> call = apiDelegates.getUserById(resultedUserId);

        NetworkClient networkClient = InjectUtils.getNetworkClient();

        networkClient.callApi(call, new ApiInterface() {

            @Override
            public void onResponse(boolean isSuccess, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Type listType = new TypeToken<ArrayList<LoginModel.Enjoyer>>() {
                    }.getType();
                    ArrayList<LoginModel.Enjoyer> enjoyerArrayList = InjectUtils.getGsonObj().fromJson(jsonObject.getString("result"), listType);
                    // Only the first match is delivered. An empty list makes get(0) throw
                    // IndexOutOfBoundsException, which the catch turns into an error result
                    // instead of a null success.
                    iApiResult.onResult((T) enjoyerArrayList.get(0), null);

                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String failureMsg) {
                iApiResult.onResult(null, failureMsg);
            }
        });
    }

    /**
     * Fetches the detailed profile for a user id and maps the "result" entry to a single
     * UserDetailInfo object.
     */
    public void getUserDetailInfoById(String resultedUserId) {

        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        Call<ResponseBody> call = apiDelegates.getUserDetailInfoById(resultedUserId);

        NetworkClient networkClient = InjectUtils.getNetworkClient();

        networkClient.callApi(call, new ApiInterface() {

            @Override
            public void onResponse(boolean isSuccess, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A TypeToken of a non-generic class gives the same Type as
                    // UserDetailInfo.class, so Gson maps the entry directly.
                    Type listType = new TypeToken<UserDetailInfo>() {
                    }.getType();
                    UserDetailInfo userDetailInfo = InjectUtils.getGsonObj().fromJson(jsonObject.getString("result"), listType);
                    iApiResult.onResult((T) userDetailInfo, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String failureMsg) {
                iApiResult.onResult(null, failureMsg);
            }
        });
    }

    /**
     * Passes type and timeInMillis to the endpoint unchanged and parses the reply exactly like
     * getLeaderBoard, delivering one ModelLeaderBoard.
     */
    public void getLeaderBoardByTime(String type, long timeInMillis) {

        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        Call<ResponseBody> call = apiDelegates.getLeaderBoardByTime(type, timeInMillis);

        NetworkClient networkClient = InjectUtils.getNetworkClient();

        networkClient.callApi(call, new ApiInterface() {

            @Override
            public void onResponse(boolean isSuccess, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Type listType = new TypeToken<ModelLeaderBoard>() {
                    }.getType();
                    ModelLeaderBoard modelLeaderBoard = InjectUtils.getGsonObj().fromJson(jsonObject.getString("result"), listType);
                    iApiResult.onResult((T) modelLeaderBoard, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String failureMsg) {
                iApiResult.onResult(null, failureMsg);
            }
        });
    }

    /**
     * Fetches the leaderboard for the given type and maps the "result" entry to one
     * ModelLeaderBoard.
     */
    public void getLeaderBoard(String type) {

        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        Call<ResponseBody> call = apiDelegates.getLeaderBoard(type);

        NetworkClient networkClient = InjectUtils.getNetworkClient();

        networkClient.callApi(call, new ApiInterface() {

            @Override
            public void onResponse(boolean isSuccess, String response) {

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    Type listType = new TypeToken<ModelLeaderBoard>() {
                    }.getType();
                    ModelLeaderBoard modelLeaderBoard = InjectUtils.getGsonObj().fromJson(jsonObject.getString("result"), listType);
                    iApiResult.onResult((T) modelLeaderBoard, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String failureMsg) {
                iApiResult.onResult(null, failureMsg);
            }
        });
    }

    /**
     * Calls the external profile endpoint with the access token appended to the query string. The
     * raw JSON reply is passed back as a String, so T is String and parsing is left to the caller.
     */
    public void getUserFromInstagram(String accessToken) {
        ApiDelegates apiDelegates = InjectUtils.getNetworkObj().create(ApiDelegates.class);
        Call<ResponseBody> call = apiDelegates.getUserFromInstagram("https://api.instagram.com/v1/users/self/?access_token=" + accessToken);

        NetworkClient networkClient = InjectUtils.getNetworkClient();

        networkClient.callApi(call, new ApiInterface() {

            @Override
            public void onResponse(boolean isSuccess, String response) {

                try {
                    iApiResult.onResult((T) response, null);

                } catch (Exception e) {
                    e.printStackTrace();
                    iApiResult.onResult(null, e.getLocalizedMessage());
                }
            }

            @Override
            public void onFailure(String failureMsg) {
                iApiResult.onResult(null, failureMsg);
            }
        });
    }
}
