package sorting;

/**
 * How a list is ordered. The constant's name is what the sort preferences store.
 */
public enum SortOrder {
    ByName,
    ByDate
}
