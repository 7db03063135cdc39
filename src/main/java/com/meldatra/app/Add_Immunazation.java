/*
 * Shows one immunization record as a form where the user can create or edit it, attach photos, and
 * save or delete it through SOAP calls that run on AsyncTasks. Intent extras choose the mode in
 * onCreate: with isfromImmunzation set, the record passed in the intent fills the form and the
 * delete button appears; otherwise every input is enabled for a new entry. The arr list is the
 * shared state for attached images: it holds server URLs of existing documents and local paths of
 * newly cropped photos, while removeimgarr collects the ids of server documents the user removed.
 * Photos go from the camera or gallery through the crop screen before their paths are added to
 * arr. The save button converts the date, validates the form, then passes both lists to
 * AddImmunizationApi.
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
import com.meldatra.app.adapter.MedicalVisitRecycleAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.DocumentImage;
import com.meldatra.app.model.ImmunazationData;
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

public class Add_Immunazation extends BaseActivity {
    private static final int REQUEST_CAMERA_FOR_RESULT = 100;
    /**
     * This value serves twice: as the runtime permission request code for camera access and as the
     * activity request code for the gallery pick. As a result, onRequestPermissionsResult treats
     * code 2 as a camera grant, while onActivityResult treats code 2 as a gallery result.
     */
    private static final int PERMISSION_CAMERA = 2;
    public static final int PERMISSION_WRITE_STORAGE = 3;
    /**
     * Request code for the storage permission prompt raised before opening the gallery;
     * onRequestPermissionsResult matches it to resume chooseFromGallery.
     */
    private static final int PERMISSION_READ_STORAGE = 4;
    EditText txt_ivaccine, txt_itype,txt_iclinic,txt_iaddress, txt_ireason;
    TextView txt_idate, txt_save, photo;
    RecyclerView addphoto;
    TextView txtEdit,btndel;
    LinearLayout receditimg;
    ImmunazationData immunazationDatas;
    MedicalVisitRecycleAdapter imageAdapter;
    /**
     * Image sources shown in the photo list, in display order: document URLs from the server
     * record and local file paths returned by the crop screen. The same list object is handed to
     * each adapter and to AddImmunizationApi, so removals made through the adapter are what gets
     * saved.
     */
    ArrayList<String> arr = new ArrayList<>();
    boolean isfromImmunzation = false;
    String immunizationId = "";
    /**
     * Ids of existing server documents the user removed from the list; sent with the save request
     * next to arr.
     */
    ArrayList<String> removeimgarr = new ArrayList<>();
    public static final String TEMP_PHOTO_FILE_NAME = "temp_profile_pic_camera.png";
    /**
     * Target file for the camera capture; kept across instance state so the path is still known
     * when the camera result arrives after the activity was recreated.
     */
    private File mFileTempMedia;
    public static File cmpImage;
    public static File imgFile;
    /**
     * date holds the value sent to the server in yyyy-MM-dd form; it is set by setDataUi, the date
     * picker and the save handler. month is written by the date picker listener.
     */
    String date, day, month;
    private String pathProfile;
    private static final int REQUEST_GALLERY_FOR_RESULT = 101;
    private static final int REQUEST_CODE_CROP_IMAGE = 102;
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;
    private Uri fileUri;
    private boolean result;
    private String userChoosenTask;
    /**
     * Id of the last document matched by a removal click; each match is also added to
     * removeimgarr.
     */
    String documentid = "";
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    boolean isFromNotification;
    /**
     * The push and creator fields below are filled only when the screen opens from a notification,
     * and AddImmunizationApi uses them to choose the save request arguments.
     */
    String read_and_write ="";
    String createduserId ="";
    String userId;
    String pushTypeId = "";
    String pushUserId = "";
    String pushcardId = "";
    String is_typepush = "";

    EditImageRecyclerAdapter editImageRecyclerAdapter;

    /**
     * Copies all bytes from input to output in 1024-byte chunks until read returns -1 at end of
     * stream. Neither stream is closed here, so the caller keeps ownership of both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {
        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * initUI must run before the mode check because it reads isfromImmunzation and immunizationId
     * from the intent extras. In edit mode the form is filled from the intent and delete is shown;
     * in create mode all inputs are enabled at once and the Edit button is hidden.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__immunazation);
        userId = mSessionManager.getUserId();
        initUI();
        isFromNotification = getIntent().getBooleanExtra("from_notification", false);
        if (isfromImmunzation) {
            getValues();
            btndel.setVisibility(View.VISIBLE);
        } else {
            txt_ivaccine.setEnabled(true);
            txt_itype.setEnabled(true);
            txt_iclinic.setEnabled(true);
            txt_iaddress.setEnabled(true);
            txtEdit.setVisibility(View.GONE);
            txt_ireason.setEnabled(true);
            txt_idate.setEnabled(true);
            txt_save.setVisibility(View.VISIBLE);
            photo.setEnabled(true);
            btndel.setEnabled(true);
        }

        btnlstner();
    }

    /**
     * Loads the record with id immunizationId from the server on the serial executor; the result
     * fills the form and appends its document URLs to arr.
     */
    private void apicall() {
        new EditImmunization(immunizationId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Binds the views and reads the mode extras. When the intent has no extras, isfromImmunzation
     * stays false and immunizationId stays empty, so the screen opens in create mode.
     */
    private void initUI() {
        findViewById(R.id.txt_back).setOnClickListener(this);
        txt_ivaccine = findViewById(R.id.txt_ivaccine);
        txt_itype = findViewById(R.id.txt_itype);
        txt_iclinic = findViewById(R.id.txt_iclinic);
        txt_iaddress = findViewById(R.id.txt_iaddress);
        txtEdit = findViewById(R.id.txtEdit);
        txt_ireason = findViewById(R.id.txt_ireason);
        txt_idate = findViewById(R.id.txt_idate);
        txt_save = findViewById(R.id.txt_save);
        addphoto = findViewById(R.id.addphoto);
        photo = findViewById(R.id.photo);
        receditimg = findViewById(R.id.reeee);
        btndel = findViewById(R.id.btndel);
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            // getBoolean returns false when the key is absent, so only an explicit true extra
            // selects edit mode.
            isfromImmunzation = extra.getBoolean("isfromImmunzation");
            immunizationId = extra.getString("immunizationId");
        }
    }

    /**
     * Called only in edit mode, which initUI sets only when extras exist, so getExtras is non-null
     * here. The record is read from the serialized ImmunazationData extra and shown through
     * setDataUi.
     */
    public void getValues() {

        immunazationDatas = (ImmunazationData) getIntent().getExtras().getSerializable("ImmunazationData");
        setDataUi(immunazationDatas);

        // Notification launches carry card, type and creator ids that later decide which ids the
        // save request sends.
        if (isFromNotification) {
            pushcardId = getIntent().getStringExtra("pushcardId");
            pushTypeId = getIntent().getStringExtra("pushTypeId");
            is_typepush = getIntent().getStringExtra("is_type");
            createduserId = getIntent().getStringExtra("createduserId");
            read_and_write = getIntent().getStringExtra("read_and_write");
            // When the notification's creator is the current session user, the creator id is
            // replaced by "0", the same value sent for non-shared cards in AddImmunizationApi.
            if (createduserId.equals(mSessionManager.getUserId())){
                createduserId = "0";
            }
        }

    }

    /**
     * Copies the record into the inputs, derives the server form of the date, and lists existing
     * documents. Each document URL is added to arr, and the list gets an adapter whose click
     * removes an image.
     */
    private void setDataUi(ImmunazationData immunazationData) {
        txt_ivaccine.setText(immunazationData.vaccine);
        txt_itype.setText(immunazationData.type);
        txt_iclinic.setText(immunazationData.clinic);
        txt_iaddress.setText(immunazationData.address);

        if (immunazationData.date != null){
            String date = immunazationData.date;
            // Dashes are displayed as slashes, so a stored value in dd-MM-yyyy form appears as
            // dd/MM/yyyy; text without dashes is shown unchanged.
            if (date.contains("-")) {
               txt_idate.setText(date.replaceAll("-", "/"));
            } else {
                txt_idate.setText(immunazationData.date);
            }
        }

        txt_ireason.setText(immunazationData.reason);

        String input = immunazationData.date;

        // Only the first 10 characters are parsed, the length of a dd-MM-yyyy value, so any time
        // part that follows is dropped; a shorter string is used whole, and a null date becomes
        // the empty string.
        String datePart = input == null ? "" : input.substring(0, Math.min(10, input.length()));

        //Convert
        DateFormat spf = new SimpleDateFormat("dd-MM-yyyy");
        DateFormat spf2 = new SimpleDateFormat("yyyy-MM-dd");
        Date newDate = null;
        try {
            // A value that does not match dd-MM-yyyy throws here; the exception is logged and
            // newDate stays null.
            newDate = spf.parse(datePart);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // When parsing succeeds the date is reformatted to yyyy-MM-dd for the server, for example
        // a value starting "05-03-" with year Y becomes Y-03-05; when parsing fails, the raw
        // stored value is kept as is.
        date = newDate != null ? spf2.format(newDate) : input;

        if (immunazationData.documents != null) {
            for (int i = 0; i < immunazationData.documents.size(); i++) {
                arr.add(immunazationData.documents.get(i).documentURL);
                // On a click the URL at pos is matched against the record's documents so its id
                // can be reported for removal. Images with no matching document are only dropped
                // from arr.
                imageAdapter = new MedicalVisitRecycleAdapter(arr, this, new ClickListener() {
                    @Override
                    public void onClick(int pos) {
                        for (DocumentImage document : immunazationData.documents) {
                            if (arr.get(pos).equals(document.documentURL)) {
                                documentid = document.documentId;
                                Log.e("hi", documentid);
                                removeimgarr.add(documentid);
                            }
                        }
                        // The removal comes after the lookup because the lookup reads
                        // arr.get(pos); removing first would compare against the wrong entry.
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
     * Wires every button on the form; onCreate calls it after the mode is set up.
     */
    private void btnlstner() {
        txt_idate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate();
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
                // Deletion asks for confirmation first; only the Delete button starts
                // DeleteImmunization, and Cancel just closes the dialog.
                AlertDialog.Builder a_builder = new AlertDialog.Builder(Add_Immunazation.this);
                a_builder.setTitle("Key of Life");

                a_builder.setMessage(R.string.confrmdelet);

                a_builder.setPositiveButton("Delete",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // immunizationId comes from the intent extras and is null when the
                                // extras lack that key, in which case a toast is shown and no
                                // request is made.
                                if (immunizationId != null) {
                                    new DeleteImmunization(immunizationId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                } else {

                                    Toast.makeText(Add_Immunazation.this, "No Record Found", Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                a_builder.setNegativeButton("Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                dialog.dismiss();
                            }
                        });

                AlertDialog alert = a_builder.create();
                alert.show();

            }
        });
        // Switches an existing record from viewing to editing by enabling each input, hiding Edit
        // and showing Save.
        txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txt_ivaccine.setEnabled(true);
                txt_itype.setEnabled(true);
                txt_iclinic.setEnabled(true);
                txt_iaddress.setEnabled(true);
                txtEdit.setVisibility(View.GONE);
                txt_ireason.setEnabled(true);
                txt_idate.setEnabled(true);
                txt_save.setVisibility(View.VISIBLE);
                photo.setEnabled(true);
                btndel.setEnabled(true);
            }
        });
        // Gathers the current input text, rewrites the date for the server, then saves only if
        // isValidInput passes.
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String vacc = txt_ivaccine.getText().toString();
                String type = txt_itype.getText().toString();
                String clinic = txt_iclinic.getText().toString();
                String address = txt_iaddress.getText().toString();
                String date1 = txt_idate.getText().toString();
                String reason = txt_ireason.getText().toString();

                // The displayed date is parsed as dd-MM-yyyy and reformatted to yyyy-MM-dd. Text
                // in another form, such as the slash form written by the picker, throws
                // ParseException, and the date field keeps the value last set by the picker or
                // setDataUi.
                try {
                    SimpleDateFormat formatter1 = new SimpleDateFormat("dd-MM-yyyy");
                    SimpleDateFormat formatter2 = new SimpleDateFormat("yyyy-MM-dd");
                    Date newDate = formatter1.parse(date1);
                    date = formatter2.format(newDate);

                } catch (ParseException e) {
                    e.printStackTrace();
                }

                if (isValidInput()) {
                    // Both image lists are passed by reference, so the task sends arr and
                    // removeimgarr as they stand when it runs.
                    new AddImmunizationApi(userId , immunizationId, vacc, type, clinic, address, reason, date, arr, removeimgarr).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            }
        });
    }

    /**
     * Checks the required fields in order (vaccine, type, date) and stops at the first empty one.
     * It shows an alert naming that field and returns false, so only one alert appears per save
     * attempt.
     */
    private boolean isValidInput() {

        if (TextUtils.isEmpty(txt_ivaccine.getText().toString().trim())) {
            AlertDialog.Builder a_builder = new AlertDialog.Builder(Add_Immunazation.this);
            a_builder.setTitle("Key of Life");

            a_builder.setMessage(R.string.vaccine);

            a_builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = a_builder.create();
            alert.show();
            return false;
        }
        // The vaccine and date checks trim whitespace first; this type check does not.
        if (TextUtils.isEmpty(txt_itype.getText().toString())) {
            AlertDialog.Builder a_builder = new AlertDialog.Builder(Add_Immunazation.this);
            a_builder.setTitle("Key of Life");

            a_builder.setMessage(R.string.type);

            a_builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = a_builder.create();
            alert.show();
            return false;
        }

        if (TextUtils.isEmpty(txt_idate.getText().toString().trim())) {
            AlertDialog.Builder a_builder = new AlertDialog.Builder(Add_Immunazation.this);
            a_builder.setTitle("Key of Life");

            a_builder.setMessage(R.string.date);

            a_builder.setPositiveButton("OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                        }
                    });
            AlertDialog alert = a_builder.create();
            alert.show();
            return false;
        }

        return true;

    }

    /**
     * Opens a date picker preset to today. A chosen date is shown in the form as MM/dd/yyyy and
     * stored in date as yyyy-MM-dd.
     */
    private void selectdate() {
        Utils.hideKeyboard(this);
        final Calendar calendar = Calendar.getInstance();
        DatePickerDialog.OnDateSetListener listner = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // monthOfYear is zero-based, so one is added for display: index 2 gives "3".
                String sM = String.valueOf(monthOfYear + 1);
                String sD = String.valueOf(dayOfMonth);
                String sY = String.valueOf(year);

                // Month and day are padded to two digits, so monthOfYear 2 and dayOfMonth 5 give
                // "03" and "05".
                if (monthOfYear < 9) {
                    month = "0".concat(sM);
                } else {
                    month = String.valueOf(monthOfYear + 1);
                }
                String day;
                if (dayOfMonth <= 9) {
                    day = "0".concat(sD);
                } else {
                    day = String.valueOf(dayOfMonth);
                }

                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                // With the values above, the text becomes "03/05/" plus the year, and date becomes
                // the year plus "-03-05".
                txt_idate.setText(month.concat("/").concat(day).concat("/").concat(sY));
                date = sY.concat("-").concat(month).concat("-").concat(day);
            }
        };
        DatePickerDialog datePicker = new DatePickerDialog(this, listner,
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
                calendar.get(Calendar.DAY_OF_MONTH));
        datePicker.show();
    }


    /**
     * Offers camera, gallery or cancel. Each source starts only when its permissions are already
     * held; otherwise the permission request is raised and the action resumes in
     * onRequestPermissionsResult.
     */
    private void selectImage() {

        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Options are matched by their label text, so the labels here and in the options
                // array must stay identical.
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

    /**
     * Opens the system picker for images; the result comes back through onActivityResult under
     * request code PERMISSION_CAMERA.
     */
    private void chooseFromGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        startActivityForResult(pickPhoto, PERMISSION_CAMERA);
    }

    /**
     * On API 23 and above, both read and write storage must be granted to return true. If either
     * is missing, both are requested under PERMISSION_READ_STORAGE and false is returned, so the
     * caller waits for the callback.
     */
    private boolean isReadPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {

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
     * Same pattern for the camera: true only when camera and write storage are both granted on API
     * 23 and above. Otherwise both are requested under PERMISSION_CAMERA and false is returned.
     */
    public boolean isCameraPermissionGranted() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {

                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation

            return true;
        }
    }

    /**
     * Resumes the action that triggered the request when it is granted; a denial does nothing
     * further.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CAMERA:
                // Only the first result is checked, which is the CAMERA entry for this request and
                // READ_EXTERNAL_STORAGE for the storage one.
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
     * Saves the capture file so the camera result can still be found if the activity is destroyed
     * while the camera app is open.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("temp_file", mFileTempMedia);
    }

    /**
     * Restores the capture file saved above before onActivityResult can read it.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mFileTempMedia = (File) savedInstanceState.getSerializable("temp_file");
    }

    /**
     * Creates a uniquely named capture file, prefixed with the current time in milliseconds, and
     * asks a camera app to write the photo into it. The result arrives in onActivityResult under
     * REQUEST_CODE_TAKE_PICTURE.
     */
    private void takePicture() {
        String status = Environment.getExternalStorageState();
        if (status.equals(Environment.MEDIA_MOUNTED) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // only the file:// Uri below needs shared storage
            mFileTempMedia = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        } else {
            // Internal storage is used on API 24 and above, and whenever shared storage is not
            // mounted.
            mFileTempMedia = new File(getFilesDir(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Read permission on the output URI is granted to the receiving camera app.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Environment.MEDIA_MOUNTED.equals(status)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
                // On API 24 and above, the FileProvider content URI replaces the values set just
                // before it, because passing a file URI to another app throws
                // FileUriExposedException there.
                fileUri = FileProvider.getUriForFile(this, "com.meldatra.provider", mFileTempMedia);
            } else {
                if (Environment.MEDIA_MOUNTED.equals(status)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            // Extra hints for the camera app; the photo is still read back from the capture file,
            // not from returned data.
            intent.putExtra("return-data", true);
            intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);

        } catch (Exception e) {
            // Any failure to build the URI or start the camera is only logged, and no result
            // callback will follow.
            Log.d("CAMERA", "cannot take picture", e);
        }

    }


    /**
     * Only RESULT_OK results are handled, so a cancelled camera, gallery or crop leaves arr and
     * the form unchanged. Camera and gallery results both go to the crop screen, and only the crop
     * result adds a path to arr.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // The photo was written to mFileTempMedia, so its path becomes the input for the
                // crop screen.
                pathProfile = mFileTempMedia.getPath();
                startCropImage();

            } else if (requestCode == PERMISSION_CAMERA) {
                // Gallery result, under the request code shared with the camera permission.
                Uri selectedImage = data.getData();
                InputStream imageStream = null;
                try {
                    imageStream = getContentResolver().openInputStream(selectedImage);
                    // The stream is decoded only to check that the pick is a readable image; when
                    // decoding returns null, no crop is started.
                    Bitmap bmp = BitmapFactory.decodeStream(imageStream, null, null);
                    imageStream.close();
                    if (bmp == null) {

                    } else {
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        // Get the cursor
                        Cursor cursor;
                        // The DATA column gives a file path for the picked URI, which
                        // Utils.readablePath then resolves for the crop screen.
                        cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
                        // Move to first row
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        pathProfile = cursor.getString(columnIndex);
                        pathProfile = Utils.readablePath(this, selectedImage, pathProfile);
                        if (!TextUtils.isEmpty(pathProfile)) {
                        }
                        startCropImage();

                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
                // The crop screen returns the cropped file path in the "image-path" extra; a null
                // path adds nothing.
                pathProfile = data.getStringExtra("image-path");
                if (!TextUtils.isEmpty(pathProfile)) {
                }
                if (pathProfile == null) {
                } else {
                    // A cropped photo is added by its local path and the list gets a new adapter
                    // over the same arr.
                    arr.add(pathProfile);
                    imageAdapter = new MedicalVisitRecycleAdapter(arr, this, new ClickListener() {
                        @Override
                        public void onClick(int pos) {
                            // New records have no immunazationDatas, so the document lookup is
                            // skipped and the image is only removed from arr.
                            if (immunazationDatas != null && immunazationDatas.documents != null) {
                                for (DocumentImage document : immunazationDatas.documents) {
                                    if (arr.get(pos).equals(document.documentURL)) {
                                        documentid = document.documentId;
                                        Log.e("hi", documentid);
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

    /**
     * Opens the crop screen for the picked image.
     */

    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", pathProfile);
        intent.putExtra("scale", false);
        // Equal aspectX and aspectY values ask the crop screen for a square crop, and scale false
        // is passed alongside them.
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }


    //api calls


    private class EditImmunization extends AsyncTask<Void, Void, Void> {
        /**
         * Record returned by the server; read in onPostExecute only when error is false.
         */
        private ImmunazationData immunazationData;
        private boolean error;
        private String msg;
        private Dialog mProgressDialog;
        String immunizationId;

        /**
         * The progress dialog is created here, on the thread that builds the task, and shown in
         * onPreExecute.
         */
        public EditImmunization(String id) {
            this.immunizationId = id;
            mProgressDialog = showDialog(Add_Immunazation.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            // Runs off the main thread. It sends the session user id, the personId of the card in
            // the session and the record id. IO and JSON failures are caught into error and msg so
            // onPostExecute can report them.
            try {
                ParsedResponse response = Soap.apieditImmunzation(mSessionManager.getUserId(), String.valueOf(mSessionManager.getCardData().personId),
                        immunizationId, Add_Immunazation.this);

                error = response.error;
                if (!error) {
                    immunazationData = (ImmunazationData) response.o;
                } else {
                    msg = (String) response.o;
                }
            } catch (IOException e) {
                error = true;
                msg = e.getMessage();
            } catch (JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        /**
         * Runs on the main thread after the request. On success it fills the inputs and appends
         * each document URL to arr with a removal-aware adapter; on failure it shows msg in a
         * toast.
         */
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            if (!error) {
                int i;
                txt_ivaccine.setText(immunazationData.vaccine);
                txt_itype.setText(immunazationData.type);
                txt_iclinic.setText(immunazationData.clinic);
                txt_iaddress.setText(immunazationData.address);
                // The date is shown exactly as the server returns it, without the dash-to-slash
                // change that setDataUi applies.
                txt_idate.setText(immunazationData.date);
                txt_ireason.setText(immunazationData.reason);


                if (immunazationData.documents != null) {
                    for (i = 0; i < immunazationData.documents.size(); i++) {
                        arr.add(immunazationData.documents.get(i).documentURL);
                        imageAdapter = new MedicalVisitRecycleAdapter(arr, Add_Immunazation.this, new ClickListener() {
                            @Override
                            public void onClick(int pos) {
                                for (DocumentImage document : immunazationData.documents) {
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
                Toast.makeText(Add_Immunazation.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Sends the form to the server as an add or update, identified by immunizationId, together
     * with the images to keep or upload and the document ids to remove. On success an alert is
     * shown whose OK button closes the screen.
     */
    private class AddImmunizationApi extends AsyncTask<Void, Void, Void> {
        private String msg;
        private boolean error;
        private ProfileModel profileModel;
        private Dialog mProgressDialog;
        String userId, type, vaccine, date, clinic, address, reason, immunizationId;
        ArrayList<String> arr, removeimgarr;

        /**
         * The arguments are stored as given; arr and removeimgarr are the activity's own lists,
         * not copies.
         */
        public AddImmunizationApi(String userId, String immunizationId,String vaccine, String type, String clinic, String address, String reason, String date, ArrayList<String> arr, ArrayList<String> removeimgarr) {
            this.userId = userId;
            this.type = type;
            this.vaccine = vaccine;
            this.date = date;
            this.arr = arr;
            this.address = address;
            this.removeimgarr = removeimgarr;
            this.reason = reason;
            this.clinic = clinic;
            this.immunizationId = immunizationId;
            mProgressDialog = showDialog(Add_Immunazation.this);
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
                // The session user id is read again here and replaces the value passed to the
                // constructor.
                userId = mSessionManager.getUserId();
                // Notification launches send an empty card id and the creator id from the intent.
                // The push card id is sent only when is_typepush is not "0".
                if (isFromNotification) {
                    if (is_typepush.equals("0")){
                        response = Soap.apiAddImmunization("", createduserId, userId, "",
                                immunizationId, vaccine, type, clinic, address, date ,reason, arr, removeimgarr, Add_Immunazation.this);
                    }else {
                        response = Soap.apiAddImmunization("", createduserId, userId, pushcardId,
                                immunizationId, vaccine, type, clinic, address, date ,reason, arr, removeimgarr, Add_Immunazation.this);
                    }

                } else {
                    // The card id stays empty when the session card has no cardid.
                    String cardId = "";
                    if(mSessionManager.getCardData().cardid != null){
                        cardId = String.valueOf(mSessionManager.getCardData().cardid);
                    }
                    // A shared card sends the card owner's userId in the second argument, while a
                    // card of the user's own sends "0". In both cases the card's personId is sent
                    // only when is_type is not 0.
                    if (mSessionManager.isSharedCard()) {
                        if (mSessionManager.getCardData().is_type ==0){
                            response = Soap.apiAddImmunization(cardId, String.valueOf(mSessionManager.getCardData().userId), userId, "",
                                immunizationId, vaccine, type, clinic, address, date ,reason, arr, removeimgarr, Add_Immunazation.this);
                        }else {
                            response = Soap.apiAddImmunization(cardId, String.valueOf(mSessionManager.getCardData().userId), userId, String.valueOf(mSessionManager.getCardData().personId),
                                immunizationId, vaccine, type, clinic, address, date ,reason, arr, removeimgarr, Add_Immunazation.this);
                        }
                    } else {
                        if (mSessionManager.getCardData().is_type ==0){
                            response = Soap.apiAddImmunization(cardId, "0", userId, "",
                                immunizationId, vaccine, type, clinic, address, date ,reason, arr, removeimgarr, Add_Immunazation.this);
                        }else {
                            response = Soap.apiAddImmunization(cardId, "0", userId, String.valueOf(mSessionManager.getCardData().personId),
                                immunizationId, vaccine, type, clinic, address, date ,reason, arr, removeimgarr, Add_Immunazation.this);
                        }
                    }
                }
                // The response payload is a ProfileModel on success and an error message string on
                // failure.
                error = response.error;
                if (!error) {
                    profileModel = (ProfileModel) response.o;
                } else {
                    msg = (String) response.o;
                }
            } catch (IOException e) {
                error = true;
                msg = e.getMessage();
            } catch (JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            // Success waits for the user to confirm, so finish runs only after OK is tapped.
            if (!error) {

                AlertDialog.Builder a_builder = new AlertDialog.Builder(Add_Immunazation.this);
                a_builder.setTitle("Key of Life");

                a_builder.setMessage(getString(R.string.success));

                a_builder.setPositiveButton("OK",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                finish();
                            }
                        });
                AlertDialog alert = a_builder.create();
                alert.show();
            } else {

                Toast.makeText(Add_Immunazation.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes the record by id and closes the screen on success.
     */
    private class DeleteImmunization extends AsyncTask<Void, Void, Void> {
        private ImmunazationData immunazationData;
        private boolean error;
        private String msg;
        private Dialog mProgressDialog;
        String immunizationId;

        public DeleteImmunization(String immunizationId) {
            this.immunizationId = immunizationId;
            mProgressDialog = showDialog(Add_Immunazation.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... arg0) {
            try {
                // Only the error flag is taken from the response; msg is set solely by the caught
                // exceptions.
                ParsedResponse response = Soap.apidelimmunazation(immunizationId, Add_Immunazation.this);
                error = response.error;
            } catch (IOException e) {
                error = true;
                msg = e.getMessage();
            } catch (JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            mProgressDialog.dismiss();
            // On success the activity finishes at once, without a confirmation message.
            if (!error) {
                finish();
            } else {
                Toast.makeText(Add_Immunazation.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
