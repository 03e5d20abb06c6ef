package com.belvevia.universalremotecontrol.data;

import java.util.ArrayList;

/**
 * One row of a remote page, its cells in the order they were added.
 */
public class Row {
    private final ArrayList<Column> columns = new ArrayList<>();

    public void addColumn(Column column) {
        columns.add(column);
    }

    public Column getColumn(int idx) {
        return columns.get(idx);
    }

    public ArrayList<Column> getColumns() {
        return columns;
    }
}
