/*
 * Runs decode, rotate, cropCenter and save in that order inside onCreate and finishes at once,
 * with no screen of its own. Each step that makes a new bitmap recycles its input, so only the
 * last one is left, and onCreate recycles it after saving. A missing or unreadable file, a failed
 * decode or a failed save all end as RESULT_CANCELED.
 */
package com.meldatra.app.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Crops the picture at "image-path" to the centre aspectX:aspectY area and
 * returns the path of the cropped JPEG (a new file in getFilesDir()) in
 * "image-path". The source file is left as it is.
 */
public class CropImage extends Activity {

    private static final String TAG = "CropImage";
    private static final String IMAGE_PATH = "image-path";
    private static final String ASPECT_X = "aspectX";
    private static final String ASPECT_Y = "aspectY";
    private static final int MAX_SIZE = 1024;
    private static final int JPEG_QUALITY = 90;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        String imagePath = intent.getStringExtra(IMAGE_PATH);
        int aspectX = intent.getIntExtra(ASPECT_X, 1);
        int aspectY = intent.getIntExtra(ASPECT_Y, 1);
        // Any non-positive ratio falls back to 1:1, which also keeps cropCenter from dividing by
        // zero.
        if (aspectX <= 0 || aspectY <= 0) {
            aspectX = 1;
            aspectY = 1;
        }

        String croppedPath = null;
        if (!TextUtils.isEmpty(imagePath) && new File(imagePath).isFile()) {
            Bitmap bitmap = decode(imagePath);
            if (bitmap != null) {
                Bitmap cropped = cropCenter(rotate(bitmap, imagePath), aspectX, aspectY);
                croppedPath = save(cropped);
                cropped.recycle();
            }
        }

        if (croppedPath != null) {
            Intent result = new Intent();
            result.putExtra(IMAGE_PATH, croppedPath);
            setResult(RESULT_OK, result);
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    private Bitmap decode(String path) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, bounds);

        BitmapFactory.Options options = new BitmapFactory.Options();
        int sampleSize = 1;
        // Doubles the sample size while half the current size is still 1024 or more on either
        // side. For 4000x3000, 2000 >= 1024 gives 2, then 1000 and 750 stop it, so about 2000x1500
        // is decoded. Unreadable bounds are negative, the loop does not run and the decode returns
        // null.
        while (bounds.outWidth / (sampleSize * 2) >= MAX_SIZE || bounds.outHeight / (sampleSize * 2) >= MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inSampleSize = sampleSize;
        return BitmapFactory.decodeFile(path, options);
    }

    private Bitmap rotate(Bitmap bitmap, String path) {
        int degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(path);
            // A missing tag counts as normal; only the 90, 180 and 270 rotations are applied, and
            // any other value, mirrored ones included, leaves the bitmap as decoded.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                degrees = 90;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                degrees = 180;
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                degrees = 270;
            }
        } catch (IOException | RuntimeException e) {
            // An unreadable EXIF block is not an error: the picture is used unrotated.
            Log.d(TAG, "no orientation for " + path);
        }
        if (degrees == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        // createBitmap may return the input itself, which must not be recycled.
        if (rotated != bitmap) {
            bitmap.recycle();
        }
        return rotated;
    }

    private Bitmap cropCenter(Bitmap bitmap, int aspectX, int aspectY) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int cropWidth = width;
        // Full width first, with the matching height; long arithmetic keeps width * aspectY from
        // overflowing int. For 2000x1500 at 16:9 this gives 2000x1125; at 1:1 the height 2000 is
        // too tall, so it becomes 1500x1500.
        int cropHeight = (int) ((long) width * aspectY / aspectX);
        if (cropHeight > height) {
            cropHeight = height;
            cropWidth = (int) ((long) height * aspectX / aspectY);
        }
        // Extreme ratios can round a side to 0, for example 2000 wide at 10000:1 gives height 0;
        // at least one pixel is kept so createBitmap gets a valid size.
        cropWidth = Math.max(1, cropWidth);
        cropHeight = Math.max(1, cropHeight);
        if (cropWidth == width && cropHeight == height) {
            return bitmap;
        }
        // Centred: 1500x1500 taken from 2000x1500 starts at x 250, y 0.
        Bitmap cropped = Bitmap.createBitmap(bitmap, (width - cropWidth) / 2, (height - cropHeight) / 2,
                cropWidth, cropHeight);
        if (cropped != bitmap) {
            bitmap.recycle();
        }
        return cropped;
    }

    private String save(Bitmap bitmap) {
        File file = null;
        OutputStream out = null;
        try {
            // a new file for every crop: callers keep several crops in one list
            file = File.createTempFile("crop_", ".jpg", getFilesDir());
            out = new FileOutputStream(file);
            // A failed compression goes through the same catch as an I/O error, so the partly
            // written file is deleted and null is returned.
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out)) {
                throw new IOException("JPEG compression failed");
            }
            return file.getAbsolutePath();
        } catch (IOException e) {
            Log.e(TAG, "cannot save the cropped image", e);
            if (file != null) {
                file.delete();
            }
            return null;
        } finally {
            // The stream is closed on every path, including after the successful return; a failure
            // to close is ignored.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
