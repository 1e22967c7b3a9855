/*
 * Callback that receives a result of type T together with an error message.
 */
package sa.talrolor.base.listeners;

public interface IApiResult<T> {

    void onResult(T t, String errorMsg);
}
