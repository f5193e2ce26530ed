/*
 * Holds the indeterminate spinner shown for the null cell GridAdapter appends while more items
 * load.
 */
package co.evrato.fancompanion.ui.navigation.latest.grid;

import android.view.View;
import android.widget.ProgressBar;

import co.evrato.fancompanion.R;
import co.evrato.fancompanion.model.GridCell;

public class ProgressViewHolder extends GridViewHolder {

    private ProgressBar progressBar;

    public ProgressViewHolder(View itemView) {
        super(itemView);
        progressBar = itemView.findViewById(R.id.bottom_progress);
    }

    @Override
    public void bind(GridCell cell, int position, GridAdapter adapter) {
        // The cell is not read, since for progress rows it is null.
        progressBar.setIndeterminate(true);
    }

}
