package co.evrato.fancompanion.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * List that keeps one entry per equal value: adding a value already present moves it instead of
 * duplicating it.
 */
public class GridCellsList<GridCell> extends ArrayList<GridCell> {

    @Override
    public boolean add(GridCell object) {
        if (contains(object)) {
            remove(object);
        }

        return super.add(object);
    }

    @Override
    public boolean addAll(Collection<? extends GridCell> collection) {
        for (GridCell gridCell : collection) {
            add(gridCell);
        }
        return true;
    }

    @Override
    public boolean addAll(int index, Collection<? extends GridCell> collection) {
        // Reverses a copy, so inserting each item at the same index leaves them in their original
        // order and the caller's collection stays as it was.
        List<GridCell> items = new ArrayList<>(collection);
        Collections.reverse(items);
        for (GridCell gridCell : items) {
            add(index, gridCell);
        }
        return true;
    }

    @Override
    public void add(int index, GridCell object) {
        int existingIndex = indexOf(object);
        if (existingIndex >= 0) {
            remove(existingIndex);
            // The entries after the removed one moved down by one.
            if (existingIndex < index) {
                index--;
            }
        }
        super.add(index, object);
    }
}
