// Stands in for the native engine's answer to an SFTP request that returns nothing.
package com.valmenex.termius.libtermius.sftp;

public interface IGeneralCallback {

    void onSuccess();

    void onError(int errorCode);
}
