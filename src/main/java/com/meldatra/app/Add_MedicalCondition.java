/*
 * Drives a screen for creating, viewing, editing or deleting one medical condition made of a name,
 * a list of chosen medications and attached photos. onCreate reads the intent extras and starts
 * GetMedications to fill the picker list. It then either fills the form from a serialized
 * MedicalConditionData (view mode, where Edit unlocks the inputs) or opens the form editable for a
 * new record. Medications picked from a bottom wheel dialog go into two parallel name and id
 * lists. Photos from the camera or gallery pass through CropImage, and their paths join arr. Save
 * sends everything through AddMedicalConditionApi and Delete uses DeleteMedicalCondition; network
 * tasks run on AsyncTask.SERIAL_EXECUTOR, one after another.
 */
package com.meldatra.app;

import android.Manifest;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.adapter.EditImageRecyclerAdapter;
import com.meldatra.app.adapter.LabResultRecycleAdapter;
import com.meldatra.app.adapter.MedicationAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.DocumentImage;
import com.meldatra.app.model.EmergencyData;
import com.meldatra.app.model.GetProfile;
import com.meldatra.app.model.MedicalConditionData;
import com.meldatra.app.model.MedicationData;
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
import java.util.ArrayList;

import org.json.JSONException;

/**
 * Holds all form state in fields that the listeners, activity results and inner AsyncTasks read
 * and write on the UI thread. The only exceptions are the doInBackground bodies, which fill result
 * fields such as medicationDatas before onPostExecute reads them.
 */
public class Add_MedicalCondition extends BaseActivity {
    TextView txt_save, btndel;
    String name;
    ImageView imgadd_medication;
    EditText condition_name;
    TextView txtEdit;
    LinearLayout receditimg;
    TextView photo;
    RecyclerView medicationall, addphoto;
    /**
     * medicationArray and medicationidArray are parallel: index i of one is the display name and
     * index i of the other is the id of the same medication. Every add and remove touches both at
     * the same index so they stay aligned.
     */
    ArrayList<String> medicationArray = new ArrayList<>();
    ArrayList<String> medicationidArray = new ArrayList<>();
    EditImageRecyclerAdapter editImageRecyclerAdapter;
    /**
     * Full medication catalogue from GetMedications; stays null until that task succeeds.
     */
    ArrayList<MedicationData> medicationDatas;
    String userId, itemmedication;
    private static final String TAG = PersonBasicInformation_Activity.class.getSimpleName();
    /**
     * Image entries shown in the photo list and sent on save: server document URLs for existing
     * documents and local file paths for newly cropped photos.
     */
    ArrayList<String> arr = new ArrayList<>();
    /**
     * Document ids of server images the user removed, sent on save so the server can drop them.
     */
    ArrayList<String> removeimgarr = new ArrayList<>();
    ArrayList<String> removemedicationidarray = new ArrayList<>();
    /**
     * Names taken from medicationDatas in GetMedications.onPostExecute; it is empty until that
     * task succeeds, and the add-medication button checks that before opening the wheel.
     */
    ArrayList<String> medication = new ArrayList<>();
    String documentid = "";
    /**
     * id holds the medication id currently chosen in the wheel dialog, paired with itemmedication
     * as its name.
     */
    String medicationid = "", id = "";
    LabResultRecycleAdapter imageAdapter;
    /**
     * Removing a medication records its id in medicationid, then deletes index pos from both
     * parallel lists before refreshing. For example, names [A, B] and ids [7, 9]: clicking pos 0
     * leaves [B] and [9].
     */
    MedicationAdapter medicationAdapter = new MedicationAdapter(medicationArray, this, new ClickListener() {
        @Override
        public void onClick(int pos) {
            medicationid = medicationidArray.get(pos);
            Log.e("hi", documentid);
            medicationidArray.remove(pos);
            medicationArray.remove(pos);
            medicationAdapter.notifyDataSetChanged();


        }
    });
    /**
     * Id of the record being shown. It stays "" for a new record, and it is null when extras exist
     * without this key; the delete button and the save task treat these cases differently.
     */
    String medicationConditionId = "";
    boolean isFromMedicalCondition = false;
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    private String userChoosenTask;
    /**
     * Permission request codes, matched in onRequestPermissionsResult to resume the action that
     * asked for them.
     */
    private static final int PERMISSION_READ_STORAGE = 4;
    private static final int PERMISSION_CAMERA = 2;
    private static final int REQUEST_CAMERA_FOR_RESULT = 100;
    private static final int REQUEST_GALLERY_FOR_RESULT = 101;
    /**
     * Crop result code; the gallery pick uses the literal 2 and the camera uses
     * REQUEST_CODE_TAKE_PICTURE.
     */
    private static final int REQUEST_CODE_CROP_IMAGE = 102;
    public static  File imgFile;
    private Uri fileUri;
    private String pathProfile;
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;
    /**
     * File the camera app writes into. It is kept in instance state because the activity may be
     * recreated while the camera is in front.
     */
    private File mFileTempMedia;
    /**
     * Suffix only: takePicture prefixes it with System.currentTimeMillis() so each capture gets a
     * new file name.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_profile_pic_camera.png";
    public static final int PERMISSION_WRITE_STORAGE = 3;
    public static File cmpImage;
    private MedicalConditionData medicalConditionData;
   /**
    * True when the screen was opened with the from_notification extra; getValues then reads the
    * push extras below.
    */
   boolean isFromNotification;
   String read_and_write = "";
    String createduserId = "";
    String pushTypeId = "";
    String pushUserId = "";
    String pushcardId = "";
    String is_typepush = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__medical_condition);
        userId = mSessionManager.getUserId();
        isFromNotification = getIntent().getBooleanExtra("from_notification",false);
        initUI();
        getMedicationData();


        // View mode shows Delete and fills the form from the passed record. A new record instead
        // gets every input enabled, Save shown and the Edit button hidden.
        if (isFromMedicalCondition) {
            btndel.setVisibility(View.VISIBLE);
            getValues();

        } else {
            txt_save.setVisibility(View.VISIBLE);
            btndel.setEnabled(true);
            condition_name.setEnabled(true);
            imgadd_medication.setEnabled(true);
            photo.setEnabled(true);
            txtEdit.setVisibility(View.GONE);
        }

    }

    /**
     * Binds the views, attaches the medication adapter, reads the mode extras and installs the
     * click listeners.
     */
    private void initUI() {
        findViewById(R.id.txt_back).setOnClickListener(this);
        txt_save = findViewById(R.id.txt_save);
        btndel = findViewById(R.id.btndel);
        medicationall = findViewById(R.id.medicationall);
        medicationall.setAdapter(medicationAdapter);
        condition_name = findViewById(R.id.condition_name);
        imgadd_medication = findViewById(R.id.imgadd_medication);
        photo = findViewById(R.id.photo);
        addphoto = findViewById(R.id.addphoto);
        receditimg = findViewById(R.id.receditimg);
        txtEdit = findViewById(R.id.txtEdit);


        // Off by default so medications cannot be added in view mode; Edit or the new-record
        // branch in onCreate turns it back on.
        imgadd_medication.setEnabled(false);

        // With no extras at all, the screen keeps isFromMedicalCondition false and
        // medicationConditionId "", meaning a new record.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isFromMedicalCondition = bundle.getBoolean("isFromMedicalCondition");
            medicationConditionId = bundle.getString("medicationConditionId");
        }

        btnlstner();
    }

    /**
     * Called only in view mode, and it needs the "MedicalConditionData" serializable extra. When
     * opened from a notification it also reads the push extras; the createduserId extra must then
     * be present.
     */
    public void getValues() {

        medicalConditionData = (MedicalConditionData) getIntent().getExtras().getSerializable("MedicalConditionData");
        setDataUi(medicalConditionData);
        if (isFromNotification)
        {
            pushcardId = getIntent().getStringExtra("pushcardId");
            pushTypeId = getIntent().getStringExtra("pushTypeId");
            is_typepush = getIntent().getStringExtra("is_type");
            createduserId = getIntent().getStringExtra("createduserId");
            read_and_write = getIntent().getStringExtra("read_and_write");

            // A creator id equal to the logged-in user is stored as "0".
            if (createduserId.equals(mSessionManager.getUserId()))
            {
                createduserId = "0";
            }

        }
    }

    /**
     * Copies a record into the form. Names and ids are appended to the parallel lists and document
     * URLs to arr, so the lists are expected to start empty. A fresh LabResultRecycleAdapter is
     * built for every document, and the one built last stays attached, always wrapping the same
     * arr.
     */
    private void setDataUi(MedicalConditionData medicalConditionData) {
        this.medicalConditionData = medicalConditionData;

        condition_name.setText(medicalConditionData.name);
        for (int i = 0; i < medicalConditionData.medications.size(); i++) {
            medicationArray.add(medicalConditionData.medications.get(i).name);
            medicationidArray.add(medicalConditionData.medications.get(i).medicationId);
            medicationall.setAdapter(medicationAdapter);
            medicationAdapter.notifyDataSetChanged();
        }
        // Clears any views left in the image container before the documents are listed again.
        receditimg.removeAllViews();
        if(medicalConditionData.documents!=null) {
            for (int j = 0; j < medicalConditionData.documents.size(); j++) {
                arr.add(medicalConditionData.documents.get(j).documentURL);
                imageAdapter = new LabResultRecycleAdapter(arr, this, new ClickListener() {
                    @Override
                    public void onClick(int pos) {
                        for (DocumentImage document : medicalConditionData.documents) {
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
                addphoto.setAdapter(imageAdapter);
            }
        }
    }

    private void btnlstner() {
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });
        imgadd_medication.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // medication stays empty until GetMedications has succeeded, so an early tap shows
                // an alert instead of an empty wheel.
                if (medication.isEmpty())
                {
                    AlertDialog.Builder alertDialog = new AlertDialog.Builder(Add_MedicalCondition.this);
                    alertDialog.setTitle("Key of Life");
                    alertDialog.setMessage(R.string.addmedication);
                    alertDialog.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
                    alertDialog.show();
                }else {
                    medicationwheel();
                }
            }
        });
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The name is read at click time so that edits made after Edit are included.
                name = condition_name.getText().toString();
                if (isValidInput()) {
                    // The task keeps references to the activity's own lists, not copies, so the
                    // request is built from their contents when doInBackground runs.
                    new AddMedicalConditionApi(userId, medicationConditionId, name, medicationidArray, arr, removeimgarr).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);


                }

            }
        });
        // Unlocks the form in view mode: shows Save, enables the name, medication and photo
        // inputs, and hides itself.
        txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_save.setVisibility(View.VISIBLE);
                btndel.setEnabled(true);
                condition_name.setEnabled(true);
                imgadd_medication.setEnabled(true);
                photo.setEnabled(true);
                txtEdit.setVisibility(View.GONE);
            }
        });
        btndel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                AlertDialog.Builder alertDialog = new AlertDialog.Builder(Add_MedicalCondition.this);
                alertDialog.setTitle("Key of Life");
                alertDialog.setMessage(R.string.confrmdelet);
                alertDialog.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // A null id means the extras held no record id and gives the "No Record
                        // Found" toast; an empty string still passes this check.
                        if (medicationConditionId != null) {
                            new DeleteMedicalCondition(medicationConditionId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        } else {
                            Toast.makeText(Add_MedicalCondition.this, "No Record Found", Toast.LENGTH_SHORT).show();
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

    /**
     * Starts loading the medication catalogue; the result lands in medicationDatas and medication.
     */
    public void getMedicationData() {
        new GetMedications().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Options are matched by their label text. When a permission check returns false, it has
     * already requested the permission, and onRequestPermissionsResult repeats the action once it
     * is granted.
     */
    private void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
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

    private void chooseFromGallery() {
        // Result code 2 routes the picked image to the gallery branch of onActivityResult.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * On Android 6.0 and later both READ and WRITE storage must be granted, otherwise both are
     * requested and false is returned. Below that, permissions are granted at install time, so it
     * returns true.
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
        } else {
            return true;
        }
    }

    /**
     * Same pattern as isReadPermissionGranted but for CAMERA plus WRITE_EXTERNAL_STORAGE. A false
     * result means a request with code PERMISSION_CAMERA is pending.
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
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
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

    // take image from camera
    private void takePicture() {
        // On Android 7.0 and later the capture file always goes under getFilesDir(). Shared
        // storage is used only before 7.0 and only when it is mounted.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // only the file:// Uri below needs shared storage
            mFileTempMedia = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTempMedia = new File(Add_MedicalCondition.this.getFilesDir(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        }


        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // Lets the camera app read the content URI it is given.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
                fileUri = FileProvider.getUriForFile(
                        this,
                        "com.meldatra.provider",
                        mFileTempMedia
                );
            } else {
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
            }

            // EXTRA_OUTPUT makes the camera write the full image into mFileTempMedia;
            // onActivityResult then reads the path from that field rather than from the returned
            // intent.
            intent.putExtra(MediaStore.EXTRA_OUTPUT,
                    fileUri);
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
        outState.putSerializable("temp_file", mFileTempMedia);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mFileTempMedia = (File) savedInstanceState.getSerializable("temp_file");
    }

    //for image pick
    @Override
    public void onActivityResult(final int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // Needs mFileTempMedia, restored by onRestoreInstanceState if the activity was
                // recreated meanwhile.
                pathProfile = mFileTempMedia.getPath();
                startCropImage();
            } else if (requestCode == 2) {
                Uri selectedImageUri = data.getData();

                InputStream imageStream = null;
                try {
                    imageStream = getContentResolver().openInputStream(selectedImageUri);
                    // Decoding the stream checks that the pick is a readable image; if it decodes
                    // to null, no path is resolved and no crop starts.
                    Bitmap bmpFactory = BitmapFactory.decodeStream(imageStream, null, null);
                    imageStream.close();
                    if (bmpFactory != null) {
                        // Resolves a file path from the MediaStore DATA column of the first row,
                        // then lets Utils.readablePath produce a usable path from the URI and that
                        // value.
                        String[] filePath = {MediaStore.Images.Media.DATA};
                        Cursor c = Add_MedicalCondition.this.getContentResolver().query(selectedImageUri, filePath, null, null, null);
                        c.moveToFirst();
                        int columnIndex = c.getColumnIndex(filePath[0]);
                        pathProfile = c.getString(columnIndex);
                        pathProfile = Utils.readablePath(this, selectedImageUri, pathProfile);

                        if (!TextUtils.isEmpty(pathProfile)) {
                        }
                        startCropImage();

                        c.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
                pathProfile = data.getStringExtra("image-path");

                if (!TextUtils.isEmpty(pathProfile)) {
                }
                // A crop result without an "image-path" extra adds nothing.
                if (pathProfile == null) return;
                cmpImage = new File(pathProfile);

                // New photos are stored as local paths next to the server URLs; save sends the
                // whole list.
                arr.add(pathProfile);
                imageAdapter = new LabResultRecycleAdapter(arr, this, new ClickListener() {
                    @Override
                    public void onClick(int pos) {


                        // A new local path never equals a stored documentURL, so removing it only
                        // drops it from arr. Server images are also recorded in removeimgarr. The
                        // null checks cover a new record, which has no medicalConditionData.
                        if (medicalConditionData != null && medicalConditionData.documents != null) {
                            for (DocumentImage document : medicalConditionData.documents) {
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

    private void apicall() {
        new EditMedicalCondition(medicationConditionId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Shows a bottom dialog, 250dp high and full width, with a wheel of medication names. Done
     * appends the current choice to both parallel lists. It is only reached when medication is
     * non-empty, which means medicationDatas holds at least one entry.
     */
    private void medicationwheel() {
        LayoutInflater inflater = LayoutInflater.from(Add_MedicalCondition.this);
        View view = inflater.inflate(R.layout.wheel_view_new, null);
        WheelView wheelView = view.findViewById(R.id.wheel_view_wv);
        TextView cancelBtn = view.findViewById(R.id.txt_cancel);
        TextView doneBtn = view.findViewById(R.id.txt_done);

        wheelView.setOffset(1);
        wheelView.setItems(medication);
        wheelView.setSelection(1);
        // Default choice before any scroll: element 1 when there are at least two medications,
        // otherwise element 0. For example, [A, B, C] gives B with B's id.
        if (medicationDatas.size() >= 2) {
            id = medicationDatas.get(1).medicationId;
            itemmedication = medicationDatas.get(1).name;
        } else {
            id = medicationDatas.get(0).medicationId;
            itemmedication = medicationDatas.get(0).name;
        }
        wheelView.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d(Add_MedicalCondition.TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
                // Maps the selected name back to its id. If several medications share a name, the
                // last match wins.
                for (int j = 0; j < medicationDatas.size(); j++) {
                    if (medicationDatas.get(j).name.equals(item)) {
                        id = medicationDatas.get(j).medicationId;
                        Log.e("h", id);


                    }
                }

                itemmedication = item;
            }
        });

        final Dialog dialog = new Dialog(Add_MedicalCondition.this, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        // Converts 250dp to pixels for the current screen; at a density of 2.0 that is 500 px.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, height);

        dialog.show();
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Appends without a duplicate check, so the same medication can be added twice.
                medicationArray.add(itemmedication);
                medicationidArray.add(id);
                medicationAdapter.notifyDataSetChanged();
                dialog.dismiss();
            }
        });
    }

    /**
     * Opens the crop screen on pathProfile with a 3 by 3 aspect, i.e. a square crop. The cropped
     * file path comes back as the "image-path" extra under REQUEST_CODE_CROP_IMAGE.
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
     * Copies in 1024-byte chunks until read returns -1; neither stream is closed, so the caller
     * closes both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Loads the medication catalogue in the background and, on success, fills medication with the
     * names for the wheel. The progress dialog is created in the constructor on the UI thread,
     * shown before the work and dismissed afterwards.
     */
    private class GetMedications extends AsyncTask<Void, Void, Void> {

        private boolean error;
        private String msg;
        private GetProfile getProfile;
        String email;
        String uniqueId;
        String deviceType;
        private Dialog mProgressDialog;

        public GetMedications() {

            mProgressDialog = showDialog(Add_MedicalCondition.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            ParsedResponse parsedResponse;

            try {

                // The card type chooses the request. 0 is the user's own data, 1 a person (sends
                // personId) and 2 a pet (sends petId). Shared cards send the card owner's userId,
                // own cards send "0".
                int is_type = mSessionManager.getCardData().is_type;
                if (mSessionManager.isSharedCard()) {
                    if (is_type == 0) {
                        parsedResponse = Soap.apiMedicationData(Add_MedicalCondition.this, String.valueOf(mSessionManager.getCardData().userId), mSessionManager.getUserId(), "0", "0");
                    } else if (is_type == 1) {
                        parsedResponse = Soap.apiMedicationData(Add_MedicalCondition.this, String.valueOf(mSessionManager.getCardData().userId), mSessionManager.getUserId(), "1", String.valueOf(mSessionManager.getCardData().personId));
                    } else if (is_type == 2) {
                        parsedResponse = Soap.apiMedicationData(Add_MedicalCondition.this, String.valueOf(mSessionManager.getCardData().userId), mSessionManager.getUserId(), "2",String.valueOf(mSessionManager.getCardData().petId));
                    } else {
                        parsedResponse = null;
                    }
                } else {
                    if (is_type == 0) {
                        parsedResponse = Soap.apiMedicationData(Add_MedicalCondition.this, "0", mSessionManager.getUserId(), "0", "0");
                    } else if (is_type == 1) {
                        parsedResponse = Soap.apiMedicationData(Add_MedicalCondition.this, "0", mSessionManager.getUserId(), "1", String.valueOf(mSessionManager.getCardData().personId));
                    }
                    else if (is_type == 2) {
                        parsedResponse = Soap.apiMedicationData(Add_MedicalCondition.this, "0", mSessionManager.getUserId(), "2", String.valueOf(mSessionManager.getCardData().petId));
                    }
                    else  {parsedResponse = null;}
                }

                error = parsedResponse.error;
                if (!error) {
                    // Written on the background thread; the UI thread reads it in onPostExecute
                    // and later in medicationwheel.
                    medicationDatas = (ArrayList<MedicationData>) parsedResponse.o;

                }
                else {
                    msg = (String) parsedResponse.o;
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

            // On error the message is kept in msg but nothing is added, so medication stays empty.
            if (!error) {
                for (int i = 0; i < medicationDatas.size(); i++) {
                    medication.add(medicationDatas.get(i).name);
                }
            }
        }
    }

    /**
     * Checks run in order and the first failure shows its alert and returns false. A name of only
     * spaces fails the first check; a valid name with no medications fails the second.
     */
    private boolean isValidInput() {
        if (TextUtils.isEmpty(condition_name.getText().toString().trim())) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Key of Life");
            alertDialog.setMessage(getString(R.string.name));

            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            return false;
        }
        if (medicationidArray.size() == 0) {
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this);
            alertDialog.setTitle("Key of Life");
            alertDialog.setMessage(getString(R.string.medication));

            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alertDialog.show();
            return false;
        }

        else {
            return true;
        }
    }

    /**
     * Saves a record to the server: an empty medicationConditionId is a new record, any other
     * value updates that one. The request carries the name, the medication ids, the image list and
     * the removed document ids.
     */
    private class AddMedicalConditionApi extends AsyncTask<Void, Void, Void> {

        private boolean error;
        private String msg;
        String userId;
        String name;
        ArrayList<String> medicationidArray;
        ArrayList<String> arr;
        ArrayList<String> removeimgarr;
        ArrayList<String> removemedicationidarray;
        private ProfileModel profileModel;
        private Dialog mProgressDialog;
        String medicationConditionId;

        public AddMedicalConditionApi(String userId, String medicationConditionId, String name, ArrayList<String> medicationidArray, ArrayList<String> arr, ArrayList<String> removeimgarr) {
            this.userId = userId;
            this.name = name;
            this.medicationidArray = medicationidArray;
            this.arr = arr;
            this.removeimgarr = removeimgarr;
            this.removemedicationidarray = removemedicationidarray;
            this.medicationConditionId = medicationConditionId;
            mProgressDialog = showDialog(Add_MedicalCondition.this);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ParsedResponse parsedResponse;
            try {
                int is_type = mSessionManager.getCardData().is_type;

                // Stays "" when the card has no card id.
                String cardId = "";
                if (mSessionManager.getCardData().cardid != null){
                    cardId = String.valueOf(mSessionManager.getCardData().cardid);
                }
                // Same card-type routing as GetMedications. Type 0 sends person "0" and pet "",
                // type 1 the personId with pet "", and type 2 person "" with the petId.
                if (mSessionManager.isSharedCard()){
                    if (is_type == 0){
                        parsedResponse = Soap.apiAddMedicalCondition(cardId,String.valueOf(mSessionManager.getCardData().userId), userId, "0", "", medicationConditionId, name, medicationidArray, arr, removeimgarr, Add_MedicalCondition.this);
                    }
                    else if (is_type == 1){
                        parsedResponse = Soap.apiAddMedicalCondition(cardId,String.valueOf(mSessionManager.getCardData().userId), userId, String.valueOf(mSessionManager.getCardData().personId), "", medicationConditionId, name, medicationidArray, arr, removeimgarr, Add_MedicalCondition.this);
                    }
                    else if (is_type == 2){
                        parsedResponse = Soap.apiAddMedicalCondition(cardId,String.valueOf(mSessionManager.getCardData().userId), userId, "", String.valueOf(mSessionManager.getCardData().petId), medicationConditionId, name, medicationidArray, arr, removeimgarr, Add_MedicalCondition.this);
                    }
                     else {parsedResponse = null;}
                }
                else {
                    if (is_type == 0){
                        parsedResponse = Soap.apiAddMedicalCondition(cardId,"0", userId, "0", "", medicationConditionId, name, medicationidArray, arr, removeimgarr, Add_MedicalCondition.this);
                    }
                    else if (is_type == 1){
                        parsedResponse = Soap.apiAddMedicalCondition(cardId,"0", userId, String.valueOf(mSessionManager.getCardData().personId), "", medicationConditionId, name, medicationidArray, arr, removeimgarr, Add_MedicalCondition.this);
                    }
                    else if (is_type == 2){
                        parsedResponse = Soap.apiAddMedicalCondition(cardId,"0", userId, "", String.valueOf(mSessionManager.getCardData().petId), medicationConditionId, name, medicationidArray, arr, removeimgarr, Add_MedicalCondition.this);
                    }
                    else {parsedResponse = null;}
                }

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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            if (!error) {
                // An update closes the screen at once. A new record first shows a success dialog
                // and closes when OK is pressed.
                if (!TextUtils.isEmpty(medicationConditionId)) {
                    finish();
                } else {
                    final AlertDialog.Builder builder = new AlertDialog.Builder(Add_MedicalCondition.this);
                    builder.setTitle("Key of Life");
                    builder.setMessage(getString(R.string.success));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.show();
                }
            } else {
                Toast.makeText(Add_MedicalCondition.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Fetches one record by id and fills the form the same way setDataUi does, appending to the
     * parallel lists and arr and wiring the same image removal handler.
     */
    private class EditMedicalCondition extends AsyncTask<Void, Void, Void> {

        private boolean error;
        private String msg;
        private MedicalConditionData medicalConditionData;
        String medicationConditionId;
        private Dialog mProgressDialog;

        public EditMedicalCondition(String medicationConditionId) {
            this.medicationConditionId = medicationConditionId;
            mProgressDialog = showDialog(Add_MedicalCondition.this);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ParsedResponse parsedResponse;

            try {

                parsedResponse = Soap.apieditMedicalCondition(mSessionManager.getUserId(), medicationConditionId, Add_MedicalCondition.this);
                error = parsedResponse.error;
                if (!error) {
                    medicalConditionData = (MedicalConditionData) parsedResponse.o;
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
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            if (!error) {
                condition_name.setText(medicalConditionData.name);
                for (int i = 0; i < medicalConditionData.medications.size(); i++) {
                    medicationArray.add(medicalConditionData.medications.get(i).name);
                    medicationidArray.add(medicalConditionData.medications.get(i).medicationId);
                    medicationall.setAdapter(medicationAdapter);
                    medicationAdapter.notifyDataSetChanged();
                }
                receditimg.removeAllViews();
                if(medicalConditionData.documents!=null) {

                    for (int j = 0; j < medicalConditionData.documents.size(); j++) {
                        arr.add(medicalConditionData.documents.get(j).documentURL);
                        imageAdapter = new LabResultRecycleAdapter(arr, Add_MedicalCondition.this, new ClickListener() {
                            @Override
                            public void onClick(int pos) {
                                // Finds the document id for the URL at pos before removing that
                                // entry, so removed server images are sent for deletion on save.
                                for (DocumentImage document : medicalConditionData.documents) {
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
                        addphoto.setAdapter(imageAdapter);
                    }
                }
            } else {
                Toast.makeText(Add_MedicalCondition.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes the record by id and closes the screen on success; otherwise it shows msg in a
     * toast.
     */
    private class DeleteMedicalCondition extends AsyncTask<Void, Void, Void> {

        private boolean error;
        private String msg;
        private EmergencyData emergencyData;
        String medicationConditionId;
        private Dialog mProgressDialog;

        public DeleteMedicalCondition(String medicationConditionId) {
            this.medicationConditionId = medicationConditionId;
            mProgressDialog = showDialog(Add_MedicalCondition.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            ParsedResponse parsedResponse;

            try {

                parsedResponse = Soap.apiDelMedicalCondition(mSessionManager.getUserId(), medicationConditionId, Add_MedicalCondition.this);
                // Only the error flag of the response is used; msg is set only when an exception
                // is caught.
                error = parsedResponse.error;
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
            if (!error) {
                finish();
            } else {
                Toast.makeText(Add_MedicalCondition.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
