package cache;

import java.io.File;

import com.server.auditor.ssh.client.app.TermiusApplication;

/**
 * Deletes the files left in the app's cache folder, such as key files copied there for import.
 */
public final class TempFilesCleaner {

    private TempFilesCleaner() {
    }

    public static void clean() {
        File cacheDir = TermiusApplication.getAppContext().getCacheDir();
        File[] files = cacheDir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            delete(file);
        }
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }
}
