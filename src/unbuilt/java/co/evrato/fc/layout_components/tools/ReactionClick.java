package co.evrato.fc.layout_components.tools;

import android.view.View;

/**
 * Callback invoked when a reaction view is clicked.
 */
public interface ReactionClick {
    /**
     * Reaction has been clicked
     *
     * @param view The view of layout that was clicked
     * @param locked True if view is locked
     * @param reactionType Type of reaction being done
     */
    void reacted(View view, boolean locked, String reactionType);
}
