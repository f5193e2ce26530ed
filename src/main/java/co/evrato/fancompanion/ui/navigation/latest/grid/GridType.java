/*
 * View kinds for grid cells, passed to RecyclerView as their ordinals.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

public enum GridType {
    DEFAULT,
    TWITTER,
    INSTAGRAM,
    PROGRESS,
    WEBVIEW,
    INVISIBLE,
    OTHER
}
