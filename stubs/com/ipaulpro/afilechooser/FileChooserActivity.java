// Stands in for the file chooser library's activity: lets the user pick a file with the system document picker,
// copies it into the app's cache and hands the copy to the subclass.
package com.ipaulpro.afilechooser;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileChooserActivity extends AppCompatActivity {

    private static final int REQUEST_CHOOSE_FILE = 6384;
    private static final long MAX_FILE_SIZE = 1024 * 1024;

    /**
     * Set by the subclass when only certificates are to be picked.
     */
    protected boolean w;

    /**
     * A file was picked; called on the main thread with the cached copy and the file's name.
     */
    protected abstract void j(File file, String name);

    /**
     * The user closed the picker without choosing a file.
     */
    protected abstract void k();

    /**
     * The picked file could not be read; called on a worker thread.
     */
    protected abstract void i(Exception exception);

    /**
     * The picked file is larger than the chooser accepts; called on a worker thread.
     */
    protected abstract void l(String path);

    /**
     * No app on the device can pick files.
     */
    protected abstract void h();

    /**
     * Opens the document picker.
     */
    protected void n() {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        try {
            startActivityForResult(intent, REQUEST_CHOOSE_FILE);
        } catch (ActivityNotFoundException e) {
            h();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != REQUEST_CHOOSE_FILE) {
            return;
        }
        Uri uri = data != null ? data.getData() : null;
        if (resultCode != RESULT_OK || uri == null) {
            k();
            return;
        }
        new Thread(() -> copyToCache(uri)).start();
    }

    private void copyToCache(Uri uri) {
        String name = uri.getLastPathSegment();
        long size = -1;
        try (Cursor cursor = getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                int nameIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                int sizeIndex = cursor.getColumnIndex(OpenableColumns.SIZE);
                if (nameIndex >= 0 && !cursor.isNull(nameIndex)) name = cursor.getString(nameIndex);
                if (sizeIndex >= 0 && !cursor.isNull(sizeIndex)) size = cursor.getLong(sizeIndex);
            }
        }
        if (size > MAX_FILE_SIZE) {
            l(uri.toString());
            return;
        }
        File copy = new File(getCacheDir(), "chosen_file");
        try (InputStream in = getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(copy)) {
            if (in == null) {
                throw new IOException("Cannot open " + uri);
            }
            byte[] buffer = new byte[8192];
            long total = 0;
            int read;
            while ((read = in.read(buffer)) != -1) {
                total += read;
                if (total > MAX_FILE_SIZE) {
                    l(uri.toString());
                    return;
                }
                out.write(buffer, 0, read);
            }
        } catch (IOException | SecurityException e) {
            i(e);
            return;
        }
        String fileName = name;
        runOnUiThread(() -> j(copy, fileName));
    }
}
