package app.identity.editor;

import analytics.AnalyticsScreen;
import app.hosts.DragCallbacks;

/**
 * What the keychain list reports to its screen: taps and long presses on rows, and which kind of
 * entry the user acted on.
 */
public interface KeychainCallbacks extends DragCallbacks {

    void onSelectionAction(AnalyticsScreen.SelectionSource source, AnalyticsScreen.KeyType keyType);
}
