/*
 * Builds one fixed local URI when the class loads and hands it out; if building fails, the field
 * stays null.
 */
package app.util;

import java.net.URI;
import java.net.URISyntaxException;

public abstract class LocalUriHolder {

    private static URI localUri;

    static {
        try {
            localUri = new URI("local://user@local");
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
    }

    public static URI getLocalUri() {
        return localUri;
    }
}
