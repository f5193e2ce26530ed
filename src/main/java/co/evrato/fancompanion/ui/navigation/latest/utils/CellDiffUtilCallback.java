/*
 * Tells RecyclerView's DiffUtil how two lists of grid cells differ. Cells count as the same item
 * when GridCell.equals holds, and as unchanged when their elements report the same updatedAt. A
 * null list counts as empty.
 */
package co.evrato.fancompanion.ui.navigation.latest.utils;

import androidx.recyclerview.widget.DiffUtil;

import co.evrato.fancompanion.model.GridCell;

import java.util.List;

import uk.co.evrato.lvis.model.elements.base.Element;

public class CellDiffUtilCallback extends DiffUtil.Callback {

    public final List<GridCell> oldList;
    public final List<GridCell> newList;

    public CellDiffUtilCallback(List<GridCell> oldList, List<GridCell> newList) {
        this.oldList = oldList;
        this.newList = newList;
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final Element oldCellElement = oldList.get(oldItemPosition).getElement();
        final Element newCellElement = newList.get(newItemPosition).getElement();
        // Contents match only when both elements report the same updatedAt value. A cell whose
        // element was updated is rebound even if its identity is unchanged.
        return oldCellElement.getUpdatedAt() == newCellElement.getUpdatedAt();
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        final GridCell oldCell = oldList.get(oldItemPosition);
        final GridCell newCell = newList.get(newItemPosition);
        // A null old cell never matches, and the new cell may be null because equals receives it.
        return oldCell != null && oldCell.equals(newCell);
    }

    @Override
    public int getNewListSize() {
        return newList != null ? newList.size() : 0;
    }

    @Override
    public int getOldListSize() {
        return oldList != null ? oldList.size() : 0;
    }
}
