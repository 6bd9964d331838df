package contracts;

/**
 * A screen shown in the drawer's content frame; the activity reads its title from here.
 */
public interface ProxyEditorContract {

    /**
     * The string resource of the screen's title.
     */
    int getTitleResId();
}
