/*
 * Serves one file, temp_profile_pic_camera.png in the app's private files directory, for every
 * content URI on this provider. openFile ignores the URI's path, opens that file in the requested
 * mode and re-creates it if it has gone. onCreate makes the file up front, and getType guesses a
 * MIME type from the URI's ending. Insert, query, update and delete change nothing.
 */
package com.meldatra.app.view;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;

/**
 * Gives the camera a place to write its picture in the app's private files
 * when there is no external storage (companion of the crop image screen).
 */
public class InternalStorageContentProvider extends ContentProvider {

    public static final Uri CONTENT_URI = Uri.parse("content://com.meldatra.app.internalstorage/");

    private static final String TAG = "InternalStorage";
    private static final String TEMP_PHOTO_FILE_NAME = "temp_profile_pic_camera.png";
    private static final HashMap<String, String> MIME_TYPES = new HashMap<>();

    static {
        MIME_TYPES.put(".jpg", "image/jpeg");
        MIME_TYPES.put(".jpeg", "image/jpeg");
        MIME_TYPES.put(".png", "image/png");
    }

    @Override
    public boolean onCreate() {
        // If createNewFile fails, or any runtime error occurs, the error is logged and onCreate
        // returns false.
        try {
            File mFile = getTempFile();
            if (!mFile.exists()) {
                mFile.createNewFile();
                getContext().getContentResolver().notifyChange(CONTENT_URI, null);
            }
            return true;
        } catch (IOException | RuntimeException e) {
            Log.e(TAG, "cannot create the temp file", e);
            return false;
        }
    }

    @Override
    public String getType(Uri uri) {
        String path = uri.toString();
        // Extensions are matched against the whole URI string. For example, a URI ending in .jpeg
        // gives image/jpeg, and one with no known ending falls back to image/png.
        for (String extension : MIME_TYPES.keySet()) {
            if (path.endsWith(extension)) {
                return MIME_TYPES.get(extension);
            }
        }
        return MIME_TYPES.get(".png");
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File f = getTempFile();
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                throw new FileNotFoundException(uri.getPath());
            }
        }
        // parseMode turns the mode string, such as "r", "w" or "rw", into open flags; an unknown
        // mode string makes it throw IllegalArgumentException.
        return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
    }

    private File getTempFile() {
        return new File(getContext().getFilesDir(), TEMP_PHOTO_FILE_NAME);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
