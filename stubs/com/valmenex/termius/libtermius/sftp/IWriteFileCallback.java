// Stands in for the native engine's callback of a file being written: the writer asks for each part, tells when
// it is written, and after the part flagged last, success and close.
package com.valmenex.termius.libtermius.sftp;

public interface IWriteFileCallback {

    /**
     * The next part to write. An empty part that is not the last writes nothing.
     */
    FilePart onNextPart();

    void onFilePartDone();

    void onSuccess();

    void onError(int errorCode);

    void onClose();
}
