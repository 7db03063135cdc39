/*
 * Lets the user add a lab result (clinic, address, date, reason and photos), or open an existing
 * one passed in the intent to view, edit or delete it. Photos come from the camera or the gallery
 * and pass through CropImage; their paths join arr, the one list that both the image adapter and
 * the save request use. Removing a server image drops it from arr and records its document id in
 * removeimgarr. Saving validates the fields, then AddLabResultApi sends everything through
 * Soap.apiLabResult, with ids taken from notification extras or the session card. Each network
 * task runs on AsyncTask's serial executor behind a progress dialog.
 */
package com.meldatra.app;

import android.Manifest;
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
import com.meldatra.app.model.LabAllData;
import com.meldatra.app.model.ProfileModel;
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
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONException;

/**
 * mSessionManager and showDialog are not declared here and are inherited. The activity itself is
 * set as the back button's click listener, so that click is handled up the class hierarchy.
 */
public class Add_labResult extends BaseActivity {
    TextView txt_save, txtEdit, tvHeader;
    String clinicname, address, reson;
    /**
     * Date in yyyy-MM-dd form that is sent on save. txt_date only shows a display form, so every
     * code path that sets one also sets the other.
     */
    String date;
    /**
     * Two-digit month last chosen in the date picker, e.g. "03" for March. It is used to build
     * both the displayed date and the sent date.
     */
    String month;
    String day;
    EditText txt_clinic, txt_address, txt_reson;
    RecyclerView addphoto;
    TextView txt_date;
    LinearLayout recimg;
    LabResultRecycleAdapter imageAdapter;
    EditImageRecyclerAdapter editImageRecyclerAdapter;
    /**
     * Images shown in addphoto and sent on save. It holds server document URLs for an existing
     * record plus local paths of newly cropped photos. Every adapter built in this class wraps
     * this same list, so adding to or removing from it changes what is shown.
     */
    ArrayList<String> arr = new ArrayList<>();
    /**
     * Path handed to CropImage. It is replaced by the cropped image's path when the crop result
     * returns.
     */
    private String pathProfile;
    private static final int PERMISSION_CAMERA = 2;
    String userId;
    TextView photo, btndel;
    /**
     * Set from the "isfromlabResult" extra in iniUI. True means an existing record is shown, which
     * can then be edited or deleted.
     */
    boolean isFromLabResult = false;
    /**
     * Id of the record being edited. It stays empty for a new record, and becomes null if the
     * extras exist but lack the "labResultId" key.
     */
    String labResultId = "";
    private static final int REQUEST_GALLERY_FOR_RESULT = 101;
    /**
     * Document ids of server images the user removed, sent with the save request. Locally added
     * photos never land here because they match no server document URL.
     */
    ArrayList<String> removeimgarr = new ArrayList<>();
    String documentid = "";
    private Uri fileUri;
    public final static String TEMP_PHOTO_FILE_NAME = "temp_profile_pic_camera.png";
    /**
     * File the camera app writes the photo into. It is saved in onSaveInstanceState so the path
     * survives if the activity is recreated while the camera is open.
     */
    private File mFileTempMedia;
    public static File cmpImage;
    private String userChoosenTask;
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;
    private boolean result;
    public static File imgFile;
    private static final int REQUEST_CODE_CROP_IMAGE = 102;
    boolean isFromNotification;
    private int REQUEST_CAMERA = 0;
    private int SELECT_FILE = 1;
    LabAllData labAllData = new LabAllData();
    /**
     * These push fields are read from notification extras in getValues. AddLabResultApi uses them
     * in place of the session card data when isFromNotification is set.
     */
    String read_and_write = "";
    String createduserId = "";
    String pushTypeId = "";
    String pushUserId = "";
    String pushcardId = "";
    String is_typepush = "";
    private static final int REQUEST_CAMERA_FOR_RESULT = 100;
    public static final int PERMISSION_WRITE_STORAGE = 3;
    private static final int PERMISSION_READ_STORAGE = 4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_labresult);
        // iniUI must run first, because it reads isFromLabResult and labResultId from the extras
        // that the branch below depends on.
        iniUI();
        userId = mSessionManager.getUserId();
        isFromNotification = getIntent().getBooleanExtra("from_notification", false);
        // An existing record gets the delete button and is filled from the intent; its save and
        // edit buttons keep their layout state until txtEdit is tapped. A new record starts with
        // every input enabled.
        if (isFromLabResult) {
            btndel.setVisibility(View.VISIBLE);
            getValues();

        } else {
            txt_save.setVisibility(View.VISIBLE);
            txtEdit.setVisibility(View.GONE);
            txt_clinic.setEnabled(true);
            txt_address.setEnabled(true);
            txt_date.setEnabled(true);
            txt_reson.setEnabled(true);
            photo.setEnabled(true);
            btndel.setEnabled(true);
        }

    }

    /**
     * Reloads the record with labResultId from the server through EditLabResult, which fills the
     * fields when it finishes.
     */
    private void apicall() {
        new EditLabResult(labResultId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void iniUI() {
        findViewById(R.id.txt_back).setOnClickListener(this);
        txt_save = findViewById(R.id.txt_save);
        txtEdit = findViewById(R.id.txtEdit);
        tvHeader = findViewById(R.id.tvHeader);
        txt_clinic = findViewById(R.id.txt_clinic);
        txt_address = findViewById(R.id.txt_address);
        txt_date = findViewById(R.id.txt_date);
        txt_reson = findViewById(R.id.txt_reson);
        addphoto = findViewById(R.id.addphoto);
        photo = findViewById(R.id.photo);
        btndel = findViewById(R.id.btndel);
        Bundle bundle = getIntent().getExtras();
        // The header text follows the session card's type: type 2 uses the labs_radiology
        // resource, and any other type uses the fixed "LAB RESULTS" text.
        if (mSessionManager.getCardData().is_type == 2) {
            tvHeader.setText(R.string.labs_radiology);
        } else {
            tvHeader.setText("LAB RESULTS");
        }
        if (bundle != null) {
            isFromLabResult = bundle.getBoolean("isfromlabResult");
            labResultId = bundle.getString("labResultId");
        }
        btnlstner();
    }

    public void getValues() {
        // Expects the "labdata" extra to hold a serialized LabAllData. The form is filled from it
        // directly, without a server call.
        labAllData = (LabAllData) getIntent().getExtras().getSerializable("labdata");
        setDataUi(labAllData);
        if (isFromNotification) {
            pushcardId = getIntent().getStringExtra("pushcardId");
            pushTypeId = getIntent().getStringExtra("pushTypeId");
            is_typepush = getIntent().getStringExtra("is_type");
            createduserId = getIntent().getStringExtra("createduserId");
            read_and_write = getIntent().getStringExtra("read_and_write");

            // the record was created by the current user
            if (createduserId.equals(mSessionManager.getUserId())) {
                // "0" is the same owner value that AddLabResultApi sends for the user's own card.
                createduserId = "0";
            }

        }
    }

    private void setDataUi(LabAllData editLabData) {
        txt_clinic.setText(editLabData.clinic);
        txt_address.setText(editLabData.address);
        // A null or empty date leaves both txt_date and the date field unset, so validation will
        // stop the save until a date is picked.
        if (!TextUtils.isEmpty(editLabData.date)) {
            String addedDate;
            if (editLabData.date.contains("-")) {
                // Dashes become slashes for display only, e.g. "25-12-2020" shows as "25/12/2020".
                addedDate = editLabData.date.replaceAll("-", "/");
            } else {
                addedDate = editLabData.date;
            }
            txt_date.setText(addedDate);
            // Only the first ten characters are parsed, which drops any time part. For example,
            // "25-12-2020 10:30" gives "25-12-2020", which parses as dd-MM-yyyy and is stored as
            // "2020-12-25".
            String labDate = editLabData.date.substring(0, Math.min(10, editLabData.date.length()));
            Date validDate = null;
            DateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
            DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            try {
                validDate = inputFormat.parse(labDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // If parsing fails, the raw value is kept. For example, "12/25/2020" fails at the '/'
            // where '-' is expected, so date stays "12/25/2020".
            date = validDate == null ? editLabData.date : outputFormat.format(validDate);
        }
        txt_reson.setText(editLabData.reason);
        if (editLabData.documents != null) {
            for (int i = 0; i < editLabData.documents.size(); i++) {
                arr.add(editLabData.documents.get(i).documentURL);
                // A new adapter is built for each document, all over the shared arr. The one set
                // on the last pass shows every image.
                imageAdapter = new LabResultRecycleAdapter(arr, this, new ClickListener() {
                    @Override
                    public void onClick(int pos) {
                        // Finds the server document whose URL matches the tapped entry and queues
                        // its id for removal. Only after that is the entry dropped from arr, since
                        // the lookup reads arr at pos.
                        for (DocumentImage document : editLabData.documents) {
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

    }

    private void btnlstner() {
        txt_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate();
            }
        });
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clinicname = txt_clinic.getText().toString();
                address = txt_address.getText().toString();
                reson = txt_reson.getText().toString();
                String dateText = txt_date.getText().toString();

                // Validation checks the visible fields, but the request sends the date field, not
                // txt_date's text. arr and removeimgarr are passed as references to the same lists
                // the activity keeps.
                if (isValidInput()) {
                    new AddLabResultApi(userId, labResultId,
                            clinicname, address, date, reson, arr, removeimgarr).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            }
        });
        txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Turns a viewed record into edit mode by showing save, hiding edit and enabling
                // every input and button.
                txt_save.setVisibility(View.VISIBLE);
                txtEdit.setVisibility(View.GONE);
                txt_clinic.setEnabled(true);
                txt_address.setEnabled(true);
                txt_date.setEnabled(true);
                txt_reson.setEnabled(true);
                photo.setEnabled(true);
                btndel.setEnabled(true);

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
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Add_labResult.this);
                alertDialog.setTitle("Key of Life");
                alertDialog.setMessage(R.string.confrmdelet);
                alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // labResultId is null only when the extras lacked the key. An empty id
                        // still goes to the server.
                        if (labResultId != null) {
                            new DeleteLabResult(labResultId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        } else {
                            Toast.makeText(Add_labResult.this, "No Record Found", Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                alertDialog.show();

            }
        });
    }

    private boolean isValidInput() {

        // Clinic, address, date and reason are checked in that order. A dialog is shown only for
        // the first empty field, and false is returned so nothing is sent.
        if (TextUtils.isEmpty(txt_clinic.getText().toString().trim())) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Add_labResult.this);
            alertDialog.setTitle("Key of Life");
            alertDialog.setMessage(getString(R.string.clinic));
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            return false;
        } else if (TextUtils.isEmpty(txt_address.getText().toString())) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Add_labResult.this);
            alertDialog.setTitle("Key of Life");
            alertDialog.setMessage(getString(R.string.address));
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            return false;
        } else if (TextUtils.isEmpty(txt_date.getText().toString().trim())) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Add_labResult.this);
            alertDialog.setTitle("Key of Life");
            alertDialog.setMessage(getString(R.string.date));
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            return false;
        } else if (TextUtils.isEmpty(txt_reson.getText().toString().trim())) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(Add_labResult.this);
            alertDialog.setTitle("Key of Life");
            alertDialog.setMessage(getString(R.string.reson));
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            return false;
        }
        return true;
    }

    private void selectdate() {
        Utils.hideKeyboard(Add_labResult.this);
        // The picker opens on today's date.
        final Calendar mcalendar = Calendar.getInstance();
        int day = mcalendar.get(Calendar.DAY_OF_MONTH);
        int month = mcalendar.get(Calendar.MONTH);
        int year = mcalendar.get(Calendar.YEAR);
        DatePickerDialog datePickerDialog = new DatePickerDialog(Add_labResult.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int dayOfMonth) {
                // DatePicker months are zero-based, so 1 is added before display.
                String smonth = String.valueOf(month + 1);
                String sday = String.valueOf(dayOfMonth);
                String syear = String.valueOf(year);
                // Values below 9 are months 1 to 9, which get a leading zero. For example, picking
                // 5 March 2021 gives month 2, smonth "3" and then "03"; day 5 becomes "05";
                // txt_date shows "03/05/2021" and date becomes "2021-03-05".
                if (month < 9) {
                    Add_labResult.this.month = "0".concat(smonth);
                } else {
                    Add_labResult.this.month = String.valueOf(month + 1);
                }
                String dayText;
                if (dayOfMonth <= 9) {
                    dayText = "0".concat(sday);
                } else {
                    dayText = String.valueOf(dayOfMonth);
                }
                // mcalendar is updated, but only the two strings built below reach the rest of the
                // class.
                mcalendar.set(Calendar.YEAR, year);
                mcalendar.set(Calendar.MONTH, month);
                mcalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                txt_date.setText(Add_labResult.this.month.concat("/").concat(dayText).concat("/").concat(syear));
                Add_labResult.this.date = syear.concat("-").concat(Add_labResult.this.month).concat("-").concat(dayText);

            }
        }, year, month, day);
        datePickerDialog.show();

    }

    private void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(Add_labResult.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Options are matched by their label text. Each permission check may return false
                // and request permission instead; onRequestPermissionsResult then resumes the
                // chosen action if access is granted.
                if (options[item].equals("Take Photo")) {
                    if (isCameraPermissionGranted()) {
                        takePicture();
                    }
                } else if (options[item].equals("Choose from Gallery")) {
                    if (isReadPermissionGranted())
                        chooseFromGallery();
                } else if (options[item].equals("Cancel")) {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    private void chooseFromGallery() {
        // The result comes back in onActivityResult under request code 2.
        Intent pictureActionIntent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pictureActionIntent.setType("image/*");
        startActivityForResult(pictureActionIntent, 2);
    }

    private boolean isReadPermissionGranted() {
        // On API 23 and later, both read and write storage must be granted at runtime. Below that,
        // permissions are granted at install, so it returns true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(Add_labResult.this, new String[]
                        {Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_STORAGE);
                return false;
            }
        } else {
            return true;
        }
    }

    public boolean isCameraPermissionGranted() {
        // Camera capture also needs write storage here, so both permissions are requested together
        // under PERMISSION_CAMERA.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(Add_labResult.this, new String[]{Manifest.permission.CAMERA,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_CAMERA);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only the first grant result is checked: CAMERA or READ_EXTERNAL_STORAGE, given the order
        // in each request. The write permission's result is not looked at, and any other request
        // code is ignored.
        switch (requestCode) {
            case PERMISSION_CAMERA:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
                return;
            case PERMISSION_READ_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    chooseFromGallery();
                }
                return;
        }
    }

    private void takePicture() {
        // Determine Uri of camera image to  save.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // only the file:// Uri below needs shared storage
            // The current time in milliseconds prefixes the name, giving each capture its own
            // file.
            mFileTempMedia = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTempMedia = new File(getFilesDir(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            // On API 24 and later, the two assignments below are overwritten and the FileProvider
            // Uri for mFileTempMedia is always used. File Uris cannot be handed to another app on
            // those versions.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
                fileUri = FileProvider.getUriForFile(this, "com.meldatra.provider", mFileTempMedia);

            } else {
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
            }
            // EXTRA_OUTPUT makes the camera write into mFileTempMedia, and onActivityResult reads
            // the photo from there.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent.putExtra("return-data", true);
            intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);

        } catch (Exception e) {
            Log.d("CAMERA", "cannot take picture", e);

        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the temp file path can be stored in the bundle directly.
        outState.putSerializable("temp_file", mFileTempMedia);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // This restores the path before a pending camera result reaches onActivityResult.
        mFileTempMedia = (File) savedInstanceState.getSerializable("temp_file");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for all three request codes.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // The photo is read from mFileTempMedia rather than from the returned Intent, so
                // this relies on that field surviving recreation.
                pathProfile = mFileTempMedia.getPath();
                startCropImage();
            } else if (requestCode == 2) {

                Uri selectedImageUri = data.getData();
                try {
                    Bitmap bitmap = null;
                    // Decoding the stream first checks that the picked item is a readable image. A
                    // null bitmap skips the crop step silently.
                    InputStream imageStream = getContentResolver().openInputStream(selectedImageUri);
                    bitmap = BitmapFactory.decodeStream(imageStream);
                    imageStream.close();
                    if (bitmap != null) {
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        // Looks up the file path in the MediaStore DATA column. Utils.readablePath
                        // then turns the Uri and that path into the path passed to the cropper.
                        Cursor c = getContentResolver().query(selectedImageUri, filePath,
                                null, null, null);
                        c.moveToFirst();
                        pathProfile = c.getString(c.getColumnIndex(filePath[0]));
                        pathProfile = Utils.readablePath(this, selectedImageUri, pathProfile);
                        startCropImage();
                        c.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
                // A crop result without an "image-path" extra adds nothing.
                pathProfile = data.getStringExtra("image-path");
                if (pathProfile == null) {
                    return;
                }
                arr.add(pathProfile);
                imageAdapter = new LabResultRecycleAdapter(arr, this, new ClickListener() {
                    @Override
                    public void onClick(int pos) {
                        // For a new record, labAllData is a fresh object whose documents may be
                        // null. The null check keeps removal of local photos from failing, and
                        // those photos add no ids.
                        if (labAllData != null && labAllData.documents != null) {
                            for (DocumentImage document : labAllData.documents) {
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

    private void startCropImage() {
        // CropImage gets the source path and returns the cropped path as "image-path". A 3 by 3
        // aspect asks for a square crop with scaling turned off.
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
    public static void copyStream(InputStream input,
                                  OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Loads a record by id on a background thread and fills the form on the UI thread. Server and
     * parse errors both end in a toast carrying msg.
     */
    private class EditLabResult extends AsyncTask<Void, Void, Void> {
        String labResultId;
        boolean error;
        EditLabData editLabData;
        private String msg;
        private Dialog mProgressDialog;

        public EditLabResult(String labResultId) {
            this.labResultId = labResultId;
            // The progress dialog is built in the constructor, which runs on the UI thread, then
            // shown in onPreExecute.
            mProgressDialog = showDialog(Add_labResult.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Runs off the UI thread, so only plain fields are set here, and views are touched
                // in onPostExecute.
                ParsedResponse parsedResponse = Soap.apieditlabresult(labResultId, Add_labResult.this);
                error = parsedResponse.error;
                if (!error) {
                    editLabData = (EditLabData) parsedResponse.o;
                } else {
                    msg = (String) parsedResponse.o;
                }
            } catch (IOException | JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (!error) {
                txt_clinic.setText(editLabData.clinic);
                txt_address.setText(editLabData.address);
                txt_date.setText(editLabData.date);
                txt_reson.setText(editLabData.reason);
                // arr is not cleared first, so the loaded URLs are appended to whatever it already
                // holds.
                if (editLabData.documents != null) {
                    for (int i = 0; i < editLabData.documents.size(); i++) {
                        arr.add(editLabData.documents.get(i).documentURL);
                        imageAdapter = new LabResultRecycleAdapter(arr, Add_labResult.this, new ClickListener() {
                            @Override
                            public void onClick(int pos) {
                                for (DocumentImage document : editLabData.documents) {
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
                Toast.makeText(Add_labResult.this, msg, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Deletes the record on the server and closes the screen on success.
     */
    private class DeleteLabResult extends AsyncTask<Void, Void, Void> {
        String labResultId;
        private EditLabData editLabData;
        private boolean error;
        private String msg;
        private Dialog mProgressDialog;

        public DeleteLabResult(String labResultId) {
            this.labResultId = labResultId;
            mProgressDialog = showDialog(Add_labResult.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The user id sent is the session card's userId, not the userId field of the
                // activity.
                ParsedResponse parsedResponse = Soap.apideletelabresult(String.valueOf(mSessionManager.getCardData().userId), labResultId, Add_labResult.this);
                error = parsedResponse.error;

            } catch (IOException | JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (!error) {
                // finish returns to the previous screen once the server reports no error.
                finish();
            } else {
                Toast.makeText(Add_labResult.this, msg, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Sends the whole form, including the image list and the removed document ids, as one add or
     * update request.
     */
    private class AddLabResultApi extends AsyncTask<Void, Void, Void> {
        String userId;
        private ProfileModel profileModel;
        boolean error;
        private String msg;
        String clinicname;
        String address;
        String date;
        String reson;
        ArrayList<String> arr;
        String labResultId;
        ArrayList<String> removeimgarr;
        private Dialog mProgressDialog;

        public AddLabResultApi(String userId, String labResultId, String clinicname,
                            String address, String date, String reson, ArrayList<String> arr,
                            ArrayList<String> removeimgarr) {
            this.userId = userId;
            this.clinicname = clinicname;
            this.address = address;
            this.date = date;
            this.reson = reson;
            this.removeimgarr = removeimgarr;
            this.arr = arr;
            this.labResultId = labResultId;
            mProgressDialog = showDialog(Add_labResult.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // userId is read again from the session, replacing the value given to the
                // constructor.
                userId = mSessionManager.getUserId();
                ParsedResponse parsedResponse = null;
                // For a notification, the first argument is blank and the second is createduserId.
                // is_typepush "1" puts pushcardId in the fourth argument, and "2" puts it in the
                // fifth.
                if (isFromNotification) {
                    if (is_typepush.equals("0")) {
                        parsedResponse = Soap.apiLabResult("", createduserId, userId, "", "", labResultId,
                                clinicname, address, date, reson, arr, removeimgarr, Add_labResult.this);
                    } else if (is_typepush.equals("1")) {
                        parsedResponse = Soap.apiLabResult("", createduserId, userId, pushcardId, "", labResultId,
                                clinicname, address, date, reson, arr, removeimgarr, Add_labResult.this);
                    } else if (is_typepush.equals("2")) {
                        parsedResponse = Soap.apiLabResult("", createduserId, userId, "", pushcardId, labResultId,
                                clinicname, address, date, reson, arr, removeimgarr, Add_labResult.this);
                    }

                } else {
                    // For the session card, the fourth argument carries personId when the type is
                    // 1 and the fifth carries petId when the type is 2. A shared card sends its
                    // owner's userId as the second argument, and the user's own card sends "0".
                    int isType = mSessionManager.getCardData().is_type;
                    String cardId = mSessionManager.getCardData().cardid != null ? String.valueOf(mSessionManager.getCardData().cardid) : "";
                    if (mSessionManager.isSharedCard()) {
                        if (isType == 0) {
                            parsedResponse = Soap.apiLabResult(cardId,
                                    String.valueOf(mSessionManager.getCardData().userId), userId, "",
                                    "", labResultId, clinicname, address, date, reson, arr, removeimgarr, Add_labResult.this);
                        } else if (isType == 1) {
                            parsedResponse = Soap.apiLabResult(cardId,
                                    String.valueOf(mSessionManager.getCardData().userId), userId,
                                    String.valueOf(mSessionManager.getCardData().personId), "",
                                    labResultId, clinicname, address, date, reson, arr, removeimgarr, Add_labResult.this);
                        } else if (isType == 2) {
                            parsedResponse = Soap.apiLabResult(cardId, String.valueOf(mSessionManager.getCardData().userId), userId,
                                    "", String.valueOf(mSessionManager.getCardData().petId), labResultId,
                                    clinicname, address, date, reson, arr, removeimgarr, Add_labResult.this);
                        }
                    } else {
                        if (isType == 0) {
                            parsedResponse = Soap.apiLabResult(cardId, "0", userId, "", "", labResultId,
                                    clinicname, address, date, reson, arr, removeimgarr, Add_labResult.this);
                        } else if (isType == 1) {
                            parsedResponse = Soap.apiLabResult(cardId,
                                    "0", userId, String.valueOf(mSessionManager.getCardData().personId), "",
                                    labResultId, clinicname, address, date, reson, arr, removeimgarr, Add_labResult.this);
                        } else if (isType == 2) {
                            parsedResponse = Soap.apiLabResult(cardId, "0", userId,
                                    "", String.valueOf(mSessionManager.getCardData().petId),
                                    labResultId, clinicname, address, date, reson, arr, removeimgarr, Add_labResult.this);
                        }
                    }
                }
                // error decides which type parsedResponse.o holds: a ProfileModel on success, or a
                // message string on failure.
                error = parsedResponse.error;
                if (!error) {
                    profileModel = (ProfileModel) parsedResponse.o;
                } else {
                    msg = (String) parsedResponse.o;
                }
            } catch (IOException | JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (!error) {
                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Add_labResult.this);
                alertDialog.setTitle("Key of Life");
                alertDialog.setMessage(getString(R.string.success));
                alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The screen closes only after the user confirms the success dialog.
                        finish();
                    }
                });
                alertDialog.show();

            } else {
                Toast.makeText(Add_labResult.this, msg, Toast.LENGTH_SHORT).show();
            }

        }
    }
}
