package sa.talrolor.base.retrofit.client;

import com.google.gson.Gson;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import sa.talrolor.base.utils.AppUtils;
import sa.talrolor.base.utils.UserAuth;

/**
 * Holds the backend's base url, builds the OkHttp client and Retrofit from it, and runs calls,
 * handing back the body text or the failure message.
 */
public class NetworkClient {

    private final String mBaseUrl;

    public NetworkClient(String baseUrl) {
        // Retrofit needs the base url to end with a slash
        mBaseUrl = baseUrl.endsWith("/") ? baseUrl : baseUrl + "/";
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    /**
     * A new builder on each call, so a caller can add its own interceptors. The logged-in user's
     * token goes with every request as the Authorization header.
     */
    public OkHttpClient.Builder getOkHttpClient() {
        return new OkHttpClient.Builder()
                .connectTimeout(60, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .addInterceptor(new Interceptor() {
                    @Override
                    public okhttp3.Response intercept(Chain chain) throws IOException {
                        Request request = chain.request();
                        if (UserAuth.isLogin()) {
                            request = request.newBuilder()
                                    .header("Authorization", UserAuth.getUserToken())
                                    .build();
                        }
                        return chain.proceed(request);
                    }
                });
    }

    public Retrofit.Builder getRetrofitObject(Gson gson, OkHttpClient okHttpClient) {
        return new Retrofit.Builder()
                .baseUrl(mBaseUrl)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(okHttpClient);
    }

    /**
     * Runs the call and logs its outcome.
     */
    public void callApi(Call<ResponseBody> call, ApiInterface apiInterface) {
        enqueue(call, apiInterface, true);
    }

    /**
     * Runs the call without logging (uploads).
     */
    public void callApiSilently(Call<ResponseBody> call, ApiInterface apiInterface) {
        enqueue(call, apiInterface, false);
    }

    private void enqueue(Call<ResponseBody> call, final ApiInterface apiInterface, final boolean log) {
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                String body;
                try {
                    body = response.isSuccessful() ? response.body().string() : response.errorBody().string();
                } catch (IOException e) {
                    onFailure(call, e);
                    return;
                }
                if (log)
                    AppUtils.logEvent(call.request().url() + " -> " + response.code() + " " + body);

                if (response.isSuccessful()) {
                    apiInterface.onResponse(true, body);
                } else {
                    apiInterface.onFailure(body.isEmpty() ? "Error from server side with code: " + response.code() : body);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                if (log)
                    AppUtils.logEvent(call.request().url() + " failed: " + t);
                apiInterface.onFailure(t.getLocalizedMessage());
            }
        });
    }
}
