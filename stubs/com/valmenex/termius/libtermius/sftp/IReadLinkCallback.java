// Stands in for the native engine's answer to resolving a path on the server.
package com.valmenex.termius.libtermius.sftp;

public interface IReadLinkCallback {

    void onSuccess(String path);

    void onError(int errorCode);
}
