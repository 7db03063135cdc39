/*
 * Full-screen viewer for one insurance card image, passed in as the "imgurl" extra with a caption
 * in "texttype", that can replace the image with a camera shot or a gallery pick and save it to
 * storage. Retake goes through selectImage, a permission check, then takePicture or
 * chooseFromGallery. onActivityResult shows the new image, updates pathProfile and sets fileImage.
 * fileImage is the only sign of a replacement: the close button and back both report isretake
 * true, with the new path and caption, only when that file exists. The temporary camera file
 * survives activity recreation through the saved instance state, so the camera result can still be
 * found.
 */
package com.meldatra.app;

import android.Manifest;
import android.app.Activity;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.meldatra.app.utils.Utils;
import com.meldatra.app.view.InternalStorageContentProvider;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.InputStream;

public class Activity_Insurance_card_image extends AppCompatActivity {

    /**
     * Request code used when asking for the storage permissions.
     */
    private static final int PERMISSION_READ_STORAGE = 4;
    private TextView txtType, txtCancel, txtReTake;
    private ImageView imgInsurance, imgShare;
    /**
     * pathProfile holds either a remote URL or a local file path; Utils.isValidUrl decides whether
     * Picasso loads it as a URL or as a File.
     */
    private String texttype = "", pathProfile = "";
    /**
     * takePicture prefixes this with the current time in milliseconds, e.g.
     * 12345temp_profile_pic_camera.png, so each capture gets its own file.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_profile_pic_camera.png";
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;
    /**
     * The value 2 serves both as the camera permission request code and as the request code of the
     * gallery pick, which onActivityResult handles under this constant.
     */
    private final int PERMISSION_CAMERA = 2;
    /**
     * Passed to setResult as the result code, not a request code, so the caller sees resultCode
     * 555 whether or not an image was replaced.
     */
    private int REQUEST_CODE_RETAKE_IMAGE = 555;
    /**
     * The camera writes into this file; it is kept in instance state because onActivityResult
     * reads its path after the camera returns.
     */
    private File mFileTempMedia;
    private Uri fileUri;
    /**
     * Set only after a capture or pick succeeds, and stays null until then.
     */
    private File fileImage;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity__insurance_card_image);

        txtType = findViewById(R.id.txtType);
        imgInsurance = findViewById(R.id.imgInsurance);
        txtCancel = findViewById(R.id.txtClose);
        txtReTake = findViewById(R.id.txtRetake);
        imgShare = findViewById(R.id.imgShare);

        if (getIntent().getExtras() != null) {

            texttype = getIntent().getStringExtra("texttype");
            pathProfile = getIntent().getStringExtra("imgurl");
            txtType.setText(texttype);
            // Chooses the same way as in onActivityResult: a non-URL string is loaded as a local
            // File.
            if (!Utils.isValidUrl(pathProfile)) {
                Picasso.with(Activity_Insurance_card_image.this).load(new File(pathProfile)).into(imgInsurance);
            } else {
                Picasso.with(Activity_Insurance_card_image.this).load(pathProfile).into(imgInsurance);
            }
        }


        txtCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // With no new file, or a file that no longer exists, only isretake=false is
                // returned, so the caller keeps its own image.
                if (fileImage != null) {
                    if (fileImage.exists()) {
                        intent.putExtra("imgurl", pathProfile);
                        intent.putExtra("isretake", true);
                        intent.putExtra("texttype", texttype);
                    } else {
                        intent.putExtra("isretake", false);
                    }
                } else {
                    intent.putExtra("isretake", false);
                }
                // The same intent shape is built in onBackPressed, so closing by button or by back
                // gives the caller the same result.
                setResult(REQUEST_CODE_RETAKE_IMAGE, intent);
                finish();
            }
        });

        txtReTake.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();

            }
        });

        imgShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Save image to storage
                if (isReadPermissionGranted()) {
                    // Saves only if the storage permissions are already held; otherwise the
                    // request is made and the user has to tap again.
                    Utils.saveImageInStorageSingle(Activity_Insurance_card_image.this, pathProfile);
                }

            }
        });


    }

    @Override
    public void onBackPressed() {
        // Mirrors the close button so a replaced image is reported back even when the user leaves
        // with back.
        Intent intent = new Intent();
        if (fileImage != null) {
            if (fileImage.exists()) {
                intent.putExtra("imgurl", pathProfile);
                intent.putExtra("isretake", true);
                intent.putExtra("texttype", texttype);
            } else {
                intent.putExtra("isretake", false);
            }
        } else {
            intent.putExtra("isretake", false);
        }
        setResult(REQUEST_CODE_RETAKE_IMAGE, intent);
        finish();
    }

    private void selectImage() {

        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");

        builder.setItems(options, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Options are matched by their label text, so renaming a label in the array means
                // changing the matching string here too.
                if (options[item].equals("Take Photo")) {
                    if (isCameraPermissionGranted()) {
                        takePicture();
                    }
                } else if (options[item].equals("Choose from Gallery")) {
                    if (isReadPermissionGranted()) {
                        chooseFromGallery();
                    }
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();


    }

    private boolean isReadPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // From Android M on, read and write storage must both be granted at runtime; after
            // requesting, it returns false, so the action does not start on this tap. Earlier
            // versions grant permissions at install and get true.
            if ((checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED
                    && (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED))) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_STORAGE);
                return false;
            }
        } else {
            return true;
        }
    }

    private void chooseFromGallery() {
        Intent choosePhotoIntent = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        choosePhotoIntent.setType("image/*");
        // Uses request code 2, which onActivityResult handles as a gallery result.
        startActivityForResult(choosePhotoIntent, PERMISSION_CAMERA);

    }

    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Needs both camera and write-storage permission; on a refusal it requests both and
            // returns false, so takePicture is not called on this tap.
            if ((checkSelfPermission("android.permission.CAMERA") == PackageManager.PERMISSION_GRANTED
                    && (checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE") == PackageManager.PERMISSION_GRANTED))) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the path of a pending camera capture survives if the activity
        // is destroyed while the camera app is open.
        outState.putSerializable("temp_file", mFileTempMedia);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mFileTempMedia = (File) savedInstanceState.getSerializable("temp_file");
    }

    private void takePicture() {
        // Before Android 7, use the SDCard for temp files when it is available. Else, internal file storage.

        String mediaState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(mediaState) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // only the file:// Uri below needs shared storage
            // The millisecond prefix means repeated captures never reuse an earlier file name.
            mFileTempMedia = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis()+TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTempMedia = new File(getFilesDir(), System.currentTimeMillis()+TEMP_PHOTO_FILE_NAME);
        }

        Intent pictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        pictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Environment.MEDIA_MOUNTED.equals(mediaState)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
                fileUri = FileProvider.getUriForFile(
                        Activity_Insurance_card_image.this,
                        "com.meldatra.provider",
                        mFileTempMedia);
            } else {
                if (Environment.MEDIA_MOUNTED.equals(mediaState)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
            }

            pictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            pictureIntent.putExtra("return-data", true);
            pictureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            startActivityForResult(pictureIntent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception ex) {
            Log.d("CAMERA", "cannot take picture", ex);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent imageReturnedIntent) {
        super.onActivityResult(requestCode, resultCode, imageReturnedIntent);
        // Canceled or failed results fall through, leaving pathProfile and fileImage as they were.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // The camera returns no path itself; the result is the file created in
                // takePicture, which is why that file is kept in saved state.
                pathProfile = mFileTempMedia.getPath();
                if (!Utils.isValidUrl(pathProfile)) {
                    Picasso.with(Activity_Insurance_card_image.this).load(new File(pathProfile)).into(imgInsurance);
                } else {
                    Picasso.with(Activity_Insurance_card_image.this).load(pathProfile).into(imgInsurance);
                }
                fileImage = new File(pathProfile);
            } else if (requestCode == PERMISSION_CAMERA) {
                Uri selectedImage = imageReturnedIntent.getData();
                ContentResolver cR = getContentResolver();

                try {

                    InputStream inputStream = cR.openInputStream(selectedImage);
                    // Decoding the stream only checks that the pick is a readable image; a null
                    // bitmap leaves the current image and path unchanged.
                    Bitmap bitmap_temp = BitmapFactory.decodeStream(inputStream, null, null);
                    inputStream.close();
                    if (bitmap_temp != null) {

                        // The media DATA column gives a file path, which is then passed with the
                        // Uri to Utils.readablePath; its result becomes the new path and
                        // fileImage.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        pathProfile = cursor.getString(columnIndex);
                        pathProfile = Utils.readablePath(this, selectedImage, pathProfile);
                        fileImage = new File(pathProfile);

                        cursor.close();
                        if (!Utils.isValidUrl(pathProfile)) {
                            Picasso.with(Activity_Insurance_card_image.this).load(new File(pathProfile)).into(imgInsurance);
                        } else {
                            Picasso.with(Activity_Insurance_card_image.this).load(pathProfile).into(imgInsurance);
                        }

                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                }

            }
        }
    }
}
