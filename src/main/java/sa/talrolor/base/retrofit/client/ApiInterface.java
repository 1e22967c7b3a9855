package sa.talrolor.base.retrofit.client;

/**
 * Result of one call made through NetworkClient: the body text of a successful response, or a
 * failure message (the error body, the status code, or the connection error).
 */
public interface ApiInterface {

    void onResponse(boolean isSuccess, String response);

    void onFailure(String failureMsg);
}
