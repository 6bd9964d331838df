// Stands in for the native engine's answer to listing a directory.
package com.valmenex.termius.libtermius.sftp;

public interface IListDirCallback {

    void onSuccess(DirEntry[] entries);

    void onError(int errorCode);
}
