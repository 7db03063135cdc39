/*
 * Implements the screen that creates or edits a special-diet entry: a time of day picked from a
 * wheel, food, portion, notes and a list of attached photos. initUI reads the
 * "isfromSpecialDietEdit" extra, and in edit mode onCreate calls getValues, which loads a
 * serialized SpecialDiet into the fields and the photo list. A photo comes from the camera or the
 * gallery, goes through CropImage, and the cropped path is appended to the shared arr list that
 * backs the RecyclerView adapter. Save runs PostSpecialDietData on the serial executor, which
 * builds the Soap.apiAddSpecialDiet arguments from notification extras or from the session's card
 * data. Delete runs DeleteSpecialDiet, which finishes the activity on success.
 */
package com.meldatra.app;

import android.Manifest;
import android.app.Activity;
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
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.adapter.MedicalVisitRecycleAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.DocumentImage;
import com.meldatra.app.model.EditLabData;
import com.meldatra.app.model.ProfileModel;
import com.meldatra.app.model.ReminderData;
import com.meldatra.app.model.SpecialDiet;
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
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;

public class Add_Special_Diet_Activity extends BaseActivity {

    /**
     * Suffix for camera capture files: takePicture prefixes it with System.currentTimeMillis(), so
     * each capture gets its own name of the form "<millis>temp_profile_pic_camera.png".
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_profile_pic_camera.png";
    /**
     * These request codes go to requestPermissions, and onRequestPermissionsResult switches on
     * them to resume the camera or gallery action once the user grants access.
     */
    private static final int PERMISSION_CAMERA = 2;
    private static final int PERMISSION_READ_STORAGE = 4;
    public static final int PERMISSION_WRITE_STORAGE = 3;
    /**
     * Image paths shown by the adapter and sent on save. In edit mode it starts with the server
     * document URLs; each cropped local path is then appended. The adapter callbacks remove
     * entries by position from this same list.
     */
    ArrayList<String> arr = new ArrayList<>();
    /**
     * Document ids of loaded server images that the user removed from the list, collected by the
     * adapter click callbacks.
     */
    ArrayList<String> removeimgarr = new ArrayList<>();
    public static File cmpImage;
    MedicalVisitRecycleAdapter imageAdapter;
    RecyclerView addphoto;
    TextView photo, btnDelete;
    TextView txt_save, txtEdit;
    LinearLayout recimg, receditimg;
    private boolean result;
    private String userChoosenTask;
    private int REQUEST_CAMERA = 0;
    private int SELECT_FILE = 1;
    Calendar calendar;
    TextView txtTime;
    /**
     * Set by initUI from the intent extras. onCreate reads it only after initUI has run, so that
     * call order must stay.
     */
    private boolean isfromSpecialDietEdit = false;
    /**
     * Target file for the camera app. onSaveInstanceState keeps it so that onActivityResult still
     * has the path if the activity is recreated while the camera is in front.
     */
    private File mFileTempMedia;
    private static final int REQUEST_CAMERA_FOR_RESULT = 100;
    private static final int REQUEST_GALLERY_FOR_RESULT = 101;
    private static final int REQUEST_CODE_CROP_IMAGE = 102;
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;
    /**
     * Path handed from the camera or gallery branch to startCropImage, then overwritten with the
     * cropped path from the crop result.
     */
    private String pathProfile;
    public static File imgFile;
    private DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault());
    private DateFormat sdf1 = new SimpleDateFormat("hh:mm aa", java.util.Locale.getDefault());
    String date;
    boolean isFromNotification;
    String petId, userId;
    EditText txtNote, txtFood, txtPortion, txt_mname, txt_mtype, txt_mdosage, txt_mcount, txt_mpharmacy, txt_mnote, txt_mamount;
    SpecialDiet specialDiet;
    private Uri fileUri;
    /**
     * Stays "" for a new entry and becomes the loaded entry's id in edit mode. It is sent
     * unchanged to apiAddSpecialDiet.
     */
    String specialDietId = "";
    String read_and_write = "";
    /**
     * Extras used only when the screen is opened from a notification. getValues replaces
     * createduserId with "0" when it equals the session user.
     */
    String day, createduserId = "", pushTypeId = "", pushUserId = "", pushcardId = "", is_typepush = "";
    String month, format;
    String fulltime, timeString, hh, mm;


    /**
     * Copies in 1024-byte chunks until read returns -1; for example, 2500 bytes are written as
     * 1024, 1024 and 452. Neither stream is closed here, so the caller owns both.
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
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_special_diet);
        initUI();
        btnlstner();
        // Must be read before getValues runs, because getValues uses it to decide whether to load
        // the notification extras.
        isFromNotification = getIntent().getBooleanExtra("from_notification", false);

        // Edit mode shows the delete button and fills the fields; the inputs stay as the layout
        // defines them until txtEdit is tapped. New mode goes straight to the editable state with
        // the save button visible.
        if (isfromSpecialDietEdit) {
            btnDelete.setVisibility(View.VISIBLE);
            getValues();
        } else {
            txtEdit.setVisibility(View.GONE);
            txt_save.setVisibility(View.VISIBLE);
            photo.setEnabled(true);
            txtNote.setEnabled(true);
            txtFood.setEnabled(true);
            txtTime.setEnabled(true);
            txtPortion.setEnabled(true);
        }


    }

    /**
     * Binds the views, installs the delete confirmation and the Edit handler, and reads the edit
     * flag that onCreate depends on.
     */
    private void initUI() {
        findViewById(R.id.txt_back).setOnClickListener(this);
        addphoto = findViewById(R.id.addphoto);
        photo = findViewById(R.id.photo);
        receditimg = findViewById(R.id.receditimg);
        recimg = findViewById(R.id.reeee);
        txt_save = findViewById(R.id.txt_save);
        txtEdit = findViewById(R.id.txtEdit);
        txtNote = findViewById(R.id.txtNotes);
        txtFood = findViewById(R.id.txtFood);
        txtTime = findViewById(R.id.txtTime);
        txtPortion = findViewById(R.id.txtPortion);
        btnDelete = findViewById(R.id.btndel);
        btnDelete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Add_Special_Diet_Activity.this);
                builder.setTitle("Key of Life");
                builder.setMessage(R.string.confrmdelet);

                builder.setPositiveButton(
                        "Delete",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                // specialDiet is assigned only in getValues, that is in edit mode,
                                // which is also when the delete button is shown. An id of 0 is
                                // treated as having no record to delete.
                                if (specialDiet.specialDietId != 0) {
                                    // Chooses the owner id. From a notification it uses
                                    // createduserId, or the session user when getValues set it to
                                    // "0" because the creator is the current user. Otherwise it
                                    // uses the card owner's userId. Integer.parseInt throws if the
                                    // chosen string is not numeric.
                                    new DeleteSpecialDiet(new WeakReference<>(Add_Special_Diet_Activity.this), isFromNotification
                                            ? Integer.parseInt("0".equals(createduserId) ? mSessionManager.getUserId() : createduserId) : mSessionManager.getCardData().userId,
                                            specialDiet.specialDietId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                                } else {
                                    Toast.makeText(Add_Special_Diet_Activity.this, "No Record Found", Toast.LENGTH_SHORT).show();
                                }

                            }
                        }
                );
                builder.setNegativeButton(
                        "Cancel",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();
                            }
                        }
                );
                builder.show();
            }
        });
        // The edit flag is read here from the extras, ahead of the check in onCreate.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            isfromSpecialDietEdit = extras.getBoolean("isfromSpecialDietEdit");
        }
        // Tapping Edit unlocks the inputs and swaps the Edit label for the save button.
        txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                txtEdit.setVisibility(View.GONE);
                txt_save.setVisibility(View.VISIBLE);
                photo.setEnabled(true);
                txtNote.setEnabled(true);
                txtFood.setEnabled(true);
                txtTime.setEnabled(true);
                txtPortion.setEnabled(true);

                btnDelete.setEnabled(true);
            }
        });
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
    }

    /**
     * Precondition: the intent extras must carry a "SpecialDiet" Serializable. The bundle and the
     * object are dereferenced without checks.
     */
    public void getValues() {
        // The session user id is the userId that the save button later passes to
        // PostSpecialDietData.
        userId = mSessionManager.getUserId();
        Bundle bundle = getIntent().getExtras();
        specialDiet = (SpecialDiet) bundle.getSerializable("SpecialDiet");

        petId = String.valueOf(specialDiet.petId);
        specialDietId = String.valueOf(specialDiet.specialDietId);
        // Fills the UI before the notification extras are read; setDataUi does not use them.
        setDataUi(specialDiet);
        if (isFromNotification) {
            pushcardId = getIntent().getStringExtra("pushcardId");
            pushTypeId = getIntent().getStringExtra("pushTypeId");
            is_typepush = getIntent().getStringExtra("is_type");
            createduserId = getIntent().getStringExtra("createduserId");
           read_and_write  = getIntent().getStringExtra("read_and_write");
            // createduserId must be present in notification intents, since equals is called on it.
            // A match with the session user becomes "0", which the delete handler maps back to the
            // session id and the save task sends as is.
            if (createduserId.equals(mSessionManager.getUserId())) {
                createduserId = "0";
            }
        }
    }


    /**
     * Copies the entry into the inputs. date keeps the time text as loaded, and each document URL
     * is added to arr.
     */
    private void setDataUi(SpecialDiet specialDiet) {
        txtTime.setText(specialDiet.time);
        date = txtTime.getText().toString();
        txtPortion.setText(specialDiet.portion);
        txtFood.setText(specialDiet.food);
        txtNote.setText(specialDiet.notes);
        if (specialDiet.documents != null) {

            // Each pass appends one URL and installs a fresh adapter over the same arr, so after
            // the loop the adapter shows every document.
            for (int i = 0; i < specialDiet.documents.size(); i++) {
                arr.add(specialDiet.documents.get(i).documentURL);
                imageAdapter = new MedicalVisitRecycleAdapter(arr, this, new ClickListener() {
                    @Override
                    public void onClick(int position) {
                        // Looks up the URL at the tapped position among the loaded documents and
                        // records its id before arr.remove runs; removing first would shift the
                        // positions and record the wrong item.
                        for (DocumentImage document : specialDiet.documents) {
                            if (arr.get(position).equals(document.documentURL)) {
                                removeimgarr.add(document.documentId);
                            }
                        }
                        arr.remove(position);
                        imageAdapter.notifyDataSetChanged();
                    }

                });

                addphoto.addItemDecoration(new SpacesItemDecoration(1));
                addphoto.setAdapter(imageAdapter);
            }
        }
    }


    /**
     * Wires the three interactive controls: the photo picker, save (guarded by isValidInput) and
     * the time wheel.
     */
    private void btnlstner() {

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();
            }
        });
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isValidInput()) {
                    String strTime = txtTime.getText().toString();
                    String food = txtFood.getText().toString();
                    String portion = txtPortion.getText().toString();
                    String note = txtNote.getText().toString();
                    // Passes the live arr list itself, so the task sends whatever the list holds
                    // when it is constructed and runs.
                    new PostSpecialDietData(userId, strTime, food, portion, note, arr).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            }
        });

        txtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                timeWheel();
            }
        });

    }

    /**
     * Checks time, portion and note in that order. The first empty field shows an alert and
     * returns false. Food is not checked, and only the time text is trimmed before the emptiness
     * test.
     */
    private boolean isValidInput() {
        if (TextUtils.isEmpty(txtTime.getText().toString().trim())) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Add_Special_Diet_Activity.this);
            builder.setTitle("Key of Life");
            builder.setMessage("Please enter time");

            builder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            builder.show();
            return false;
        } else if (TextUtils.isEmpty(txtPortion.getText().toString())) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Add_Special_Diet_Activity.this);
            builder.setTitle("Key of Life");
            builder.setMessage("Please enter portion");

            builder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            builder.show();
            return false;
        } else if (TextUtils.isEmpty(txtNote.getText().toString())) {
            androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Add_Special_Diet_Activity.this);
            builder.setTitle("Key of Life");
            builder.setMessage(getString(R.string.note));

            builder.setPositiveButton(
                    "OK",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    }
            );
            builder.show();
            return false;
        } else
            return true;
    }

    /**
     * Saves the entry on a background thread: a progress dialog is shown in onPreExecute, the SOAP
     * call runs in doInBackground, and the outcome is shown in onPostExecute.
     */
    private class PostSpecialDietData extends AsyncTask<Void, Void, Void> {
        String userId, type, name, count, amount, pharmacy, note, dosage, medicationId;
        private boolean error;
        private String msg;
        private ProfileModel profileModel;
        private Dialog mProgressDialog;
        ArrayList<ReminderData> timearr;
        String time, food, portion, notes;
        ArrayList<String> arr;
        ArrayList<String> removeimgarr;

        public PostSpecialDietData(String userId, String time, String food, String portion, String notes, ArrayList<String> arr) {
            this.userId = userId;

            this.time = time;
            this.food = food;
            this.portion = portion;
            this.notes = notes;
            this.arr = arr;
            // The progress dialog is created in the constructor, so the task must be built on the
            // UI thread; it is shown in onPreExecute.
            mProgressDialog = showDialog(Add_Special_Diet_Activity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {


                ParsedResponse response;

                // Three argument layouts. From a notification: an empty card id, the creator id,
                // the session user and pushcardId where the pet id goes. Shared card: the card id,
                // the card owner's userId, the session user and the pet id. Own card: the same,
                // but with "0" as the owner.
                if (isFromNotification)
                    response = Soap.apiAddSpecialDiet("", createduserId,
                            mSessionManager.getUserId(), pushcardId, time,
                            food, portion, notes, specialDietId, arr,
                            Add_Special_Diet_Activity.this);
                else {

                    // Falls back to "" when the card data has no cardid.
                    String cardid = mSessionManager.getCardData().cardid != null ? String.valueOf(mSessionManager.getCardData().cardid) : "";

                    if (mSessionManager.isSharedCard()) {
                        response = Soap.apiAddSpecialDiet(cardid, String.valueOf(mSessionManager.getCardData().userId),
                                mSessionManager.getUserId(), String.valueOf(mSessionManager.getCardData().petId),
                                time, food, portion, notes, specialDietId, arr,
                                Add_Special_Diet_Activity.this);

                    } else {
                        response = Soap.apiAddSpecialDiet(cardid, "0", mSessionManager.getUserId(),
                                String.valueOf(mSessionManager.getCardData().petId), time, food, portion, notes, specialDietId, arr,
                                Add_Special_Diet_Activity.this);
                    }
                }

                // response.o holds a ProfileModel on success and the message String on error; the
                // cast depends on that contract.
                error = response.error;
                if (!error) {
                    profileModel = (ProfileModel) response.o;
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
            // On success the task finishes directly when medicationId is non-empty. Otherwise it
            // shows a success alert whose OK button finishes the activity.
            if (!error) {
                if (!TextUtils.isEmpty(medicationId)) {
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Add_Special_Diet_Activity.this);
                    builder.setTitle("Key of Life");
                    builder.setMessage(getString(R.string.successMedication));

                    builder.setPositiveButton(
                            "OK",
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int which) {

                                    finish();

                                }
                            }
                    );
                    builder.show();
                }
            } else {
                // Any failure leaves the screen open with its data, so the user can retry the
                // save.
                Toast.makeText(Add_Special_Diet_Activity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Matches the chosen option by its label. Each permission helper either returns true and the
     * action runs at once, or it requests access, and onRequestPermissionsResult resumes the
     * action.
     */
    private void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(Add_Special_Diet_Activity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    if (isCameraPermissionGranted())
                        takePicture();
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
        Intent photoPickerIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        photoPickerIntent.setType("image/*");
        // Request code 2 is the literal that the gallery branch of onActivityResult matches.
        startActivityForResult(photoPickerIntent, 2);

    }

    /**
     * Below Android M, permissions are granted at install time, so the method returns true. On
     * newer versions it needs both storage permissions and requests both together.
     */
    private boolean isReadPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_STORAGE);
            return false;
        }

        return true;
    }

    /**
     * Needs both camera and write-storage permission; when either is missing, both are requested
     * under PERMISSION_CAMERA.
     */
    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED
                    && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            }

            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
            return false;
        }

        return true;
    }

    /**
     * Only the first grant result is checked: CAMERA for the camera request and
     * READ_EXTERNAL_STORAGE for the gallery request.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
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
            default:
                break;
        }

    }


    private void takePicture() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // only the file:// Uri below needs shared storage

            mFileTempMedia = new File(Environment.getExternalStorageDirectory(),
                    System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTempMedia = new File(getFilesDir(),
                    System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Adds a read grant on the Uri so the camera app can open the output target it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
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
        // File is Serializable, so the capture path can be stored in the state bundle directly.
        outState.putSerializable("temp_file", mFileTempMedia);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mFileTempMedia = (File) savedInstanceState.getSerializable("temp_file");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {


            // The camera wrote into mFileTempMedia, so its path becomes the crop input.
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                //photo from camera
                pathProfile = mFileTempMedia.getPath();

                startCropImage();

            } else if (requestCode == 2) {
                // The stream is decoded only to confirm the Uri is a readable image. Only when
                // decoding succeeds is the DATA column queried and resolved through
                // Utils.readablePath before cropping.
                final Uri selectedImage = data.getData();
                Bitmap bitmap = null;
                try {
                    InputStream input = getContentResolver().openInputStream(selectedImage);
                    bitmap = BitmapFactory.decodeStream(input, null, null);
                    input.close();
                    if (bitmap != null) {

                        String[] filePath = {MediaStore.Images.Media.DATA};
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
                // The cropper returns the new file in the "image-path" extra; a null path ends the
                // handling without changing the list.
                pathProfile = data.getStringExtra("image-path");


                if (!TextUtils.isEmpty(pathProfile)) {

                }

                if (pathProfile == null) return;

                arr.add(pathProfile);
                imageAdapter = new MedicalVisitRecycleAdapter(arr, this, new ClickListener() {
                    @Override
                    public void onClick(int position) {
                        // In new mode specialDiet is null, so removing a freshly cropped photo
                        // records no document id.
                        if (specialDiet != null && specialDiet.documents != null) {
                            for (DocumentImage document : specialDiet.documents) {
                                if (arr.get(position).equals(document.documentURL)) {
                                    removeimgarr.add(document.documentId);
                                }
                            }
                        }
                        arr.remove(position);
                        imageAdapter.notifyDataSetChanged();
                    }
                });
                addphoto.addItemDecoration(new SpacesItemDecoration(1));
                addphoto.setAdapter(imageAdapter);
            }
        }

    }


    /**
     * Passes the path with scaling off and a 3:3 aspect, which is a square crop, and waits for
     * REQUEST_CODE_CROP_IMAGE.
     */
    private void startCropImage() {
        Intent intent = new Intent(Add_Special_Diet_Activity.this, CropImage.class);
        intent.putExtra("image-path", pathProfile);
        intent.putExtra("scale", false);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }


    /**
     * Static and holding the activity only through a WeakReference. The constructor still calls
     * reference.get(), so the activity must be alive when the task is created.
     */
    private static class DeleteSpecialDiet extends AsyncTask<Void, Void, Void> {
        private EditLabData editLabData;
        private boolean error;
        private String msg;
        private Dialog mProgressDialog;
        private WeakReference<Add_Special_Diet_Activity> reference;
        int userId;
        int specialDietId;

        public DeleteSpecialDiet(WeakReference<Add_Special_Diet_Activity> reference, int userId, int specialDietId) {
            this.userId = userId;
            this.specialDietId = specialDietId;
            mProgressDialog = reference.get().showDialog(reference.get());
            this.reference = reference;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {

                // Calls the delete API with the chosen owner id, an empty second argument and the
                // entry id.
                ParsedResponse response = Soap.apideleteSpecialDiet(userId, "", specialDietId,
                        reference.get());
                error = response.error;
            } catch (IOException | JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // If the activity has been collected, all UI work is skipped, including dismissing the
            // progress dialog.
            if (reference.get() != null) {

                mProgressDialog.dismiss();
                if (!error) {

                    reference.get().finish();

                } else {
                    Toast.makeText(reference.get(), msg, Toast.LENGTH_SHORT).show();
                }

            }

        }
    }

    /**
     * Shows timeType in a wheel inside a bottom dialog that is 250dp tall; at a density of 2.0
     * that is 500 px. Done writes the chosen label into txtTime.
     */
    private void timeWheel() {

        final View wlViewOption = LayoutInflater.from(this).inflate(R.layout.wheel_view_new, null);
        final WheelView wv;
        TextView txt_done, txt_cancel;

        wv = wlViewOption.findViewById(R.id.wheel_view_wv);
        txt_cancel = wlViewOption.findViewById(R.id.txt_cancel);
        txt_done = wlViewOption.findViewById(R.id.txt_done);

        wv.setOffset(1);
        wv.setItems(Arrays.asList(timeType));
        wv.setSelection(1);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                // timeString is a field that is not cleared when the wheel is reopened, so it
                // keeps the last item scrolled to in any earlier opening.
                timeString = item;
            }
        });

        final Dialog dialog = new Dialog(Add_Special_Diet_Activity.this, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(wlViewOption);
        int px = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, px);
        dialog.show();
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // use the item picked while scrolling, otherwise the one currently shown
                if (timeString != null) {
                    txtTime.setText(timeString);
                    dialog.dismiss();

                } else {
                    txtTime.setText(wv.getSelectedItem());
                    dialog.dismiss();

                }
            }
        });

    }

    /**
     * The labels offered by the wheel. The chosen label is the literal time text that is saved.
     */
    String[] timeType = {"MORNING", "AFTER NOON", "EVENING"};


}
