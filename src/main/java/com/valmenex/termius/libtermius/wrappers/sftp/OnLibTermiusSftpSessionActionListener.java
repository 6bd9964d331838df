/*
 * Callbacks through which a file-system session reports its results. Transfers, size requests and
 * file lists carry an isLast flag marking the final answer of a batch. Remove, make folder,
 * rename, change mode, path and listing requests each have a method of their own.
 * onTransferredUriReady hands on the URI of a transferred file.
 */
package com.valmenex.termius.libtermius.wrappers.sftp;

import android.net.Uri;
import android.view.View;

import java.util.List;

/**
 * Results of the requests made on a file-system session. An empty error message means the
 * request succeeded.
 */
public interface OnLibTermiusSftpSessionActionListener {

    void onError(int errorCode);

    void onFileTransferred(int result, boolean isLast);

    void onRequestSizeExecuted(int callBackNum, boolean isLast, String destPath, long fileSize);

    void onFilesListPrepared(int callBackNum, boolean isLocal, boolean isLast, String destPath, List filesInfo);

    void onRmRequestFinished(String errorMessage, String folderName);

    void onRmDirRequestFinished(String errorMessage, String directory, View.OnClickListener dialogListener);

    void onMkDirRequestFinished(String errorMessage);

    void onRenameRequestFinished(String errorMessage);

    void onChangeModeRequestFinished(String errorMessage);

    void onGetHomePathRequestFinished(String response);

    void onGetPathRequestFinished(String response);

    void onLsRequestFinished(List response, String error);

    void showErrorMessage(String error);

    void onTransferredUriReady(Uri fileUri);
}
