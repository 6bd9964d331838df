// Stands in for the native engine's answer to a stat request.
package com.valmenex.termius.libtermius.sftp;

public interface IStatCallback {

    void onSuccess(FileAttributes attributes);

    void onError(int errorCode);
}
