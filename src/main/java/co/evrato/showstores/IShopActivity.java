package co.evrato.showstores;

import androidx.annotation.Nullable;

/**
 * Passing null is allowed and removes the listener.
 */
public interface IShopActivity {
    /**
     * Set shop listener.
     *
     * @param shopListener listener
     */
    void setShopListener(@Nullable IShopListener shopListener);
}
