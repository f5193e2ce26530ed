package uk.co.evrato.enmasse.util;

/**
 * A result callback.
 */
public interface ResultCallback {
    /**
     * Called on operation failure.
     * @param error
     *        The error type.
     */
    void onFailure(String error);

    /**
     * Called on operation success.
     * @param result
     *        The result.
     */
    void onSuccess(Object result);
}
