package co.evrato.showstores;

/**
 * Has a single callback; no notification for going offline is defined here.
 */
public interface IShopListener {

    /**
     * Called when the network connection comes back online.
     */
    void onNetworkReconnect();
}
