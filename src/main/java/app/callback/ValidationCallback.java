/*
 * Callback that receives either an error text or a result string.
 */
package app.callback;

public interface ValidationCallback {
    void onError(String error);

    void onResult(String result);
}
