package multikey;

import keys.MultiKeyItem;

/**
 * Opens a multi-key that was tapped in the keychain list.
 */
public interface ItemActionListener {

    void onMultiKeyClicked(MultiKeyItem item);
}
