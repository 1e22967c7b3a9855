// Stand-in for the Facebook SDK's com.facebook.GraphRequest (the SDK is not served). Only the /me request:
// it answers from the /me object its access token carries, with the fields asked in the "fields"
// parameter (id and name when none are asked, as the Graph API does). The callback runs on the main
// looper, after executeAsync returns.
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;
    private Bundle mParameters = new Bundle();

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        mParameters = parameters;
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                GraphResponse response = execute();
                mCallback.onCompleted(response.getJSONObject(), response);
            }
        });
    }

    private GraphResponse execute() {
        String graphMe = mAccessToken.getGraphMe();
        if (graphMe == null)
            return new GraphResponse(null, new FacebookRequestError("No user data for this access token"));
        try {
            JSONObject me = new JSONObject(graphMe);
            String fields = mParameters.getString("fields", "id,name");
            JSONObject result = new JSONObject();
            for (String field : fields.split(",")) {
                String name = field.trim();
                if (me.has(name))
                    result.put(name, me.get(name));
            }
            return new GraphResponse(result, null);
        } catch (JSONException e) {
            return new GraphResponse(null, new FacebookRequestError(e.getMessage()));
        }
    }
}
