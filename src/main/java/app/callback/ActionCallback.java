/*
 * Listener for an action's failure, completion, interim messages and cancellation.
 */
package app.callback;

public interface ActionCallback {
    void onFailure(String errorMsg);

    void onComplete();

    void onMessage(String message);

    void onCancel();
}
