// Stand-in for the Google IMA SDK's VideoAdPlayer (ad service, not served): the player IMA would
// play ads through.
package com.google.ads.interactivemedia.v3.api.player;

/**
 * Declares none of IMA's methods, such as playAd or loadAd.
 */
public interface VideoAdPlayer {
}
