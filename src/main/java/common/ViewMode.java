package common;

/**
 * How a list lays out its items.
 */
public enum ViewMode {
    LIST_MODE,
    GRID_MODE
}
