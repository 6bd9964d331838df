/*
 * Builds ssh, mosh and telnet URIs from host, user and port, and checks a host or user by trying
 * to build an ssh URI with it. createUri returns null for an empty host, for a URISyntaxException,
 * or for a URI whose parsed host is empty, which is what the validity checks test for.
 */
package app.util;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URLEncoder;

import logging.ExceptionLogger;

import timber.log.Timber;

public abstract class SshUriUtils {

    public static boolean isValidSshUri(URI uri) {
        return isValidSshHost(uri.getHost()) && isValidSshUser(uri.getUserInfo());
    }

    public static boolean isValidSshHost(String host) {
        URI uri = createSshUri("root", host, 22);
        return uri != null && !TextUtils.isEmpty(uri.getHost());
    }

    public static boolean isValidSshUser(String user) {
        // A user is valid when an ssh URI to localhost can be built with it.
        URI uri = createSshUri(user, "localhost", 22);
        return uri != null && !TextUtils.isEmpty(uri.getHost());
    }

    /**
     * Mosh and telnet take host before user, while createSshUri takes user first.
     */
    public static URI createMoshUri(String host, String user, Integer port) {
        return createUri("mosh", host, user, port, 22);
    }

    public static URI createSshUri(String user, String host, Integer port) {
        return createUri("ssh", host, user, port, 22);
    }

    public static URI createTelnetUri(String host, String user, Integer port) {
        return createUri("telnet", host, user, port, 23);
    }

    private static URI createUri(String protocol, String host, String user, Integer port, int defaultPort) {
        if (TextUtils.isEmpty(host)) {
            return null;
        }

        // A null or zero port means the protocol's default, 22 or 23.
        if (port == null || port == 0) {
            port = defaultPort;
        }

        try {
            if (!TextUtils.isEmpty(user)) {
                try {
                    // The user part is URL-encoded, so "a b" becomes "a+b"; an empty user is
                    // dropped from the URI.
                    user = URLEncoder.encode(user, "UTF-8");
                } catch (UnsupportedEncodingException e) {
                    // URLEncoder.encode() must be able to use UTF-8
                    ExceptionLogger.Logger.e(e);
                }
            } else {
                user = null;
            }

            URI uri = new URI(protocol, user, host, port, null, null, null);
            if (!TextUtils.isEmpty(uri.getHost())) return uri;
            Timber.d("makeUri() called with: host = [%s], port = [%d]", host, port);
            Timber.e("uri.getHost() is empty!");
        } catch (URISyntaxException ignored) {
        }

        return null;
    }
}
