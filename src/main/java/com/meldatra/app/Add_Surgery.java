/*
 * Provides a screen to create, view, edit and delete one surgery record with a name, surgeon,
 * date, location and attached images. Intent extras choose the mode at start. In edit mode the
 * record passed as a serializable extra fills the form and the delete button is shown; otherwise
 * the form opens editable with Save visible. Camera and gallery images both go through the
 * CropImage screen, and only the cropped path is added to the shared list arr; removing a picture
 * that came from the server records its document id in removeimgarr. Saving, loading and deleting
 * each run as an AsyncTask on the serial executor, which shows a progress dialog, calls a Soap
 * method off the main thread and handles the result back on it.
 */
package com.meldatra.app;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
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
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.adapter.EditImageRecyclerAdapter;
import com.meldatra.app.adapter.LabResultRecycleAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.DocumentImage;
import com.meldatra.app.model.EditLabData;
import com.meldatra.app.model.ProfileModel;
import com.meldatra.app.model.SurgeryData;
import com.meldatra.app.utils.ClickListener;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;
import com.meldatra.app.utils.SpacesItemDecoration;
import com.meldatra.app.utils.Utils;
import com.meldatra.app.view.InternalStorageContentProvider;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

/**
 * Relies on BaseActivity for mSessionManager, showDialog and the View.OnClickListener role that
 * lets iniUI pass this activity to the back button.
 */
public class Add_Surgery extends BaseActivity {

    /**
     * Form values read when Save is tapped; date holds the yyyy-MM-dd form sent to the server,
     * while txt_date shows the display form.
     */
    String sname, ssurgeon, date, slocation;
    EditText txt_sname, txt_ssurgeon, txt_slocation;
    TextView txt_date;
    TextView txt_save;
    RecyclerView addphoto;
    LabResultRecycleAdapter imageAdapter;
    /**
     * Image sources shown in the recycler: server document URLs loaded with the record plus local
     * paths returned by the crop screen. Each adapter and AddSurgeryApi are given this same list
     * object rather than a copy, so its contents at save time are what gets sent.
     */
    ArrayList<String> arr = new ArrayList<>();

    TextView photo, btndel, txtEdit;
    LinearLayout recimg, receditimg;
    EditImageRecyclerAdapter editImageRecyclerAdapter;

    /**
     * True when the intent extra isfromSurgeory asks for an existing record; iniUI sets it before
     * onCreate branches on it.
     */
    boolean isFromSurgery = false;
    /**
     * Document ids of server images the user removed, sent with the save; a click adds one id for
     * every document whose URL matches the removed entry.
     */
    ArrayList<String> removeimgarr = new ArrayList<>();
    String documentid = "";

    /**
     * Server id of the record; stays empty when the intent has no extras, and becomes null when
     * the extras lack the surgeryId key.
     */
    String surgeryId = "";
    String month, day, userId;
    private boolean result;

    //permission
    private static final int PERMISSION_CAMERA = 2;
    /**
     * Request codes shared by permission requests and activity results; PERMISSION_CAMERA (2) is
     * also the code the gallery pick is started with, so onActivityResult treats that code as a
     * gallery result.
     */
    public static final int PERMISSION_WRITE_STORAGE = 3;
    private static final int PERMISSION_READ_STORAGE = 4;
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;
    /**
     * Target file the camera writes into; onSaveInstanceState keeps it because onActivityResult
     * needs its path after the activity may have been recreated.
     */
    private File mFileTempMedia;
    private static final int REQUEST_GALLERY_FOR_RESULT = 101;
    public static File cmpImage, imgFile;
    private static final int REQUEST_CODE_CROP_IMAGE = 102;
    private String pathProfile;
    private Uri fileUri;

    /**
     * Temporary file name for camera.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_profile_pic_camera.png";

    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;

    //from notification
    boolean isFromNotification;
    /**
     * Push-notification context, read from the intent only in edit mode; when isFromNotification
     * is true AddSurgeryApi builds its request from these instead of the session card.
     */
    String read_and_write = "", createduserId = "", pushTypeId = "", pushUserId = "", pushcardId = "", is_typepush = "";

    String address, clinicname, reson;


    /**
     * Copies the whole input to the output in 1024-byte chunks until read returns -1; neither
     * stream is closed here, so the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // iniUI must run before the isFromSurgery check, because it binds the views and reads that
        // flag from the extras.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__surgery);
        userId = mSessionManager.getUserId();
        isFromNotification = getIntent().getBooleanExtra("from_notification", false);
        iniUI();
        if (isFromSurgery) {
            btndel.setVisibility(View.VISIBLE);
            if (isFromNotification) {
                pushcardId = getIntent().getStringExtra("pushcardId");
                pushTypeId = getIntent().getStringExtra("pushTypeId");
                is_typepush = getIntent().getStringExtra("is_type");
                createduserId = getIntent().getStringExtra("createduserId");
                read_and_write = getIntent().getStringExtra("read_and_write");
                // When the record was created by the signed-in user, the creator is sent as "0",
                // the same value the non-shared card path uses.
                if (createduserId.equals(mSessionManager.getUserId())) {
                    createduserId = "0";
                }
            }
            // Edit mode fills the form from the intent extra; the fields keep their layout state
            // until txtEdit is tapped, which enables them the same way as the else branch.
            getValues();
        } else {
            // New-record mode: Save replaces Edit and every input is enabled at once.
            txt_save.setVisibility(View.VISIBLE);
            txtEdit.setVisibility(View.GONE);

            txt_sname.setEnabled(true);
            txt_ssurgeon.setEnabled(true);
            txt_date.setEnabled(true);
            txt_slocation.setEnabled(true);

            photo.setEnabled(true);
            btndel.setEnabled(true);
        }
    }

    SurgeryData surgeryData = new SurgeryData();

    /**
     * Reads the record from the "SurgeryData" extra; if it is null the form stays empty and only
     * surgeryId from iniUI identifies the record.
     */
    public void getValues() {
        userId = mSessionManager.getUserId();
        surgeryData = (SurgeryData) getIntent().getExtras().getSerializable("SurgeryData");
        if (surgeryData != null) {
            setDataUi(surgeryData);
        }
    }

    /**
     * Copies a record into the form and also derives the server-form date. Example: date
     * "25-12-2020 10:00" is shown as "25/12/2020 10:00", its first 10 characters "25-12-2020"
     * parse as dd-MM-yyyy, and date becomes "2020-12-25".
     */
    private void setDataUi(SurgeryData surgeryData) {
        txt_sname.setText(surgeryData.name);
        txt_ssurgeon.setText(surgeryData.surgeon);

        if (surgeryData.date != null) {
            String addedDate = surgeryData.date;
            // Dashes become slashes only for display; the conversion below still works on the
            // original value.
            if (addedDate.contains("-")) {
                addedDate = addedDate.replaceAll("-", "/");
            }
            txt_date.setText(addedDate);
        }
        // The substring keeps only the day part when a time follows; Math.min avoids an exception
        // for values shorter than 10 characters, and a null date becomes "", which fails to parse.
        String surgeryDate = surgeryData.date == null ? "" : surgeryData.date.substring(0, Math.min(10, surgeryData.date.length()));
        final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
        final SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date validDate = null;
        try {
            validDate = sdf.parse(surgeryDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // When parsing fails, date keeps the server's raw value, or null when the record has no
        // date.
        date = validDate == null ? surgeryData.date : myFormat.format(validDate);

        txt_slocation.setText(surgeryData.location);

        // Each server document URL is appended to arr, and the recycler gets an adapter over that
        // list whose click removes one entry.
        if (surgeryData.documents != null) {
            for (int i = 0; i < surgeryData.documents.size(); i++) {
                arr.add(surgeryData.documents.get(i).documentURL);
                imageAdapter = new LabResultRecycleAdapter(arr,
                        Add_Surgery.this, new ClickListener() {

                    @Override
                    public void onClick(int pos) {
                        // A removed entry that matches a server document URL is queued in
                        // removeimgarr by its documentId; local paths match none and are simply
                        // dropped from arr.
                        for (DocumentImage document : surgeryData.documents) {
                            if (arr.get(pos).equals(document.documentURL)) {
                                documentid = document.documentId;
                                Log.e("hi", documentid);
                                removeimgarr.add(documentid);
                            }
                        }
                        // Removal comes after the lookup, because the lookup reads arr.get(pos).
                        arr.remove(pos);
                        imageAdapter.notifyDataSetChanged();
                    }
                });
                addphoto.addItemDecoration(new SpacesItemDecoration(1));
                addphoto.setAdapter(imageAdapter);
            }
        }

    }

    /**
     * Fetches the record from the server by surgeryId with EditSurgery, which fills the form the
     * same way setDataUi does.
     */
    private void apicall() {
        new EditSurgery(surgeryId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void iniUI() {
        findViewById(R.id.txt_back).setOnClickListener(this);

        txt_save = findViewById(R.id.txt_save);
        txtEdit = findViewById(R.id.txtEdit);

        txt_sname = findViewById(R.id.txt_sname);
        txt_ssurgeon = findViewById(R.id.txt_ssurgeon);
        txt_date = findViewById(R.id.txt_date);
        txt_slocation = findViewById(R.id.txt_slocation);
        addphoto = findViewById(R.id.addphoto);
        photo = findViewById(R.id.photo);
        receditimg = findViewById(R.id.receditimg);
        btndel = findViewById(R.id.btndel);

        // Extras may be absent; isFromSurgery then stays false and the screen opens in new-record
        // mode.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            isFromSurgery = b.getBoolean("isfromSurgeory");
            surgeryId = b.getString("surgeryId");
        }
        btnlstner();
    }

    private void btnlstner() {
        txt_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate();
            }
        });

        txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_save.setVisibility(View.VISIBLE);
                txtEdit.setVisibility(View.GONE);

                txt_sname.setEnabled(true);
                txt_ssurgeon.setEnabled(true);
                txt_date.setEnabled(true);
                txt_slocation.setEnabled(true);

                photo.setEnabled(true);
                btndel.setEnabled(true);
            }
        });
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Values are read at tap time, so edits made after the record loaded are the ones
                // sent.
                sname = txt_sname.getText().toString();
                ssurgeon = txt_ssurgeon.getText().toString();
                slocation = txt_slocation.getText().toString();
                String builddate = txt_date.getText().toString();

                //date conversion
                SimpleDateFormat df = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date validDate = null;
                // Converts dd-MM-yyyy text to yyyy-MM-dd. If the text does not parse, the
                // exception is only printed and date keeps the value set earlier by selectdate or
                // setDataUi.
                try {
                    validDate = df.parse(builddate);
                    date = myFormat.format(validDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Validation reads the text fields again, so an empty date text still stops the
                // save even after the conversion above failed.
                if (isValidInput())
                    new AddSurgeryApi(userId, surgeryId, sname, ssurgeon, date, slocation, arr, removeimgarr).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
            }

        });

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });

        btndel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder alert_box = new AlertDialog.Builder(Add_Surgery.this);
                alert_box.setTitle("Key of Life");
                alert_box.setMessage(R.string.confrmdelet);
                alert_box.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // surgeryId is null only when the extras bundle lacked the key; the record
                        // is then not deleted and a toast is shown instead.
                        if (surgeryId != null) {
                            new DeleteSurgery(surgeryId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        } else {
                            Toast.makeText(Add_Surgery.this, "No Record Found", Toast.LENGTH_SHORT).show();
                        }
                    }

                });
                alert_box.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alert_box.show();

            }
        });
    }

    /**
     * Checks the fields in order and shows a dialog only for the first one that fails: name
     * (trimmed), surgeon, then date text (trimmed). Location is not checked, so it may be empty.
     */
    private boolean isValidInput() {
        if (TextUtils.isEmpty(txt_sname.getText().toString().trim())) {
            AlertDialog.Builder alert_box = new AlertDialog.Builder(Add_Surgery.this);
            alert_box.setTitle("Key of Life");
            alert_box.setMessage(getString(R.string.name));
            alert_box.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert_box.show();
            return false;
        } else if (TextUtils.isEmpty(txt_ssurgeon.getText().toString())) {
            AlertDialog.Builder alert_box = new AlertDialog.Builder(Add_Surgery.this);
            alert_box.setTitle("Key of Life");
            alert_box.setMessage(getString(R.string.surgeon));
            alert_box.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert_box.show();
            return false;
        } else if (TextUtils.isEmpty(txt_date.getText().toString().trim())) {
            AlertDialog.Builder alert_box = new AlertDialog.Builder(Add_Surgery.this);
            alert_box.setTitle("Key of Life");
            alert_box.setMessage(getString(R.string.date));
            alert_box.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert_box.show();
            return false;
        }

        return true;

    }

    /**
     * Opens a picker on today's date, since a new Calendar is made each call. Example: choosing 5
     * March 2021 gives selectedmonth 2, so monthNumber 3 becomes "03", day "05", display
     * "03/05/2021", and date "2021-03-05".
     */
    private void selectdate() {
        Utils.hideKeyboard(this);
        final Calendar mcalendar = Calendar.getInstance();
        DatePickerDialog mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                int monthNumber = selectedmonth + 1;
                String smonth = String.valueOf(monthNumber);
                String sday = String.valueOf(selectedday);
                String syear = String.valueOf(selectedyear);

                // DatePicker months are zero-based: indexes 0 to 8 are months 1 to 9, which need a
                // leading zero; index 9 is October, "10".
                if (selectedmonth < 9) {
                    month = "0".concat(smonth);
                } else {
                    month = String.valueOf(monthNumber);
                }

                String dayText;
                // Days 1 to 9 get a leading zero, so day 9 becomes "09" and day 10 stays "10".
                if (selectedday <= 9) {
                    dayText = "0".concat(sday);
                } else {
                    dayText = String.valueOf(selectedday);
                }

                mcalendar.set(Calendar.YEAR, selectedyear);
                mcalendar.set(Calendar.MONTH, selectedmonth);
                mcalendar.set(Calendar.DAY_OF_MONTH, selectedday);

                // Display uses MM/dd/yyyy, while date is set here directly in the server form so
                // saving does not need to parse the display text.
                txt_date.setText(month.concat("/").concat(dayText).concat("/").concat(syear));
                date = syear.concat("-").concat(month).concat("-").concat(dayText);
            }
        }, mcalendar.get(Calendar.YEAR), mcalendar.get(Calendar.MONTH), mcalendar.get(Calendar.DAY_OF_MONTH));
        mDatePicker.show();
    }

    /**
     * When a permission is missing, the check requests it and returns false; the chosen action
     * then resumes from onRequestPermissionsResult once the user grants it.
     */
    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (items[item].equals("Take Photo")) {
                    if (isCameraPermissionGranted()) {
                        takePicture();
                    }
                } else if (items[item].equals("Choose from Gallery")) {
                    if (isReadPermissionGranted()) {
                        chooseFromGallery();
                    }
                } else if (items[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /**
     * Picks an image from external media; its result comes back under request code
     * PERMISSION_CAMERA and is handled by the gallery branch of onActivityResult.
     */
    private void chooseFromGallery() {
        Intent in = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        in.setType("image/*");
        startActivityForResult(in, PERMISSION_CAMERA);
    }

    private String userChoosenTask;

    /**
     * Below API 23 permissions are granted at install. From API 23 both read and write storage
     * must be granted; otherwise both are requested under PERMISSION_READ_STORAGE and false is
     * returned.
     */
    private boolean isReadPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_STORAGE);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Needs both camera and write storage from API 23; if either is missing both are requested
     * under PERMISSION_CAMERA and false is returned.
     */
    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // Each case checks only grantResults[0], the first permission asked for (read storage or
        // camera), before resuming the action; an empty result array, as on a cancelled request,
        // does nothing.
        switch (requestCode) {
            case PERMISSION_READ_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    chooseFromGallery();
                }
                break;
            case PERMISSION_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
                break;
        }
    }

    /**
     * Creates a new target file named with the current milliseconds, so each capture gets its own
     * file, and launches the camera to write into it. Any exception while building the URI or
     * starting the camera is logged and no capture starts.
     */
    private void takePicture() {
        String extStorageState = Environment.getExternalStorageState();
        // Shared storage is used only when it is mounted and the device is below Android N; in
        // every other case the file goes into the app's private files directory.
        if (Environment.MEDIA_MOUNTED.equals(extStorageState) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) // only the file:// Uri below needs shared storage
            mFileTempMedia = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        else
            mFileTempMedia = new File(getFilesDir(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // On Android N and above the URI handed to the camera is the FileProvider one for
            // mFileTempMedia under the "com.meldatra.provider" authority.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
                fileUri = FileProvider.getUriForFile(this, "com.meldatra.provider", mFileTempMedia);
            } else {
                if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
            }

            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            cameraIntent.putExtra("return-data", true);
            cameraIntent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
            Log.d("CAMERA", "cannot take picture", e);
        }
    }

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
 * Only RESULT_OK is handled; cancelled or failed camera, gallery and crop results are ignored.
 * Camera and gallery results both lead to startCropImage, and only the crop result adds an image
 * to arr.
 */
public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
        if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
        // The camera wrote into mFileTempMedia, so its path is what gets cropped.
        pathProfile = mFileTempMedia.getPath();
        startCropImage();
        } else if (requestCode == PERMISSION_CAMERA) {
        Uri selectedImage = data.getData();
        try {
        InputStream imageStream = getContentResolver().openInputStream(selectedImage);
        // The bitmap is decoded only to confirm the picked item is a readable image; if it is not,
        // nothing is cropped.
        Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, null);
        imageStream.close();
        if (bitmap != null) {
        String[] filePath = {MediaStore.Images.Media.DATA};
        // Resolves the MediaStore DATA column to a file path, then passes it through
        // Utils.readablePath with the URI; any exception here is printed and the pick is dropped.
        Cursor c = getContentResolver().query(selectedImage, filePath, null, null, null);
        c.moveToFirst();
        pathProfile = c.getString(c.getColumnIndex(filePath[0]));
        pathProfile = Utils.readablePath(this, selectedImage, pathProfile);
        if (!TextUtils.isEmpty(pathProfile)) {
        }
        startCropImage();
        c.close();
        }
        } catch (Exception e) {
        e.printStackTrace();
        }
        } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
        // CropImage returns the cropped file path in the "image-path" extra; a null path adds
        // nothing.
        pathProfile = data.getStringExtra("image-path");
        if (!TextUtils.isEmpty(pathProfile)) {
        }
        if (pathProfile != null) {
        // Appends the new local path and rebuilds the adapter over the same list so the new image
        // shows.
        arr.add(pathProfile);

        imageAdapter = new LabResultRecycleAdapter(arr, Add_Surgery.this, new ClickListener() {

            @Override
            public void onClick(int pos) {
                // Unlike the handler in setDataUi, this one checks surgeryData and its documents
                // for null, because in new-record mode the field keeps the empty object it was
                // given.
                if (surgeryData != null && surgeryData.documents != null) {
                    for (DocumentImage document : surgeryData.documents) {
                        if (arr.get(pos).equals(document.documentURL)) {
                            documentid = document.documentId;
                            removeimgarr.add(documentid);
                        }
                    }
                }
                arr.remove(pos);
                imageAdapter.notifyDataSetChanged();
            }
        });
        addphoto.addItemDecoration(new SpacesItemDecoration(1));
        addphoto.setAdapter(imageAdapter);
        }
        }
        }
        }

        private static final int REQUEST_CAMERA_FOR_RESULT = 100;

/**
 * Sends the image at pathProfile to CropImage with an aspect ratio of 3 to 3, which makes the crop
 * square; the result returns under REQUEST_CODE_CROP_IMAGE.
 */
private void startCropImage() {
        Intent intent = new Intent(Add_Surgery.this, CropImage.class);
        intent.putExtra("image-path", pathProfile);
        intent.putExtra("scale", false);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
        }

/**
 * Loads one record from the server by surgeryId and the session user, then fills the form the same
 * way setDataUi does.
 */
private class EditSurgery extends AsyncTask<Void, Void, Void> {
    private boolean error;
    private String msg;
    private SurgeryData surgeryData;
    String surgeryId;
    private Dialog mProgressDialog;

    public EditSurgery(String surgeryId) {
        this.surgeryId = surgeryId;
        // The dialog is made in the constructor on the main thread and shown in onPreExecute;
        // onPostExecute dismisses it whether or not the call failed.
        mProgressDialog = showDialog(Add_Surgery.this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            // Runs off the main thread; res.o holds the record on success and the server's message
            // on error.
            ParsedResponse res = Soap.apieditsurgeryresult(surgeryId, mSessionManager.getUserId(), Add_Surgery.this);
            error = res.error;
            if (!error)
                surgeryData = (SurgeryData) res.o;
            else
                msg = (String) res.o;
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
        // The rest of this method mirrors setDataUi, including the date example given there, but
        // it uses the record from the server.
        if (!error) {

            txt_sname.setText(surgeryData.name);
            txt_ssurgeon.setText(surgeryData.surgeon);

            if (surgeryData.date != null) {
                String addedDate = surgeryData.date;
                if (addedDate.contains("-")) {
                    addedDate = addedDate.replaceAll("-", "/");
                }
                txt_date.setText(addedDate);
            }
            String surgeryDate = surgeryData.date == null ? "" : surgeryData.date.substring(0, Math.min(10, surgeryData.date.length()));
            final SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy");
            final SimpleDateFormat myFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date validDate = null;
            try {
                validDate = sdf.parse(surgeryDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // Writes the activity's date field, not a field of this task, so a later save sends
            // this value unless the user picks another date.
            date = validDate == null ? surgeryData.date : myFormat.format(validDate);

            txt_slocation.setText(surgeryData.location);

            if (surgeryData.documents != null) {
                for (int i = 0; i < surgeryData.documents.size(); i++) {
                    arr.add(surgeryData.documents.get(i).documentURL);
                    imageAdapter = new LabResultRecycleAdapter(arr,
                            Add_Surgery.this, new ClickListener() {

                        @Override
                        public void onClick(int pos) {
                            for (DocumentImage document : surgeryData.documents) {
                                if (arr.get(pos).equals(document.documentURL)) {
                                    documentid = document.documentId;
                                    Log.e("hi", documentid);
                                    removeimgarr.add(documentid);
                                }
                            }
                            arr.remove(pos);
                            imageAdapter.notifyDataSetChanged();
                        }
                    });
                    addphoto.addItemDecoration(new SpacesItemDecoration(1));
                    addphoto.setAdapter(imageAdapter);
                }
            }

        } else {
            Toast.makeText(Add_Surgery.this, msg, Toast.LENGTH_SHORT).show();
        }
    }
}

/**
 * Sends the form to the server with Soap.apiAddSurgeryResult and finishes the screen after the
 * user confirms success. The same call is used for new and existing records and receives the
 * current surgeryId.
 */
private class AddSurgeryApi extends AsyncTask<Void, Void, Void> {
    private boolean error;
    private String msg;
    private ProfileModel profileModel;
    String userId, sname, ssurgeon, date, slocation, surgeryId;
    ArrayList<String> arr, removeimgarr;
    private Dialog mProgressDialog;

    public AddSurgeryApi(String userId, String surgeryId, String sname, String ssurgeon, String date, String slocation, ArrayList<String> arr, ArrayList<String> removeimgarr) {
        this.userId = userId;
        this.sname = sname;
        this.ssurgeon = ssurgeon;
        this.date = date;
        this.slocation = slocation;
        // Keeps references to the activity's lists, not copies.
        this.arr = arr;
        this.removeimgarr = removeimgarr;
        this.surgeryId = surgeryId;
        mProgressDialog = showDialog(Add_Surgery.this);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        mProgressDialog.show();

    }

    @Override
    protected Void doInBackground(Void... params) {

        try {
            ParsedResponse res = null;
            // The constructor argument is replaced by the session user id read again here.
            userId = mSessionManager.getUserId();
            // For a notification, is_typepush picks the arguments: "0" sends "" and "0", "1" puts
            // pushcardId in the fifth argument, and "2" puts it in the fourth, the slot that
            // carries petId in the card branch below.
            if (isFromNotification) {
                if (is_typepush.equals("0")) {
                    res = Soap.apiAddSurgeryResult("", createduserId, userId, "", "0", surgeryId, sname, ssurgeon, date, slocation, arr, removeimgarr, Add_Surgery.this);
                } else if (is_typepush.equals("1")) {
                    res = Soap.apiAddSurgeryResult("", createduserId, userId, "", pushcardId, surgeryId, sname, ssurgeon, date, slocation, arr, removeimgarr, Add_Surgery.this);
                } else if (is_typepush.equals("2")) {
                    res = Soap.apiAddSurgeryResult("", createduserId, userId, pushcardId, "", surgeryId, sname, ssurgeon, date, slocation, arr, removeimgarr, Add_Surgery.this);
                }
            } else {
                // Without a notification, the card saved in the session supplies the card id, as
                // "" when it has none, and a type: 0 sends "" and "0", 1 sends personId as the
                // fifth argument, and 2 sends petId as the fourth.
                int type = mSessionManager.getCardData().is_type;
                String cardId = "";
                if (mSessionManager.getCardData().cardid != null) {
                    cardId = String.valueOf(mSessionManager.getCardData().cardid);
                }
                // For a shared card, the card owner's userId goes in the second argument; for an
                // own card it is "0".
                if (mSessionManager.isSharedCard()) {
                    if (type == 0) {
                        res = Soap.apiAddSurgeryResult(cardId,
                                String.valueOf(mSessionManager.getCardData().userId), userId, "", "0", surgeryId, sname, ssurgeon, date, slocation, arr, removeimgarr, Add_Surgery.this);
                    } else if (type == 1) {
                        res = Soap.apiAddSurgeryResult(cardId,
                                String.valueOf(mSessionManager.getCardData().userId), userId, "", String.valueOf(mSessionManager.getCardData().personId), surgeryId, sname, ssurgeon, date, slocation, arr, removeimgarr, Add_Surgery.this);
                    } else if (type == 2) {
                        res = Soap.apiAddSurgeryResult(cardId,
                                String.valueOf(mSessionManager.getCardData().userId), userId, String.valueOf(mSessionManager.getCardData().petId), "", surgeryId, sname, ssurgeon, date, slocation, arr, removeimgarr, Add_Surgery.this);
                    }
                } else {
                    if (type == 0) {
                        res = Soap.apiAddSurgeryResult(cardId, "0", userId, "", "0", surgeryId, sname, ssurgeon, date, slocation, arr, removeimgarr, Add_Surgery.this);
                    } else if (type == 1) {
                        res = Soap.apiAddSurgeryResult(cardId, "0", userId, "", String.valueOf(mSessionManager.getCardData().personId), surgeryId, sname, ssurgeon, date, slocation, arr, removeimgarr, Add_Surgery.this);
                    } else if (type == 2) {
                        res = Soap.apiAddSurgeryResult(cardId, "0", userId, String.valueOf(mSessionManager.getCardData().petId), "", surgeryId, sname, ssurgeon, date, slocation, arr, removeimgarr, Add_Surgery.this);
                    }
                }
            }
            // res.o holds a ProfileModel on success and the server's message on error.
            error = res.error;
            if (!error)
                profileModel = (ProfileModel) res.o;
            else
                msg = (String) res.o;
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
        // On success the screen closes only after the user taps OK in the dialog; an error is
        // shown as a toast and the form stays open.
        if (!error) {
            AlertDialog.Builder alert_box = new AlertDialog.Builder(Add_Surgery.this);
            alert_box.setTitle("Key of Life");
            alert_box.setMessage(getString(R.string.success));
            alert_box.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
            alert_box.show();
        } else {
            Toast.makeText(Add_Surgery.this, msg, Toast.LENGTH_SHORT).show();
        }
    }
}

    //delete api
    private class DeleteSurgery extends AsyncTask<Void,Void,Void>{

        private boolean error;
        private String msg;
        String surgeryId;
        private EditLabData editLabData;
        private Dialog mProgressDialog;

        /**
         * Deletes the record by id; on success the activity finishes, and on failure it stays open
         * with a toast.
         */
        public DeleteSurgery(String surgeryId) {
            this.surgeryId = surgeryId;
            mProgressDialog = showDialog(Add_Surgery.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Only the error flag of the response is read; its payload is not used.
                ParsedResponse res = Soap.apideletesurgeryresult(surgeryId,Add_Surgery.this);
                error = res.error;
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
            // The screen finishes without a confirmation dialog, unlike a successful save.
            if (!error) {
                finish();
            }
            else
                Toast.makeText(Add_Surgery.this, msg, Toast.LENGTH_SHORT).show();
        }
    }

}
