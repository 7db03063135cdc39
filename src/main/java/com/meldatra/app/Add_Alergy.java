/*
 * Screen for creating, viewing, editing and deleting one allergy record with a name, treatment,
 * amount, notes and attached images. initUI reads the intent extras that pick the mode: an
 * existing record is shown from a serialized AlergyData with a delete button, while a new record
 * starts with every field enabled. Images come from the camera or the gallery, go through
 * CropImage, and their paths are appended to arr, the list the image adapter shows and the save
 * request sends. Save validates the four fields and runs AddAllergyApi, which takes card, creator
 * and person or pet ids either from notification extras or from the session's card data before
 * calling Soap.apiAlergyResult; DeleteAllergy removes the record after a confirmation dialog.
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
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.adapter.LabResultRecycleAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.AlergyData;
import com.meldatra.app.model.DocumentImage;
import com.meldatra.app.model.EditLabData;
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
import java.util.ArrayList;

import org.json.JSONException;

public class Add_Alergy extends BaseActivity {
    TextView txt_save, txtEdit, photo, btndel;
    EditText txtalergy_treatment, txtalergy_name, txtalergy_amount, txtalergy_notes;
    RecyclerView addphoto;
    LabResultRecycleAdapter imageAdapter;
    /**
     * Every image currently shown: download URLs of documents already on the server plus local
     * paths of newly cropped images. The save task gets this same list object, so later edits to
     * it are what is sent.
     */
    ArrayList<String> arr = new ArrayList<>();
    /**
     * Set in initUI from the "isfromAlergyResult" extra; true means the screen shows an existing
     * record rather than a blank form.
     */
    boolean isfromAlergyResult= false;
    /**
     * Id of the record being shown. It stays empty for a new record unless a bundle exists, in
     * which case it takes bundle.getString and is null when the key is absent.
     */
    String alergyId="";
    /**
     * Server document ids of images the user removed. They are sent with the save so the server
     * side can drop them, while arr keeps only what remains.
     */
    ArrayList<String> removeimgarr=new ArrayList<>();
    /**
     * Id of the last server document matched by an image-removal tap.
     */
    String documentid="";
    LinearLayout receditimg,recimg;
    private String userChoosenTask;
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * PERMISSION_CAMERA (2) serves both as the camera permission request code and as the request
     * code of the gallery picker, so onActivityResult treats code 2 as a gallery result.
     */
    private static final int PERMISSION_CAMERA = 2, PERMISSION_READ_STORAGE = 4;
    /**
     * Path of the image being processed: the camera temp file or the resolved gallery path before
     * cropping, then the cropped file's path.
     */
    private String pathProfile;
    public static File imgFile,cmpImage;
    /**
     * File the camera app writes the photo into. It is saved and restored with the instance state
     * so the camera result can still find it.
     */
    private File mFileTempMedia;
    public static final int PERMISSION_WRITE_STORAGE = 3;
    /**
     * Each capture prefixes this name with System.currentTimeMillis(), so every photo gets its own
     * file.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_profile_pic_camera.png";
    String userId,alergyname,alergytreatment,alergynote,alergyamount;
    /**
     * From the "from_notification" extra. When true, AddAllergyApi builds its ids from the push
     * extras read in getValues instead of the session card data.
     */
    boolean isFromNotification;
    /**
     * The push fields below stay empty unless getValues runs for an existing record that was
     * opened from a notification.
     */
    String read_and_write="";
    String createduserId="";
    String pushTypeId="",pushUserId="",pushcardId="";
    String is_typepush="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__alergy);

        // AddAllergyApi reads the session user id again in the background, so this value is only
        // its starting point.
        userId = mSessionManager.getUserId();

        isFromNotification = getIntent().getBooleanExtra("from_notification",false);

        // initUI must run before the branch because it is what sets isfromAlergyResult from the
        // extras.
        initUI();
        if(isfromAlergyResult){
            btndel.setVisibility(View.VISIBLE);
            getValues();
        }
        else{
            // New-record mode: save is shown, the edit button is hidden, and every input plus the
            // photo button is enabled.
            txt_save.setVisibility(View.VISIBLE);
            txtEdit.setVisibility(View.GONE);
            txtalergy_treatment.setEnabled(true);
            txtalergy_name.setEnabled(true);
            txtalergy_amount.setEnabled(true);
            txtalergy_notes.setEnabled(true);
            photo.setEnabled(true);
        }
    }

    /**
     * Starts EditAllergy on the serial executor to reload the record by alergyId. The loaded
     * document URLs are appended to arr, not substituted for it.
     */
    private void apicall() {
        new EditAllergy(alergyId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void initUI() {
        findViewById(R.id.txt_back).setOnClickListener(this);
        txt_save = findViewById(R.id.txt_save);
        txtEdit = findViewById(R.id.txtEdit);
        txtalergy_treatment = findViewById(R.id.txtalergy_treatment);
        txtalergy_name = findViewById(R.id.txtalergy_name);
        txtalergy_amount = findViewById(R.id.txtalergy_amount);
        txtalergy_notes = findViewById(R.id.txtalergy_notes);
        addphoto = findViewById(R.id.addphoto);
        photo = findViewById(R.id.photo);
        receditimg = findViewById(R.id.receditimg);
        btndel = findViewById(R.id.btndel);

        // These two extras choose the mode and the record. Without a bundle the screen stays in
        // new-record mode with an empty id.
        Bundle bundle = getIntent().getExtras();
        if(bundle!=null) {
            isfromAlergyResult = bundle.getBoolean("isfromAlergyResult");
            alergyId = bundle.getString("alergyId");
        }

        // Listeners are attached after the views are found, because each one writes to these
        // fields.
        btnlstner();

    }

    /**
     * Record passed in by the caller. The crop-result remove callback reads it to match server
     * documents, and it stays null in new-record mode.
     */
    private AlergyData alergydata;
    public void getValues(){
        // Only called when isfromAlergyResult is true, which required a non-null bundle, so
        // getExtras() is read directly.
        alergydata = (AlergyData) getIntent().getExtras().getSerializable("alergydata");
        setDataUi(alergydata);
        if(isFromNotification){
            pushcardId = getIntent().getStringExtra("pushcardId");
            pushTypeId = getIntent().getStringExtra("pushTypeId");
            is_typepush = getIntent().getStringExtra("is_type");
            createduserId = getIntent().getStringExtra("createduserId");
            read_and_write = getIntent().getStringExtra("read_and_write");
            // A record created by the current user is sent with creator id "0". For example,
            // createduserId "15" with session user "15" becomes "0", and any other id is sent
            // unchanged.
            if(createduserId.equals(mSessionManager.getUserId())){
                createduserId = "0";
            }
        }
    }
    /**
     * Copies the record's text into the inputs and appends each document URL to arr. The adapter
     * is rebuilt and set on each pass, so the one set last covers every URL.
     */
    private void setDataUi(AlergyData alergydata) {
        txtalergy_name.setText(alergydata.name);
        txtalergy_treatment.setText(alergydata.treatment);
        txtalergy_amount.setText(alergydata.amount);
        txtalergy_notes.setText(alergydata.note);
        if(alergydata.documents!=null){
            for (int i = 0; i < alergydata.documents.size(); i++) {
                arr.add(alergydata.documents.get(i).documentURL);

                imageAdapter = new LabResultRecycleAdapter(arr,Add_Alergy.this, new ClickListener() {
                    @Override
                    public void onClick(int position) {
                        // Only server images have document ids. A tapped path is matched to them
                        // by URL, and a local path matches none, so it is just dropped from arr.
                        for (DocumentImage document : alergydata.documents) {
                            if (arr.get(position).equals(document.documentURL)) {
                                documentid = document.documentId;
                                Log.e("hi", documentid);
                                removeimgarr.add(documentid);
                            }
                        }
                        // The removal comes after the lookup because the lookup reads
                        // arr.get(position).
                        arr.remove(position);
                        imageAdapter.notifyDataSetChanged();

                    }
                });
                addphoto.addItemDecoration(new SpacesItemDecoration(1));
                addphoto.setAdapter(imageAdapter);
            }


        }
    }

    private void btnlstner() {
        txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches an existing record into editing: shows save, hides edit, and enables
                // the inputs, the photo button and delete.
                txt_save.setVisibility(View.VISIBLE);
                txtEdit.setVisibility(View.GONE);
                txtalergy_treatment.setEnabled(true);
                txtalergy_name.setEnabled(true);
                txtalergy_amount.setEnabled(true);
                txtalergy_notes.setEnabled(true);
                photo.setEnabled(true);
                btndel.setEnabled(true);
            }
        });

        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Raw text is captured here; isValidInput trims name, amount and notes only for
                // its emptiness check, so the untrimmed text is what gets sent.
                alergyname = txtalergy_name.getText().toString();
                alergytreatment = txtalergy_treatment.getText().toString();
                alergynote = txtalergy_notes.getText().toString();
                alergyamount = txtalergy_amount.getText().toString();

                // Nothing is sent unless all four fields pass, and a failing field shows its own
                // dialog.
                if (isValidInput()) {
                    new AddAllergyApi(userId, alergyId, alergyname, alergytreatment, alergynote,
                            alergyamount, arr,removeimgarr).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                }
            }
        });
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });

        // Deletion only runs after the user confirms in this dialog.
        btndel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Add_Alergy.this);
                builder.setTitle("Key of Life");
                builder.setMessage(R.string.confrmdelet);
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Only a null id is refused here; an empty id still goes to DeleteAllergy.
                        if (alergyId!=null){
                            new DeleteAllergy(alergyId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

                        }else {
                            Toast.makeText(Add_Alergy.this, "No Record Found", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();

            }
        });

    }

    /**
     * Checks name, treatment, amount and notes in that order and stops at the first empty one, so
     * at most one message dialog appears. Treatment is not trimmed, so spaces alone pass; a name
     * of "  " trims to empty and fails first.
     */
    private boolean isValidInput() {

        if (TextUtils.isEmpty(txtalergy_name.getText().toString().trim())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Key of Life");
            builder.setMessage(getString(R.string.name));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

            return false;
        } else if (TextUtils.isEmpty(txtalergy_treatment.getText().toString())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Key of Life");
            builder.setMessage(getString(R.string.treatment));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

            return false;
        } else if (TextUtils.isEmpty(txtalergy_amount.getText().toString().trim())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Key of Life");
            builder.setMessage(getString(R.string.amount));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

            return false;
        }else if (TextUtils.isEmpty(txtalergy_notes.getText().toString().trim())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Key of Life");
            builder.setMessage(getString(R.string.note));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            builder.show();

            return false;
        }
        return true;
    }

    /**
     * Choices are matched by their label text. When a permission is missing, the request is made
     * instead and onRequestPermissionsResult continues the chosen action once it is granted.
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
     * The picked image comes back under request code PERMISSION_CAMERA (2), which onActivityResult
     * handles as the gallery branch.
     */
    private void chooseFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, PERMISSION_CAMERA);

    }

    /**
     * Needs both read and write storage. A request under code 4 leads back to chooseFromGallery
     * when the user grants it.
     */
    private boolean isReadPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(Add_Alergy.this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_STORAGE);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Needs camera and write storage. A request under code 2 leads back to takePicture when the
     * user grants it.
     */
    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Only grantResults[0], the first permission of each requested pair, decides whether the
     * action resumes.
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
     * Below Android N with mounted storage, the temp file goes in the external storage root;
     * otherwise it goes in the app's private files directory.
     */
    private void takePicture() {
        String externalStorageState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(externalStorageState) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // only the file:// Uri below needs shared storage
            mFileTempMedia = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        } else {
            String fileName = System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME;
            mFileTempMedia = new File(getFilesDir(), fileName);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
                fileUri = FileProvider.getUriForFile(this, "com.meldatra.provider", mFileTempMedia);

            } else {
                if (Environment.MEDIA_MOUNTED.equals(externalStorageState)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;

                }
            }
            // EXTRA_OUTPUT tells the camera app where to write the full image; the result returns
            // under REQUEST_CODE_TAKE_PICTURE (6).
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent.putExtra("return-data", true);
            intent.putExtra(MediaStore.EXTRA_SCREEN_ORIENTATION, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);

        } catch (Exception e) {
            Log.d("CAMERA", "cannot take picture", e);
        }

    }
    /**
     * The camera result arrives under 6 and the crop result under 102.
     */
    private static final int REQUEST_CAMERA_FOR_RESULT = 100, REQUEST_GALLERY_FOR_RESULT = 101,
            REQUEST_CODE_CROP_IMAGE = 102, REQUEST_CODE_TAKE_PICTURE = 6;
    private Uri fileUri;
    private boolean result;
    /**
     * Cancelled or failed results are ignored. Camera and gallery results both lead to
     * startCropImage, and only the crop result adds an image to arr and the list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // The camera wrote into mFileTempMedia, so its path is what gets cropped.
                pathProfile = mFileTempMedia.getPath();
                startCropImage();
            } else if (requestCode == PERMISSION_CAMERA) { //gallery
                Uri selectedImageUri = data.getData();
                InputStream imageStream ;

                try {
                    imageStream = getContentResolver().openInputStream(selectedImageUri);
                    Bitmap selectedImage = BitmapFactory.decodeStream(imageStream, null, null);
                    imageStream.close();
                    if (selectedImage != null) {

                        String[] filePath = {MediaStore.Images.Media.DATA};
                        // The DATA column of the picked item gives a file path, which
                        // Utils.readablePath then resolves from the URI and that path. Any
                        // exception here is printed and no crop starts.
                        Cursor cursor = getContentResolver().query(selectedImageUri, filePath, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePath[0]);
                        pathProfile = cursor.getString(columnIndex);
                        pathProfile = Utils.readablePath(this, selectedImageUri, pathProfile);
                        result = !TextUtils.isEmpty(pathProfile);
                        startCropImage();

                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == REQUEST_CODE_CROP_IMAGE) { //crop image
                // CropImage returns the cropped file's path under "image-path". A null path stops
                // here and leaves the list unchanged.
                pathProfile = data.getStringExtra("image-path");
                result = !TextUtils.isEmpty(pathProfile);
                if (pathProfile == null) {
                    return;
                }
                cmpImage = new File(pathProfile);

                // The cropped path is appended to arr and the adapter is rebuilt so the new image
                // shows.
                arr.add(pathProfile);
                imageAdapter = new LabResultRecycleAdapter(arr, this, new ClickListener() {
                    @Override
                    public void onClick(int position) {
                        // alergydata is null for a new record, so taps there only remove the path
                        // from arr.
                        if (alergydata != null && alergydata.documents != null) {
                            for (DocumentImage document : alergydata.documents) {
                                if (arr.get(position).equals(document.documentURL)) {
                                    documentid = document.documentId;
                                    Log.e("hi", documentid);
                                    removeimgarr.add(documentid);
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

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may run while this activity is destroyed, so the target URI and temp file
        // are kept in the saved state.
        outState.putParcelable("file_uri", fileUri);
        outState.putSerializable("temp_file", mFileTempMedia);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the camera target, so the REQUEST_CODE_TAKE_PICTURE branch can read
        // mFileTempMedia after recreation.
        fileUri = savedInstanceState.getParcelable("file_uri");
        mFileTempMedia = (File) savedInstanceState.getSerializable("temp_file");
    }
    /**
     * Sends pathProfile to CropImage with scaling off and a 3:3 (square) aspect; its result
     * returns under REQUEST_CODE_CROP_IMAGE.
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
     * Sends the create or update request off the UI thread. The progress dialog is built in the
     * constructor, which runs on the UI thread, and is shown in onPreExecute.
     */
    private class AddAllergyApi extends AsyncTask<Void, Void, Void> {
        private ProfileModel profileModel;
        private boolean error;
        private String msg;
        String userId, alergyname, alergytreatment, alergynote, alergyamount, alergyId;
        ArrayList<String> arr, removeimgarr;
        private Dialog mProgressDialog;

        public AddAllergyApi(String userId, String alergyId,String alergyname, String alergytreatment, String alergynote, String alergyamount,
                            ArrayList<String> arr, ArrayList<String> removeimgarr) {
            this.userId = userId;
            this.alergyname = alergyname;
            this.alergytreatment = alergytreatment;
            this.alergynote = alergynote;
            this.alergyamount = alergyamount;
            this.arr = arr;
            this.removeimgarr = removeimgarr;
            this.alergyId = alergyId;


            mProgressDialog = showDialog(Add_Alergy.this);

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
                // The user id is re-read from the session here, replacing the one passed to the
                // constructor.
                userId = mSessionManager.getUserId();
                // Notification path: the card id is sent as "". is_typepush "0" sends "0" and ""
                // in the two id slots after alergyId, "1" puts pushcardId in the first slot, and
                // "2" puts it in the second. Any other value leaves response null.
                if(isFromNotification){
                    if (is_typepush.equals("0")) {
                        response = Soap.apiAlergyResult("", createduserId, userId, alergyId, "0", "", alergyname, alergytreatment, alergynote,
                                alergyamount, arr, removeimgarr, Add_Alergy.this);

                    }else if (is_typepush.equals("1")){
                        response = Soap.apiAlergyResult("", createduserId, userId, alergyId, pushcardId, "", alergyname, alergytreatment, alergynote,
                                alergyamount, arr, removeimgarr, Add_Alergy.this);

                    }  else if (is_typepush.equals("2")) {
                        response = Soap.apiAlergyResult("", createduserId, userId, alergyId, "", pushcardId, alergyname, alergytreatment, alergynote,
                                alergyamount, arr, removeimgarr, Add_Alergy.this);

                    }else {
                        response=null;
                    }



                }else {
                    // Outside notifications, the card id comes from the session card data and is
                    // sent as "" when it is null.
                    String cardid = "";
                    if (mSessionManager.getCardData().cardid != null) {
                        cardid = String.valueOf(mSessionManager.getCardData().cardid);
                    } else {
                        cardid = "";
                    }
                    int is_type = mSessionManager.getCardData().is_type;

                    // For a shared card the creator id is the card owner's userId; otherwise it is
                    // "0". The is_type value chooses the slot the same way as the notification
                    // path: for example, shared with is_type 1 and personId 7 sends the owner id,
                    // then "7" and "".
                    if (mSessionManager.isSharedCard()) {
                        if (is_type == 0){
                            String createduserId = String.valueOf(mSessionManager.getCardData().userId);

                            response = Soap.apiAlergyResult(cardid, createduserId, userId, alergyId, "0", "", alergyname, alergytreatment, alergynote,
                                    alergyamount, arr, removeimgarr, Add_Alergy.this);

                        }else if (is_type == 1){

                            String createduserId = String.valueOf(mSessionManager.getCardData().userId);
                            String pushTypeId= String.valueOf(mSessionManager.getCardData().personId);

                            response = Soap.apiAlergyResult(cardid, createduserId, userId, alergyId, pushTypeId, "", alergyname, alergytreatment, alergynote,
                                    alergyamount, arr, removeimgarr, Add_Alergy.this);

                        }  else if (is_type == 2) {

                            String createduserId = String.valueOf(mSessionManager.getCardData().userId);

                            String pushTypeId = String.valueOf(mSessionManager.getCardData().petId);

                            response = Soap.apiAlergyResult(cardid, createduserId, userId, alergyId, "", pushTypeId, alergyname, alergytreatment, alergynote,
                                    alergyamount, arr, removeimgarr, Add_Alergy.this);

                        }else {
                            response=null;
                        }
                    }else {


                        if (is_type == 0){
                            response = Soap.apiAlergyResult(cardid, "0", userId, alergyId, "0", "", alergyname, alergytreatment, alergynote,
                                    alergyamount, arr, removeimgarr, Add_Alergy.this);

                        }else if (is_type == 1){

                            String createduserId = "0";
                            String pushTypeId= String.valueOf(mSessionManager.getCardData().personId);

                            response = Soap.apiAlergyResult(cardid, createduserId, userId, alergyId, pushTypeId, "", alergyname, alergytreatment, alergynote,
                                    alergyamount, arr, removeimgarr, Add_Alergy.this);

                        }  else if (is_type == 2) {

                            String createduserId = "0";

                            String pushTypeId = String.valueOf(mSessionManager.getCardData().petId);

                            response = Soap.apiAlergyResult(cardid, createduserId, userId, alergyId, "", pushTypeId, alergyname, alergytreatment, alergynote,
                                    alergyamount, arr, removeimgarr, Add_Alergy.this);

                        }else {
                            response=null;
                        }
                    }
                }


                // A null response, meaning an unknown type, is reported with the generic
                // loading-error message.
                if (response == null) {
                    error = true;
                    msg = getString(R.string.err_prblm_loading_data);
                    return null;
                }
                // On success the payload is cast to ProfileModel; on error it is the server's
                // message string.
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
            if (!error) {
                // Saving an existing record closes the screen at once, while a new record shows a
                // success dialog and closes on OK.
                if (!TextUtils.isEmpty(alergyId)) {
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Add_Alergy.this);
                    builder.setTitle("Key of Life");
                    builder.setMessage(getString(R.string.success));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    });
                    builder.show();
                }

            } else {
                Toast.makeText(Add_Alergy.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Loads one record by id and fills the inputs with it. Its document URLs are appended to
     * whatever arr already holds.
     */
    private class EditAllergy extends AsyncTask<Void, Void, Void> {
        private AlergyData alergyData;
        private boolean error;
        private String msg;
        String  alergyId;
        private Dialog mProgressDialog;


        public EditAllergy(String alergyId) {
            this.alergyId = alergyId;
            mProgressDialog = showDialog(Add_Alergy.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ParsedResponse response = Soap.apieditalergyresult(alergyId, Add_Alergy.this);
                error = response.error;
                if (!error) {
                    alergyData = (AlergyData) response.o;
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
            if (!error) {
                {
                    // Runs on the UI thread, so the views can be written directly from the loaded
                    // record.
                    txtalergy_name.setText(alergyData.name);
                    txtalergy_treatment.setText(alergyData.treatment);
                    txtalergy_amount.setText(alergyData.amount);
                    txtalergy_notes.setText(alergyData.note);
                    if(alergyData.documents!=null) {
                        for (int i = 0; i < alergyData.documents.size(); i++) {
                            arr.add(alergyData.documents.get(i).documentURL);

                            imageAdapter = new LabResultRecycleAdapter(arr,Add_Alergy.this, new ClickListener() {
                                @Override
                                public void onClick(int position) {
                                    // The remove callback matches against this task's loaded
                                    // record, not the alergydata field.
                                    for (DocumentImage document : alergyData.documents) {
                                        if (arr.get(position).equals(document.documentURL)) {
                                            documentid = document.documentId;
                                            Log.e("hi", documentid);
                                            removeimgarr.add(documentid);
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
            } else {
                Toast.makeText(Add_Alergy.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Deletes the record by id and closes the screen on success. Only the error flag of the
     * response is read.
     */
    private class DeleteAllergy extends AsyncTask<Void, Void, Void> {
        private EditLabData editLabData;
        private boolean error;
        private String msg;
        String  alergyId;
        private Dialog mProgressDialog;


        public DeleteAllergy(String alergyId) {
            this.alergyId = alergyId;
            mProgressDialog = showDialog(Add_Alergy.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ParsedResponse response = Soap.apideletealergyresult(alergyId, Add_Alergy.this);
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
            mProgressDialog.dismiss();
            // After a successful delete the screen closes with no result sent back.
            if (!error) {
                finish();

            } else {
                Toast.makeText(Add_Alergy.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
