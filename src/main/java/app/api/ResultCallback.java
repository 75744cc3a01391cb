package app.api;

/**
 * Receives either a result or an error message from an asynchronous lookup.
 */
public interface ResultCallback<T> {
    void onSuccess(T result);

    /**
     * Only a message is passed; no code or exception reaches the caller.
     */
    void onError(String message);
}
