package app.api;

/**
 * Receives the data of a business API answer, or its error message and code.
 */
public interface ResponseCallback<T> {
    void onSuccess(T data);

    /**
     * The status code comes as text, exactly as the API answers it.
     */
    void onError(String message, String statusCode);
}
