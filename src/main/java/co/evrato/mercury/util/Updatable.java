package co.evrato.mercury.util;

/**
 * interface provided to objects that are updatable and need this callback
 *
 */
public interface Updatable{
    /**
     * used by the current object, uses the object as an observer pattern. When onUpdate is called,
     * that means the current object has changed
     */
    void onUpdate ();

}
