// Stands in for the native engine's handle of one file being read or written part by part.
package com.valmenex.termius.libtermius.sftp;

public interface IFileStreamController {

    /**
     * Starts the stream, or goes on after suspend.
     */
    void start();

    /**
     * Stops after the part under way until start is called again.
     */
    void suspend();

    /**
     * Ends the stream before its end; its callback is not told.
     */
    void close();

    /**
     * Lets go of what the stream holds.
     */
    void dispose();
}
