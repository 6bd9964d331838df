package listing;

/**
 * Whether a file listing includes hidden entries (names starting with a dot).
 */
public enum VisibilityMode {
    Abc_show,
    Abc_hide
}
