// Stands in for the native engine's callback of a file being read: each part in order, the last one flagged,
// then success and close.
package com.valmenex.termius.libtermius.sftp;

public interface IReadFileCallback {

    void onFilePart(FilePart filePart);

    void onSuccess();

    /**
     * errorCode: an SFTP status code (SftpOptions.getErrorByCode names it).
     */
    void onError(int errorCode);

    void onClose();
}
