// Stands in for the native engine's pseudo-terminal request: the terminal type and the size in characters.
package com.valmenex.termius.libtermius;

public class PtyOptions {

    private final String term;
    private final int columns;
    private final int rows;

    public PtyOptions(String term, int columns, int rows) {
        this.term = term;
        this.columns = columns;
        this.rows = rows;
    }

    public String getTerm() {
        return term;
    }

    public int getColumns() {
        return columns;
    }

    public int getRows() {
        return rows;
    }
}
