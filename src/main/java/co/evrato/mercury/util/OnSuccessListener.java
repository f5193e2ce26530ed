package co.evrato.mercury.util;

/**
 * Receives a callback when an operation succeeds.
 *
 */
public interface OnSuccessListener <T> {
       /**
        * Receives the value produced by the operation that succeeded.
        */
       void onSuccess(T result);
}
