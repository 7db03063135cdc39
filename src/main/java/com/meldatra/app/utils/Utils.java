/*
 * Static helpers shared by the app's screens: connectivity and input checks, hiding the soft
 * keyboard, a full-screen swipeable image viewer, and saving an image to storage and then offering
 * to share it. The save runs its file work on a new thread and reports back on the main looper. It
 * picks a folder and names the file with imageFileName. It then either downloads a remote image
 * through download or streams a local file, and both ways end in copy writing the bytes.
 * readablePath uses imageFileName and copy again to bring a picked image into the app's files
 * folder when the given path cannot be read.
 */
package com.meldatra.app.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.appsflyer.AppsFlyerLib;
import com.meldatra.app.adapter.ImageAdapter;
import com.meldatra.app.model.DocumentImage;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Map;

public class Utils {

    /**
     * Log tag for the failures caught while saving an image.
     */
    private static final String TAG = "Utils";

    /**
     * Checks whether a network connection is up.
     *
     * @return true if the active network is connected
     */
    public static boolean isNetworkAvailable(Context context) {
        // getSystemService may answer null, hence the check below; a null active network also
        // counts as offline.
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Tells a remote image from a local file.
     *
     * @return true for an http(s) URL, false for a local path
     */
    public static boolean isValidUrl(String url) {
        // Null or empty gives false before URLUtil is asked, and the trim lets a URL with
        // surrounding spaces still count as remote.
        return !TextUtils.isEmpty(url) && URLUtil.isNetworkUrl(url.trim());
    }

    public static boolean isValidEmail(CharSequence email) {
        // The whole sequence must match the pattern, not just a part of it; null or empty fails
        // first.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    public static void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        // Without a focused view, a new View that is attached to nothing stands in, so the call
        // below still has a view to take a window token from.
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = new View(activity);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Shows the documents full screen, one page per image, starting at position.
     */
    public static void showFullViewImageDialog(Context context, ArrayList<DocumentImage> docs, int position) {
        // With nothing to show, no dialog is built at all.
        if (docs == null || docs.isEmpty()) {
            return;
        }
        // An out-of-range start falls back to the first page, so both the adapter and
        // scrollToPosition get a valid index: position 5 with 3 docs opens page 0.
        if (position < 0 || position >= docs.size()) {
            position = 0;
        }
        final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);

        RecyclerView recyclerView = new RecyclerView(context);
        recyclerView.setBackgroundColor(Color.BLACK);
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false));
        // The snap helper stops each horizontal fling on exactly one image, which gives
        // page-by-page swiping.
        new PagerSnapHelper().attachToRecyclerView(recyclerView);
        recyclerView.setAdapter(new ImageAdapter(context, docs, position));
        recyclerView.scrollToPosition(position);

        dialog.setContentView(recyclerView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // getWindow can answer null, so the black background and the full-screen size are set only
        // when a window exists.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
            dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        dialog.setCancelable(true);
        dialog.show();
    }

    /**
     * Copies a local image, or downloads a remote one, into General.tempImagePath
     * on a background thread, then tells the user where it went and offers to share it.
     */
    public static void saveImageInStorageSingle(final Context context, final String pathOrUrl) {
        // The application context serves the background thread and the Toasts, while the caller's
        // context is still used for FileProvider and for starting the chooser.
        final Context appContext = context.getApplicationContext();
        // Toasts and startActivity belong on the UI thread, so the result is posted to a Handler
        // on the main looper.
        final Handler handler = new Handler(Looper.getMainLooper());
        if (TextUtils.isEmpty(pathOrUrl)) {
            Toast.makeText(context, "No image to save", Toast.LENGTH_SHORT).show();
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // saved stays null unless every step succeeds. target is declared outside the try
                // so that a partly written file can be deleted on failure.
                File saved = null;
                File target = null;
                try {
                    File dir = new File(General.tempImagePath);
                    // If the preferred folder is missing and cannot be made, the app's external
                    // Pictures folder is used instead; that call can itself answer null, which the
                    // next check turns into an IOException.
                    if (!dir.exists() && !dir.mkdirs()) {
                        dir = appContext.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                    }
                    if (dir == null) {
                        throw new IOException("No storage available");
                    }
                    target = new File(dir, imageFileName(pathOrUrl));
                    // An http(s) address is downloaded; anything else is read as a local file
                    // path.
                    if (isValidUrl(pathOrUrl)) {
                        download(pathOrUrl, target);
                    } else {
                        copy(new FileInputStream(new File(pathOrUrl)), target);
                    }
                    saved = target;
                    // The media scanner is told about the new file so that gallery apps can list
                    // it.
                    MediaScannerConnection.scanFile(appContext, new String[]{target.getAbsolutePath()}, null, null);
                } catch (IOException | RuntimeException e) {
                    Log.e(TAG, "saveImageInStorageSingle", e);
                    if (target != null && target.exists()) {
                        target.delete();
                    }
                }
                // Copied into a final local so the anonymous Runnable can capture it.
                final File result = saved;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            Toast.makeText(appContext, "Image saved to " + result.getAbsolutePath(),
                                    Toast.LENGTH_LONG).show();
                            // The file goes out as a FileProvider content Uri with read permission
                            // granted, so the receiving app can open it without file access of its
                            // own.
                            Intent share = new Intent(Intent.ACTION_SEND).setType("image/*")
                                    .putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(context, "com.meldatra.provider", result))
                                    .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            context.startActivity(Intent.createChooser(share, "Share image"));
                        } else {
                            Toast.makeText(appContext, "Unable to save image", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
        }).start();
    }

    /**
     * The picked image's file when the app can read it; else (the gallery's path is empty or unreadable, as on recent
     * Android versions) a copy of the image in the app's own files, or the path as it was if no copy can be made.
     */
    public static String readablePath(Context context, Uri image, String path) {
        // A readable, non-empty path is returned as it is, and nothing is copied.
        if (!TextUtils.isEmpty(path) && new File(path).canRead()) {
            return path;
        }
        // A null path becomes "", which imageFileName turns into a name ending in .jpg.
        File picked = new File(context.getFilesDir(), imageFileName(path == null ? "" : path));
        try {
            // The content Uri is read through the resolver, which still works when the file path
            // itself cannot be read.
            copy(context.getContentResolver().openInputStream(image), picked);
            return picked.getPath();
        } catch (IOException e) {
            // When the copy fails, the caller gets the original path back, which may still be
            // unreadable.
            return path;
        }
    }

    /**
     * Builds a new name from the current time and keeps only a known image extension:
     * "a/Photo.PNG" gives IMG_<millis>.png, while "scan.pdf" or a name without a dot gives
     * IMG_<millis>.jpg. Two calls within the same millisecond give the same name.
     */
    private static String imageFileName(String pathOrUrl) {
        String name = Uri.parse(pathOrUrl).getLastPathSegment();
        String extension = ".jpg";
        // Requiring lastIndexOf > 0 skips names with no dot and names that are only an extension,
        // such as ".png".
        if (!TextUtils.isEmpty(name) && name.lastIndexOf('.') > 0) {
            String ext = name.substring(name.lastIndexOf('.')).toLowerCase();
            if (ext.equals(".png") || ext.equals(".jpeg") || ext.equals(".jpg") || ext.equals(".webp")) {
                extension = ext;
            }
        }
        return "IMG_" + System.currentTimeMillis() + extension;
    }

    /**
     * Only a 200 reply is written. Any other code raises an IOException that names it, which the
     * caller logs before deleting the target.
     */
    private static void download(String url, File target) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        // Thirty seconds each for connecting and for reads, so a stalled server ends in an
        // IOException and does not hang the save thread.
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        try {
            int code = connection.getResponseCode();
            if (code != HttpURLConnection.HTTP_OK) {
                throw new IOException("HTTP " + code + " for " + url);
            }
            copy(connection.getInputStream(), target);
        } finally {
            // disconnect runs on success and on failure alike.
            connection.disconnect();
        }
    }

    /**
     * Streams in into target in 8 KB chunks and overwrites any existing file. It also closes in,
     * so callers hand the input stream over to it.
     */
    private static void copy(InputStream in, File target) throws IOException {
        OutputStream out = null;
        try {
            out = new FileOutputStream(target);
            byte[] buffer = new byte[8192];
            int read;
            // read answers -1 at the end of the stream. Only the bytes actually read are written,
            // so a short last chunk is not padded.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
        } finally {
            in.close();
            if (out != null) {
                out.close();
            }
        }
    }

    /**
     * Passes the event name and values on to AppsFlyer unchanged.
     */
    public static void trackAppsFlyerEvents(Context context, String event, Map<String, Object> values) {
        AppsFlyerLib.getInstance().trackEvent(context, event, values);
    }
}
