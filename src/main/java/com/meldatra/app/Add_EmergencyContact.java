/*
 * Runs a form screen for one emergency contact, used both to add a new contact and to view, edit
 * or delete an existing one handed in through the intent. onCreate calls initUI to read the intent
 * flags and bind views, then btnlstner to wire the handlers, then either fills the form from the
 * serialized EmergencyData extra or unlocks every field for a fresh entry. A picture goes through
 * a permission check, then the camera or the gallery, then the CropImage activity, and the cropped
 * file path becomes cmpImage, which the save task uploads with the text fields. Loading, saving
 * and deleting each run as an AsyncTask on the serial executor: it shows a progress dialog, calls
 * a Soap method off the UI thread, then updates the form, shows a message or finishes the
 * activity. Which Soap add method runs, and which card and user ids it gets, depends on whether
 * the screen came from a notification and on the session's card data.
 */
package com.meldatra.app;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.EmergencyData;
import com.meldatra.app.model.ProfileModel;
import com.meldatra.app.utils.CircleTransform;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;
import com.meldatra.app.utils.Utils;
import com.meldatra.app.view.InternalStorageContentProvider;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Holds the form's view references and the state shared between the UI handlers, the picture flow
 * and the three background tasks.
 */
public class Add_EmergencyContact extends BaseActivity {
    EditText txt_fname,txt_lastname,txt_address,txt_phone,txt_email,txt_relation,txt_mobile;
    TextView btndel,txteditmain,txtsave,txtEdit,txt_editimg;
    /**
     * Stays empty for a new contact unless initUI finds an intent bundle, in which case it takes
     * the bundle's "emergencyContactId" value, which Bundle.getString makes null when the key is
     * absent. The save task treats an empty or null id as a new contact.
     */
    String emergencyContactId = "";
    /**
     * Set only by getValues, but the save task replaces its own copy with the session user id
     * before calling the server.
     */
    String userId;
    /**
     * isFromEmergencyContatct is set by initUI before onCreate reads it, and isFromNotification
     * must be read before getValues, which branches on it.
     */
    boolean isFromEmergencyContatct = false, isFromNotification;
    ImageView img_profile_edit, img_addmmo , img_close;
    private String pathProfile;
    LinearLayout add_anothermo,  ll_addmobile;
    /**
     * Gets the current time in milliseconds as a prefix, so each capture writes a new file, e.g.
     * 12345 gives "12345temp_profile_pic_camera.png".
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_profile_pic_camera.png";
    /**
     * Camera output file, created by takePicture and read back in onActivityResult. It is kept in
     * the instance state because this activity can be recreated while the camera app is in front.
     */
    private File mFileTempMedia;
    /**
     * Cropped picture sent by the save task. It stays null until a crop returns a path, so a
     * contact is uploaded with a picture only after a crop finishes.
     */
    private File cmpImage;
    /**
     * Used both as a permission request code and as the gallery's activity request code.
     * Permission results and activity results come back through different callbacks, so the shared
     * value 2 does not collide.
     */
    private static final int PERMISSION_CAMERA = 2;
    public static final int PERMISSION_WRITE_STORAGE = 3;
    private static final int PERMISSION_READ_STORAGE = 4;
    private static final int REQUEST_CAMERA_FOR_RESULT = 100;
    private static final int REQUEST_GALLERY_FOR_RESULT = 101;
    private static final int REQUEST_CODE_CROP_IMAGE = 102;
    private Uri fileUri;
    View viewaddanothermo;
    /**
     * Request code for the camera intent, matched in onActivityResult to start cropping.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;
    private String userChoosenTask;
    private boolean result;
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * Replaced in getValues by the "emergencydata" extra when an existing contact is opened.
     */
    private EmergencyData emergencyData = new EmergencyData();
    /**
     * Filled from notification extras in getValues. The save task uses is_typepush, createduserId
     * and pushcardId in place of the session's card data.
     */
    String read_and_write = "", createduserId = "", pushTypeId = "", pushUserId = "", pushcardId = "", is_typepush = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initUI must run before the isFromEmergencyContatct check below, because initUI is where
        // that flag is read from the intent.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__emergency_contact);
        initUI();
        btnlstner();

        // Read here, before getValues, because getValues only reads the notification extras when
        // this flag is set.
        isFromNotification = getIntent().getBooleanExtra("from_notification", false);

        // An existing contact shows the delete button and fills the form. Its inputs are unlocked
        // only when the txtEdit handler runs.
        if (isFromEmergencyContatct) {
            btndel.setVisibility(View.VISIBLE);
            getValues();
        }else {
            Picasso.with(this)
                    .load(R.drawable.user_male)
                    .transform(new CircleTransform())
                    .into(img_profile_edit);

            img_addmmo.setEnabled(true);
            txt_mobile.setEnabled(true);
            txt_fname.setEnabled(true);
            txt_lastname.setEnabled(true);
            txt_address.setEnabled(true);
            txt_phone.setEnabled(true);
            txt_email.setEnabled(true);
            txt_relation.setEnabled(true);
            btndel.setEnabled(true);

            txtsave.setVisibility(View.VISIBLE);
            txtEdit.setVisibility(View.GONE);
            txt_editimg.setVisibility(View.VISIBLE);
        }
        // On a shared card with read_only equal to 1, txtEdit is hidden, so an existing contact
        // can't be switched into edit mode. In the new-contact branch it is already hidden.
        if (mSessionManager.isSharedCard()) {

            if(mSessionManager.getCardData().read_only == 1){
                txtEdit.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Fetches the contact by emergencyContactId through EditEmergencyContact, which writes the
     * result into the form in onPostExecute.
     */
    private void apicall(){
        new EditEmergencyContact(emergencyContactId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * getExtras() is dereferenced without a check. onCreate calls this only when initUI found a
     * bundle, because only then can isFromEmergencyContatct be true.
     */
    public void getValues() {
        userId = mSessionManager.getUserId();
        emergencyData = (EmergencyData) getIntent().getExtras().getSerializable("emergencydata");

        if (emergencyData != null) {
            setDataUi(emergencyData);
        }

        // Notification extras replace the session card data for the save call. createduserId must
        // be present, since equals is called on it.
        if (isFromNotification) {
            pushcardId = getIntent().getStringExtra("pushcardId");
            pushTypeId = getIntent().getStringExtra("pushTypeId");
            is_typepush = getIntent().getStringExtra("is_type");
            createduserId = getIntent().getStringExtra("createduserId");
            read_and_write = getIntent().getStringExtra("read_and_write");

            // When the current user created the contact, the creator id becomes "0", the same
            // value the non-shared card path sends.
            if (createduserId.equals(mSessionManager.getUserId())) {
                createduserId = "0";
            }
        }
    }
    /**
     * Copies only non-empty fields, so blanks keep whatever the layout shows. Disabling img_close
     * keeps the second mobile from being cleared until the txtEdit handler enables it again.
     */
    private void setDataUi(EmergencyData emergencyData) {
        img_close.setEnabled(false);

        if (!TextUtils.isEmpty(emergencyData.firstName)) {
            txt_fname.setText(emergencyData.firstName);
        }
        if (!TextUtils.isEmpty(emergencyData.lastName)) {
            txt_lastname.setText(emergencyData.lastName);
        }
        if (!TextUtils.isEmpty(emergencyData.address)) {
            txt_address.setText(emergencyData.address);
        }
        if (!TextUtils.isEmpty(emergencyData.phone)) {
            txt_phone.setText(emergencyData.phone);
        }
        // A stored mobile opens the second-mobile row and hides its add control, which is the same
        // visibility switch the img_addmmo handler makes.
        if (!TextUtils.isEmpty(emergencyData.mobile)) {
            txt_mobile.setText(emergencyData.mobile);
            ll_addmobile.setVisibility(View.GONE);
            add_anothermo.setVisibility(View.VISIBLE);
            viewaddanothermo.setVisibility(View.VISIBLE);
        }
        if (!TextUtils.isEmpty(emergencyData.email)) {
            txt_email.setText(emergencyData.email);
        }
        if (!TextUtils.isEmpty(emergencyData.relation)) {
            txt_relation.setText(emergencyData.relation);
        }
        // Loads the remote image URL through CircleTransform, or the bundled default drawable when
        // there is no image.
        if (!TextUtils.isEmpty(emergencyData.image)) {
            Picasso.with(this)
                    .load(emergencyData.image)
                    .transform(new CircleTransform())
                    .into(img_profile_edit);
        }else {
            Picasso.with(this)
                    .load(R.drawable.user_male)
                    .transform(new CircleTransform())
                    .into(img_profile_edit);
        }

    }

    /**
     * Attaches the click handlers. They share state only through the activity's fields and views.
     */
    private void btnlstner() {

        txt_editimg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        // Switches an existing contact into edit mode. It enables the same inputs as the
        // new-contact branch in onCreate, plus img_close.
        txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                img_close.setEnabled(true);
                txt_mobile.setEnabled(true);
                txt_fname.setEnabled(true);
                txt_lastname.setEnabled(true);
                txt_address.setEnabled(true);
                txt_phone.setEnabled(true);
                txt_email.setEnabled(true);
                img_addmmo.setEnabled(true);
                txt_relation.setEnabled(true);
                btndel.setEnabled(true);

                txtsave.setVisibility(View.VISIBLE);
                txtEdit.setVisibility(View.GONE);
                txt_editimg.setVisibility(View.VISIBLE);
            }
        });

        txtsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Values are read before validation. Only the email is trimmed, so the other
                // fields are sent as typed, while isValidInput trims some of them only to check
                // them.
                String fname=txt_fname.getText().toString();
                String lname=txt_lastname.getText().toString();
                String address=txt_address.getText().toString();
                String phone=txt_phone.getText().toString();
                String email=txt_email.getText().toString().trim();
                String relation=txt_relation.getText().toString();
                String mobile=txt_mobile.getText().toString();

                if (isValidInput()){
                    // Passes the current emergencyContactId, which is empty for a new contact. The
                    // server call chosen inside the task does not depend on it.
                    new AddEmergencyContactApi(emergencyContactId,userId,fname,lname,address,phone,email,relation,mobile).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            }
        });

        // Asks for confirmation before deleting. The task runs only after the positive button is
        // pressed.
        btndel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final AlertDialog.Builder deleteDialog = new AlertDialog.Builder(Add_EmergencyContact.this);
                deleteDialog.setTitle("Key of Life");
                deleteDialog.setMessage(R.string.confrmdelet);
                deleteDialog.setPositiveButton("Delete",new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        // A null id, which initUI stores when the bundle lacks the key, shows a
                        // toast instead of calling the server.
                        if (emergencyContactId!=null){
                            new  DeleteEmergencyContact(emergencyContactId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        }else {
                            Toast.makeText(Add_EmergencyContact.this,"No Record Found",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                deleteDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });

                deleteDialog.show();
            }
        });

        // Opens the second-mobile row. Its text is kept in txt_mobile.
        img_addmmo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                add_anothermo.setVisibility(View.VISIBLE);
                viewaddanothermo.setVisibility(View.VISIBLE);
                ll_addmobile.setVisibility(View.GONE);
            }
        });

        // Clearing the text before hiding the row means the optional mobile is sent as "" and
        // passes validation, which checks the mobile's length only when it is non-empty.
        img_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_mobile.setText("");
                add_anothermo.setVisibility(View.GONE);
                viewaddanothermo.setVisibility(View.GONE);
                ll_addmobile.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Runs the checks in a fixed order. The first one that fails shows a single alert and returns
     * false, so the user sees one message at a time and the save task doesn't start.
     */
    private boolean isValidInput() {
        if (TextUtils.isEmpty(txt_fname.getText().toString().trim())) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Key of Life");
            alert.setMessage(getString(R.string.emFirsname));
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
            return false;
        } else if (TextUtils.isEmpty(txt_lastname.getText().toString())) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Key of Life");
            alert.setMessage(getString(R.string.emlasname));
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
            return false;
        } else if (TextUtils.isEmpty(txt_address.getText().toString().trim())) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Key of Life");
            alert.setMessage(getString(R.string.emaddress));
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
            return false;
        } else if (TextUtils.isEmpty(txt_phone.getText().toString().trim())) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Key of Life");
            alert.setMessage(getString(R.string.emphone));
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
            return false;
        }else if (txt_phone.getText().toString().trim().length() != 10) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Key of Life");
            alert.setMessage(getString(R.string.emphonevalidation));
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
            return false;
        } else if (!TextUtils.isEmpty(txt_mobile.getText().toString()) && (txt_mobile.getText().toString().trim().length() != 10)) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Key of Life");
            alert.setMessage(getString(R.string.mobilevalidation));
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
            return false;
        } else if (TextUtils.isEmpty(txt_email.getText().toString())) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Key of Life");
            alert.setMessage(getString(R.string.ememail));
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
            return false;
        }else if (!Patterns.EMAIL_ADDRESS.matcher(txt_email.getText().toString().trim()).matches()) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Key of Life");
            alert.setMessage(getString(R.string.val_valid_email));
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
            return false;
        }else if (TextUtils.isEmpty(txt_relation.getText().toString().trim())) {
            final AlertDialog.Builder alert = new AlertDialog.Builder(this);
            alert.setTitle("Key of Life");
            alert.setMessage(getString(R.string.relation));
            alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();
            return false;
        }
        return true;
    }

    /**
     * Picks the action by comparing the chosen label text. When a permission is missing, the
     * request is issued and the action resumes in onRequestPermissionsResult.
     */
    private void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery","Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    if (isCameraPermissionGranted()) {// for Marshmallow permission
                        takePicture();
                    }
                } else if (options[item].equals("Choose from Gallery")) {
                    if (isReadPermissionGranted())  {
                        chooseFromGallery();
                    }
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * The picked image returns to the PERMISSION_CAMERA branch of onActivityResult.
     */
    private void chooseFromGallery() {

        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, PERMISSION_CAMERA);
    }
    /**
     * Needs both read and write storage access. Below API 23 permissions are granted at install,
     * so it returns true. A request sent here comes back with code 4, which opens the gallery.
     */
    private boolean isReadPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        android.Manifest.permission.READ_EXTERNAL_STORAGE,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_STORAGE);
                return false;
            }
        } else {
            return true;
        }
    }
    /**
     * Needs the camera and write storage permissions. A request sent here comes back with code 2,
     * which starts the camera.
     */
    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)==PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{
                        android.Manifest.permission.CAMERA,
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
                return false;
            }
        } else {
            return true;
        }
    }
    /**
     * Only grantResults[0] is checked, which is the result for the first permission in the
     * requested array. An empty result, such as a cancelled request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();

                }
                break;
            case PERMISSION_READ_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    chooseFromGallery();
                }
                break;
        }

    }
    /**
     * Keeps the camera target file across recreation so onActivityResult can still read its path.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("temp_file", mFileTempMedia);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mFileTempMedia = (File) savedInstanceState.getSerializable("temp_file");
    }

    /**
     * Picks a fresh target file, builds a Uri the camera app can write to, and starts the capture
     * for REQUEST_CODE_TAKE_PICTURE.
     */
    private void takePicture() {

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // only the file:// Uri below needs shared storage
            mFileTempMedia = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTempMedia = new File(getFilesDir(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        }

        Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Lets the receiving camera app read through the content Uri passed in EXTRA_OUTPUT.
        takePictureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
                fileUri = FileProvider.getUriForFile(this, "com.meldatra.provider", mFileTempMedia);
            } else {
                // Below API 24: a file Uri to shared storage when it is mounted, otherwise the
                // internal provider's content Uri.
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
            }
            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            takePictureIntent.putExtra("return-data", true);
            takePictureIntent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            // The photo is later read from mFileTempMedia, not from the intent returned with the
            // result.
            startActivityForResult(takePictureIntent, REQUEST_CODE_TAKE_PICTURE);

        } catch (Exception e) {
            // Failing to build the Uri or start the camera is only logged. The user sees no
            // message and mFileTempMedia keeps the new path.
            Log.d("CAMERA", "cannot take picture", e);
        }

    }
    /**
     * Hands pathProfile to CropImage under "image-path" with a 3:3 aspect ratio. The cropped path
     * comes back under the same key.
     */
    private void startCropImage() {

        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", pathProfile);
        intent.putExtra("scale", false);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }
    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is closed here, so the
     * caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }
    /**
     * Writes the bitmap as a quality-100 JPEG to the same file name in the app's files directory,
     * so each call overwrites the last. Failures are logged only.
     */
    private void bitmaptoFileImage(Bitmap srcBm) {
        File mypath = new File(getFilesDir(), "meldatra.jpg");
        try {
            OutputStream outputStream = new FileOutputStream(mypath);
            srcBm.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            Log.e(this.getClass().getSimpleName(), "Error writing bitmap", e);
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK is handled, so a cancelled camera, gallery or crop leaves every field as
        // it was.
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {

            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // Relies on mFileTempMedia surviving recreation, which the instance-state save and
                // restore provide.
                pathProfile = mFileTempMedia.getPath();
                startCropImage();

            } else if (requestCode == PERMISSION_CAMERA) {
                // gallery pick uses the same request code as the camera permission
                Uri uri = data.getData();
                // Decodes the picked stream first and goes on only if it yields a bitmap, so a Uri
                // that isn't an image never reaches the cursor query.
                try (InputStream stream = getContentResolver().openInputStream(uri)) {
                    Bitmap bitmap = BitmapFactory.decodeStream(stream, null, null);
                    if (bitmap != null) {
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor c = getContentResolver().query(uri, filePath, null, null, null);
                        c.moveToFirst();
                        // Reads the DATA column as a file path, then Utils.readablePath turns it
                        // into the path handed to the cropper, given the Uri and that column
                        // value.
                        pathProfile = c.getString(c.getColumnIndex(filePath[0]));
                        pathProfile = Utils.readablePath(this, uri, pathProfile);
                        startCropImage();
                        c.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
                // A crop without a path returns early, which leaves cmpImage and the shown image
                // as they were.
                pathProfile = data.getStringExtra("image-path");
                if (pathProfile == null) {
                    return;
                }
                Picasso.with(this)
                        .load(new File(pathProfile))
                        .transform(new CircleTransform())
                        .into(img_profile_edit);
                // The only place cmpImage is assigned, so the save task uploads the last cropped
                // file.
                cmpImage = new File(pathProfile);
            }

        }

    }
    /**
     * Loads one contact from the server by id. The dialog is built in the constructor, so the task
     * must be created on the UI thread, and it is shown in onPreExecute.
     */
    private class EditEmergencyContact extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private EmergencyData emergencyData;
        private String msg;
        private Dialog mProgressDialog;
        String emergencyContactId;

        public EditEmergencyContact(String emergencyContactId) {
            this.emergencyContactId = emergencyContactId;
            mProgressDialog = showDialog(Add_EmergencyContact.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs off the UI thread. On success response.o holds EmergencyData, and on a
                // server error it holds the message string.
                ParsedResponse response = Soap.apiEmergencyEditContact(mSessionManager.getUserId(), emergencyContactId, Add_EmergencyContact.this);
                error = response.error;

                if (!error) {
                    emergencyData = (EmergencyData) response.o;

                } else {

                    msg = (String) response.o;
                }
            } catch (IOException | JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            // Writes only the non-empty fields. Unlike setDataUi, this leaves the mobile row's
            // visibility and the image alone when the image is empty.
            if (!error) {

                if (!TextUtils.isEmpty(emergencyData.firstName)) {
                    txt_fname.setText(emergencyData.firstName);
                }
                if (!TextUtils.isEmpty(emergencyData.lastName)) {
                    txt_lastname.setText(emergencyData.lastName);
                }
                if (!TextUtils.isEmpty(emergencyData.address)) {
                    txt_address.setText(emergencyData.address);
                }
                if (!TextUtils.isEmpty(emergencyData.phone)) {
                    txt_phone.setText(emergencyData.phone);
                }
                if (!TextUtils.isEmpty(emergencyData.mobile)) {
                    txt_mobile.setText(emergencyData.mobile);
                }
                if (!TextUtils.isEmpty(emergencyData.email)) {
                    txt_email.setText(emergencyData.email);
                }
                if (!TextUtils.isEmpty(emergencyData.relation)) {
                    txt_relation.setText(emergencyData.relation);
                }
                if (!TextUtils.isEmpty(emergencyData.image)) {
                    Picasso.with(Add_EmergencyContact.this)
                            .load(emergencyData.image)
                            .transform(new CircleTransform())
                            .into(img_profile_edit);
                }

            } else {
                Toast.makeText(Add_EmergencyContact.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Sends the form to the server, with the cropped picture in cmpImage, and closes the screen on
     * success.
     */
    private class AddEmergencyContactApi extends AsyncTask<Void, Void, Void>{
        private boolean error;
        ArrayList<String> arr;
        String address,phone,relation,firstname,lastname,emergencyContactId,userId, email, mobile;
        private ProfileModel profileModel;
        private String msg;
        private Dialog mProgressDialog;

        public AddEmergencyContactApi(String emergencyContactId, String userId, String firstname, String lastname, String address, String phone, String email, String relationship,String mobile) {
            this.userId = userId;
            this.firstname = firstname;
            this.lastname = lastname;
            this.address = address;
            this.phone = phone;
            this.relation = relationship;
            this.emergencyContactId = emergencyContactId;
            this.email=email;
            this.arr=arr;
            this.mobile=mobile;
            mProgressDialog = showDialog(Add_EmergencyContact.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ParsedResponse response;
                // The session user id replaces the value given to the constructor.
                userId = mSessionManager.getUserId();

                // Notification path: no card id is sent. is_typepush "0" selects the main-user
                // call with createduserId, and any other value selects the person call with
                // pushcardId.
                if (isFromNotification) {

                    if (is_typepush.equals("0")) {

                        response = Soap.apiAddEmergencyContactMainuser("", createduserId, emergencyContactId, userId, firstname, lastname, address, phone,relation, email, cmpImage,mobile, Add_EmergencyContact.this);

                    }else {

                        response = Soap.apiAddEmergencyContactPerson("", createduserId, emergencyContactId, userId, pushcardId, firstname, lastname, address, phone,relation, email, cmpImage,mobile, Add_EmergencyContact.this);
                    }
                }else {
                    // Card path: the card id becomes "" when the session card has no id.
                    String cardId = "";
                    if(mSessionManager.getCardData().cardid!=null) {
                        cardId = String.valueOf(mSessionManager.getCardData().cardid);
                    }
                    // A card with is_type 0 uses the main-user call and any other value uses the
                    // person call with personId. A shared card sends the card owner's userId, for
                    // example "42" for owner 42, while the user's own card sends "0".
                    if (mSessionManager.getCardData().is_type == 0) {
                        if (mSessionManager.isSharedCard()) {
                            response = Soap.apiAddEmergencyContactMainuser(cardId, String.valueOf(mSessionManager.getCardData().userId), emergencyContactId, userId, firstname, lastname, address, phone,relation, email, cmpImage,mobile, Add_EmergencyContact.this);
                        } else {
                            response = Soap.apiAddEmergencyContactMainuser(cardId, "0", emergencyContactId, userId, firstname, lastname, address, phone,relation, email, cmpImage,mobile, Add_EmergencyContact.this);
                        }

                    } else {
                        if (mSessionManager.isSharedCard()) {

                            response = Soap.apiAddEmergencyContactPerson(cardId, String.valueOf(mSessionManager.getCardData().userId), emergencyContactId, userId, String.valueOf(mSessionManager.getCardData().personId), firstname, lastname, address, phone,relation, email, cmpImage,mobile, Add_EmergencyContact.this);
                        } else {
                            response = Soap.apiAddEmergencyContactPerson(cardId, "0", emergencyContactId, userId, String.valueOf(mSessionManager.getCardData().personId), firstname, lastname, address, phone,relation, email, cmpImage,mobile, Add_EmergencyContact.this);
                        }


                    }
                }
                error = response.error;
                if (!error) {
                    profileModel = (ProfileModel) response.o;

                } else {
                    msg = (String) response.o;
                }
            } catch (
                    IOException | JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            if (!error) {
                // A non-empty id finishes the screen at once. A new contact first shows the
                // success alert and finishes only when OK is pressed.
                if (!TextUtils.isEmpty(emergencyContactId)) {
                    Add_EmergencyContact.this.finish();
                } else {
                    final AlertDialog.Builder alert = new AlertDialog.Builder(Add_EmergencyContact.this);
                    alert.setTitle("Key of Life");
                    alert.setMessage(getString(R.string.success));
                    alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            Add_EmergencyContact.this.finish();
                        }
                    });
                    alert.show();
                }
            } else {
                Toast.makeText(Add_EmergencyContact.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Deletes one contact by id and closes the screen when the server reports no error.
     */
    private class DeleteEmergencyContact extends AsyncTask<Void, Void, Void>{
        private boolean error;
        private EmergencyData emergencyData;
        private String msg;
        private Dialog mProgressDialog;
        String emergencyContactId;

        public DeleteEmergencyContact(String emergencyContactId) {
            this.emergencyContactId=emergencyContactId;
            mProgressDialog = showDialog(Add_EmergencyContact.this);

        }


        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Sends the contact id with the session card's userId, whether or not the card is
                // shared.
                ParsedResponse response  = Soap.apiDelEmergencyData(emergencyContactId,String.valueOf(mSessionManager.getCardData().userId),Add_EmergencyContact.this);
                error = response.error;
            } catch ( IOException | JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            // On success the activity finishes, so the caller's screen becomes visible again.
            if (!error) {
                Add_EmergencyContact.this.finish();

            } else {

                Toast.makeText(Add_EmergencyContact.this, msg, Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Binds the views and reads the intent flags that onCreate depends on.
     */
    private void initUI() {
        // The activity itself is the back button's listener, so the click reaches its onClick.
        findViewById(R.id.tvBack).setOnClickListener(this);
        ll_addmobile=findViewById(R.id.ll_addmobile);
        img_addmmo=findViewById(R.id.img_addmmo);
        txt_mobile=findViewById(R.id.txt_mobile);
        add_anothermo=findViewById(R.id.add_anothermo);
        img_profile_edit=findViewById(R.id.img_profile_edit);
        txt_fname=findViewById(R.id.txt_fname);
        txt_lastname=findViewById(R.id.txt_lastname);
        txt_address=findViewById(R.id.txt_address);
        txt_phone=findViewById(R.id.txt_phone);
        txt_email=findViewById(R.id.txt_email);
        viewaddanothermo=findViewById(R.id.viewaddanothermo);
        txt_relation=findViewById(R.id.txt_relation);
        btndel=findViewById(R.id.btndel);
        txteditmain=findViewById(R.id.txteditmain);
        txtsave=findViewById(R.id.txtsave);
        txtEdit=findViewById(R.id.txtEdit);
        txt_editimg=findViewById(R.id.txt_editimg);
        img_close=findViewById(R.id.img_close);

        // Starts disabled. Only the new-contact branch in onCreate or the txtEdit handler enables
        // it.
        img_addmmo.setEnabled(false);

        // Without an intent bundle the defaults stay false and "", which is the new-contact mode.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromEmergencyContatct = bundle.getBoolean("isFromEmergencyContatct");
            emergencyContactId = bundle.getString("emergencyContactId");
        }
    }
}
