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
        // Reverses the caller's own list in place, so inserting each item at the same index leaves
        // them in their original order.
        Collections.reverse((List<?>) collection);
        for (GridCell gridCell : collection) {
            add(index, gridCell);
        }
        return true;
    }

    @Override
    public void add(int index, GridCell object) {
        if (contains(object)) {
            remove(object);
        }
        super.add(index, object);
    }
}
