package co.evrato.fancompanion.ui.navigation.latest.grid

import android.view.View

import co.evrato.fancompanion.model.GridCell

class InvisibleViewHolder(itemView: View) : GridViewHolder(itemView) {

    /**
     * Invisible cells take no data and need no click handlers, so bind does nothing.
     */
    override fun bind(item: GridCell, position: Int, adapter: GridAdapter) {
        // we don't need any interaction for invisible tile
    }
}
