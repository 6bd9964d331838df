// Stands in for the native engine's SFTP options; what the app reads of it is the text of an SFTP status code.
package com.valmenex.termius.libtermius.wrappers.options;

public class SftpOptions {

    public static final Companion Companion = new Companion();

    public static final int SSH_FX_OK = 0;
    public static final int SSH_FX_EOF = 1;
    public static final int SSH_FX_NO_SUCH_FILE = 2;
    public static final int SSH_FX_PERMISSION_DENIED = 3;
    public static final int SSH_FX_FAILURE = 4;
    public static final int SSH_FX_BAD_MESSAGE = 5;
    public static final int SSH_FX_NO_CONNECTION = 6;
    public static final int SSH_FX_CONNECTION_LOST = 7;
    public static final int SSH_FX_OP_UNSUPPORTED = 8;
    public static final int SSH_FX_FILE_ALREADY_EXISTS = 11;

    public static final class Companion {

        private Companion() {
        }

        /**
         * The text of an SFTP status code (draft-ietf-secsh-filexfer); "Unknown error" for a code it lacks.
         */
        public String getErrorByCode(int code) {
            switch (code) {
                case SSH_FX_OK:
                    return "Success";
                case SSH_FX_EOF:
                    return "End of file";
                case SSH_FX_NO_SUCH_FILE:
                    return "No such file or directory";
                case SSH_FX_PERMISSION_DENIED:
                    return "Permission denied";
                case SSH_FX_FAILURE:
                    return "Failure";
                case SSH_FX_BAD_MESSAGE:
                    return "Bad message";
                case SSH_FX_NO_CONNECTION:
                    return "No connection";
                case SSH_FX_CONNECTION_LOST:
                    return "Connection lost";
                case SSH_FX_OP_UNSUPPORTED:
                    return "Operation unsupported";
                case SSH_FX_FILE_ALREADY_EXISTS:
                    return "File already exists";
                default:
                    return "Unknown error";
            }
        }
    }
}
