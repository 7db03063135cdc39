/*
 * Lets the user create, view, edit or delete one medical visit record: type, physician, reason,
 * diagnosis, visit date and attached photos. onCreate reads the intent extras to choose between a
 * new, editable form and an existing visit that opens read-only until Edit is tapped. Photos come
 * from the camera or the gallery and always pass through a crop screen before they join the shared
 * arr list. Save, load and delete work runs in AsyncTasks on the serial executor, so they run one
 * at a time in order. Each task picks its Soap call from the session's card data or from the
 * notification extras.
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
import android.graphics.drawable.Drawable;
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
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.meldatra.app.model.DocumentImage;
import com.meldatra.app.model.EditMedicalVisitData;
import com.meldatra.app.model.MedicalData;
import com.meldatra.app.model.ProfileModel;
import com.meldatra.app.utils.ClickListener;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;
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

public class Add_MedicalVisit extends BaseActivity {
    private static final String TAG = PersonBasicInformation_Activity.class.getSimpleName();
    EditText txt_type, txt_physician, txt_reson, txt_diagnosis;
    TextView txt_save;
    TextView txt_date;
    RecyclerView addphoto;
    /**
     * Holds both server document URLs from an existing visit and local paths of newly cropped
     * photos. The image adapters display this same list and remove entries from it, and the save
     * task sends it as the set of images to keep or upload.
     */
    ArrayList<String> arr = new ArrayList<>();
    EditImageRecyclerAdapter editImageRecyclerAdapter;
    MedicalVisitRecycleAdapter imageAdapter;
    String userId;
    boolean isFromMedicalVisit = false;
    /**
     * Stays "0" only when the intent has no extras. If there are extras but no "medicalVisitId"
     * key, initUI sets it to null, and the delete handler checks for that null.
     */
    String medicalVisitId = "0";
    /**
     * Document ids of server images the user removed, sent with the save call. Local paths never
     * add to it because they match no entry in medicalData.documents.
     */
    ArrayList<String> removeimgarr = new ArrayList<>();
    String documentid = "";
    LinearLayout receditimg,recimg;
    TextView txtEdit,btndel,photo;
    ArrayList<MedicalData> medicaldata;
    /**
     * date holds the yyyy-MM-dd value sent to the API; txt_date shows a separate display form of
     * the same day.
     */
    String day, month, date;
    /**
     * Source list for the physician wheel. initUI puts "Add New" first, then GetMedicalVisits
     * appends the physician of each fetched visit.
     */
    ArrayList<String> physicianArray = new ArrayList<>();
    /**
     * Last item chosen on the wheel. As a field it keeps its value between openings of the wheel
     * dialog.
     */
    String physicianname = "Add New";
    View.OnClickListener physicianOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            physicianWheel();
        }
    };
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    public static File imgFile;
    public static File cmpImage;
    private Drawable divider;
    private boolean result;
    private String userChoosenTask;
    String personId = "";
    boolean isFromNotification;
    MedicalData medicalData = new MedicalData();

    /**
     * These five values are set only when the screen opens from a notification, and they then
     * drive which Soap calls the load and save tasks make.
     */
    String read_and_write = "";
    String createduserId="";
    String pushcardId="";
    String pushTypeId="";
    String is_typepush="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add__medical_visit);
        // initUI must run first: it reads isFromMedicalVisit and medicalVisitId from the extras
        // that the branch below depends on.
        initUI();
        userId = mSessionManager.getUserId();
        isFromNotification = getIntent().getBooleanExtra("from_notification",false);
        // Existing visit: shows the delete button and fills the form from the "medicalvisit"
        // extra. The inputs stay in whatever state the layout gives them until txtEdit is tapped.
        if (isFromMedicalVisit) {
            btndel.setVisibility(View.VISIBLE);
            getValues();
            if (isFromNotification){
                pushcardId = getIntent().getStringExtra("pushcardId");
                pushTypeId = getIntent().getStringExtra("pushTypeId");
                is_typepush = getIntent().getStringExtra("is_type");
                createduserId = getIntent().getStringExtra("createduserId");
                read_and_write = getIntent().getStringExtra("read_and_write");

                // A creator id equal to the current user is replaced by "0", the same friend id
                // the non-shared save calls send for the user's own card.
                if (createduserId.equals(mSessionManager.getUserId())){
                    createduserId ="0";
                }

            }else {
                personId = String.valueOf(mSessionManager.getCardData().personId);
            }
        } else {

                // A new visit enables the same controls the Edit button enables, so the form is
                // editable at once and Save is shown.
                txt_physician.setEnabled(true);
                txt_reson.setEnabled(true);
                txt_diagnosis.setEnabled(true);
                txt_date.setEnabled(true);
                txt_save.setVisibility(View.VISIBLE);
                txtEdit.setVisibility(View.GONE);
                photo.setEnabled(true);
                btndel.setEnabled(true);
            txt_type.setEnabled(true);

        }
        btnlstner();
    }

    private void apicall() {
        // Loads one visit by id from the server and refills the form through EditMedicalVisit's
        // onPostExecute.
        new EditMedicalVisit(medicalVisitId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the first one after onCreate, to fill the physician
        // wheel from the server.
        getMedicalVisitData();
    }
    public void getMedicalVisitData() {
        new GetMedicalVisits().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    private void initUI() {
        findViewById(R.id.txt_back).setOnClickListener(this);
        txt_type = findViewById(R.id.txt_type);
        txt_physician = findViewById(R.id.txt_physician);
        txt_reson = findViewById(R.id.txt_reson);
        txt_diagnosis = findViewById(R.id.txt_diagnosis);
        txt_date = findViewById(R.id.txt_date);
        txt_save = findViewById(R.id.txt_save);
        txtEdit = findViewById(R.id.txtEdit);
        addphoto = findViewById(R.id.addphoto);
        photo = findViewById(R.id.photo);
        receditimg = findViewById(R.id.receditimg);
        recimg = findViewById(R.id.reeee);
        btndel = findViewById(R.id.btndel);
        // getBoolean gives false and getString gives null when a key is missing from a non-null
        // bundle.
        Bundle b = getIntent().getExtras();
        if (b != null) {
            isFromMedicalVisit = b.getBoolean("isfrommedicalResult");
            medicalVisitId = b.getString("medicalVisitId");
        }
        physicianArray.add("Add New");
    }

    public void getValues() {
        Bundle bundle = getIntent().getExtras();
        // Assumes the extras hold a serialized MedicalData under "medicalvisit". Without it,
        // medicalData is null and setDataUi fails on its first field read.
        medicalData = (MedicalData) bundle.getSerializable("medicalvisit");
        setDataUi(medicalData);
    }

    private void setDataUi(MedicalData medicalData) {
        txt_type.setText(medicalData.visitType);
        txt_physician.setText(medicalData.physician);
        // Dashes become slashes for display only; the value sent to the API comes from the
        // conversion below.
        if (!TextUtils.isEmpty(medicalData.visitDate)) {
            String date = null;
            if (medicalData.visitDate.contains("-")) {
                date = medicalData.visitDate.replaceAll("-", "/");
            } else {
                date = medicalData.visitDate;
            }
            txt_date.setText(date);
        }
        txt_reson.setText(medicalData.reason);
        txt_diagnosis.setText(medicalData.diagnosis);

        //date convert start
            String dateString = medicalData.visitDate;
            // Keeps at most the first ten characters, which is the length of a dd-MM-yyyy date, so
            // any time part after it is cut off. A null date becomes "", which makes the parse
            // below fail.
            String visitDate = dateString == null ? "" : dateString.substring(0, Math.min(10, dateString.length()));
            DateFormat inputFormat = new SimpleDateFormat("dd-MM-yyyy");
            DateFormat outputFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date date = null;

            try {
                date = inputFormat.parse(visitDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // A date in dd-MM-yyyy form is rewritten as yyyy-MM-dd, the same layout selectdate
            // produces. If parsing fails, the raw server string is kept, or null when there was
            // none.
            this.date = date == null ? dateString : outputFormat.format(date);

        //dateconvert end
        receditimg.removeAllViews();
        if (medicalData.documents!=null){
            // Each pass builds a new adapter over the shared arr list and sets it. The adapter set
            // last is the one the RecyclerView shows, and it lists every URL added so far.
            for (int i = 0; i < medicalData.documents.size(); i++) {

                arr.add(medicalData.documents.get(i).documentURL);

                editImageRecyclerAdapter = new EditImageRecyclerAdapter(arr, Add_MedicalVisit.this, new ClickListener() {
                    @Override
                    public void onClick(int position) {
                        // Maps the tapped URL back to its server document id so the save call can
                        // report the removal, then drops the URL from arr. The adapter redraws
                        // from that same list.
                        for (DocumentImage document : medicalData.documents) {
                            if (arr.get(position).equals(document.documentURL)) {
                                documentid = document.documentId;
                                Log.e("hi", documentid);
                                removeimgarr.add(documentid);
                            }
                        }
                        arr.remove(position);
                        editImageRecyclerAdapter.notifyDataSetChanged();
                    }
                });
                addphoto.setAdapter(editImageRecyclerAdapter);

            }
        }




    }

    private void btnlstner() {
        txt_date.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectdate();
            }
        });



        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });
        
        txt_physician.setOnClickListener(physicianOnClickListener);
        btndel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Add_MedicalVisit.this);
                builder.setTitle("Key of Life");
                builder.setMessage(R.string.confrmdelet);
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // medicalVisitId is null only when the intent had extras without
                        // "medicalVisitId". That case shows a toast instead of calling the server.
                        if (medicalVisitId != null) {
                            new DeleteMedicalVisit(medicalVisitId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        } else {
                            Toast.makeText(Add_MedicalVisit.this, "No Record Found", Toast.LENGTH_SHORT).show();
                        }

                    }
                })
                        .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                            }
                        });

                builder.show();

            }
        });
        // Switches a read-only existing visit into edit mode: the inputs are enabled, Save appears
        // and Edit hides itself.
        txtEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                txt_type.setEnabled(true);
                txt_physician.setEnabled(true);
                txt_reson.setEnabled(true);
                txt_diagnosis.setEnabled(true);
                txt_date.setEnabled(true);
                txt_save.setVisibility(View.VISIBLE);
                txtEdit.setVisibility(View.GONE);
                photo.setEnabled(true);
                btndel.setEnabled(true);
            }
        });
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The date is not read from txt_date. It comes from the date field, which
                // setDataUi or selectdate fills in yyyy-MM-dd form.
                String type = txt_type.getText().toString();
                String physician = txt_physician.getText().toString();
                String reason = txt_reson.getText().toString();
                String diagnosis = txt_diagnosis.getText().toString();

                // The task gets the live arr and removeimgarr lists, not copies, so they should
                // not change while the upload runs.
                if (isValidInput()) {
                    new AddMedicalVisitApi(userId, medicalVisitId,type,physician,reason,diagnosis,date, arr, removeimgarr).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }


            }

        });

    }

    private void physicianWheel() {
        // Builds a bottom sheet dialog around a WheelView filled with physicianArray. "Add New" is
        // the first item, followed by the fetched physicians.
        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view_new, null);//自定义布局
        WheelView wv = outerView.findViewById(R.id.wheel_view_wv);
        TextView cancelBtn = outerView.findViewById(R.id.txt_cancel);
        TextView doneBtn = outerView.findViewById(R.id.txt_done);
        wv.setOffset(1);//设置item数量上下偏移量
        //在这里设置dialog数据源
        wv.setItems(physicianArray);
        wv.setSelection(1);//设置默认选中第几项
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
                // Records only the current choice; nothing changes on the form until Done is
                // tapped.
                physicianname = item;
            }
        });

        final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(outerView);
        // Turns 250 dp into pixels for the sheet height. On a screen of density 2.0 this gives 500
        // pixels.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, this.getResources().getDisplayMetrics());//画布高度
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, height);
        dialog.show();
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                dialog.dismiss();
            }
        });
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Add New" turns the physician field into a focused text input and shows the
                // keyboard for typing a new name. Any other choice is copied into the field and
                // the keyboard is hidden.
                if (physicianname.equals("Add New")) {
                    dialog.dismiss();
                    txt_physician.setFocusable(true);
                    txt_physician.setFocusableInTouchMode(true);
                    txt_physician.setClickable(true);
                    txt_physician.setEnabled(true);
                    txt_physician.requestFocus();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                } else {
                    txt_physician.setText(physicianname);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
                    dialog.dismiss();
                }
            }
        });
    }


    private boolean isValidInput() {

        // Checks type, then physician, then date, stops at the first empty one and shows its
        // message. Reason and diagnosis may be left empty.
        if (TextUtils.isEmpty(txt_type.getText().toString().trim())){

            AlertDialog.Builder builder = new AlertDialog.Builder(Add_MedicalVisit.this);
            builder.setTitle("Key of Life");
            builder.setMessage(getString(R.string.type));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();
                }
            });
            builder.show();
            return false;
        }else if (TextUtils.isEmpty(txt_physician.getText().toString())){

            AlertDialog.Builder builder = new AlertDialog.Builder(Add_MedicalVisit.this);
            builder.setTitle("Key of Life");
            builder.setMessage(getString(R.string.physician));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();
                }
            });
            builder.show();
            return false;

        }
        else if (TextUtils.isEmpty(txt_date.getText().toString().trim())){

            AlertDialog.Builder builder = new AlertDialog.Builder(Add_MedicalVisit.this);
            builder.setTitle("Key of Life");
            builder.setMessage(getString(R.string.date));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {

                    dialog.dismiss();
                }
            });
            builder.show();
            return false;

        }

        return true;
    }

    private void selectdate() {
        Utils.hideKeyboard(this);

        // The picker opens on today's date. The chosen day is then written back into this
        // calendar.
        Calendar mcalendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                String syear = String.valueOf(year);
                String smonth = String.valueOf(monthOfYear + 1);
                String dayText = String.valueOf(dayOfMonth);
                // monthOfYear is zero based, so a value of 2 gives smonth "3" and then month "03".
                // A dayOfMonth of 5 becomes "05", so both parts are always two digits.
                if (monthOfYear < 9) {
                    month = "0".concat(smonth);
                } else {
                    month = String.valueOf(monthOfYear + 1);
                }
                if (dayOfMonth <= 9) {
                    dayText = "0".concat(dayText);
                } else {
                    dayText = String.valueOf(dayOfMonth);
                }
                mcalendar.set(Calendar.YEAR, year);
                mcalendar.set(Calendar.MONTH, monthOfYear);
                mcalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                // The display text is month/day/year, while date below is year-month-day for the
                // API.
                String shownDate = month.concat("/").concat(dayText).concat("/").concat(syear);
                txt_date.setText(shownDate);
                date = syear.concat("-").concat(month).concat("-").concat(dayText);
            }
        }, mcalendar.get(Calendar.YEAR), mcalendar.get(Calendar.MONTH), mcalendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    private void selectImage() {
        final CharSequence[] items = {"Take Photo", "Choose from Gallery",
                "Cancel"};

        AlertDialog.Builder builder = new AlertDialog.Builder(Add_MedicalVisit.this);
        builder.setTitle("Add Photo!");
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Each option runs only if its permission is already granted. Otherwise the
                // permission request is made, and onRequestPermissionsResult starts the action
                // once it is granted.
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

    private void chooseFromGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        // The gallery is started with the PERMISSION_CAMERA request code, so onActivityResult
        // handles gallery picks in its PERMISSION_CAMERA branch.
        startActivityForResult(pickPhoto, PERMISSION_CAMERA);
    }

    private static final int PERMISSION_READ_STORAGE = 4;

    private boolean isReadPermissionGranted() {
        // Before Android M, permissions are granted at install time, so the method returns true at
        // once. From M on, both storage permissions must be held, or a request is made and false
        // is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_STORAGE);
                return false;
            }
        } else {
            return true;
        }
    }

    public static final int PERMISSION_WRITE_STORAGE = 3;

    private static final int PERMISSION_CAMERA = 2;

    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CAMERA:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
                break;
            case PERMISSION_READ_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    chooseFromGallery();
                }
                break;


        }
    }

    private Uri fileUri;

    public static final String TEMP_PHOTO_FILE_NAME = "temp_profile_pic_camera.png";
    private static final int REQUEST_CAMERA_FOR_RESULT = 100;
    private static final int REQUEST_GALLERY_FOR_RESULT = 101;
    private String pathProfile;
    private File mFileTempMedia;
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;
    private static final int REQUEST_CODE_CROP_IMAGE = 102;

    private void takePicture() {
        String state = Environment.getExternalStorageState();
        // Before Android N, with shared storage mounted, the photo goes to the external storage
        // root. Otherwise it goes to the app's private files directory. The current time in
        // milliseconds is prefixed to keep file names distinct.
        if (Environment.MEDIA_MOUNTED.equals(state) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // only the file:// Uri below needs shared storage

            mFileTempMedia = new File(Environment.getExternalStorageDirectory(),
                    System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTempMedia = new File(getFilesDir(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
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
            // EXTRA_OUTPUT tells the camera app to write the full image into mFileTempMedia. The
            // result branch then reads that file's path, not the returned intent data.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent.putExtra("return-data", true);
            intent.putExtra("android.intent.extra.screenOrientation",
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
            // If building the URI or starting the camera fails, the error is only logged and no
            // photo flow begins.
            Log.d("CAMERA", "cannot take picture", e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the pending camera file across activity recreation, which can happen while the
        // camera app is in front. Without it, mFileTempMedia would be null when the camera result
        // returns.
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
        // Cancelled or failed results do nothing; each successful branch either starts the crop
        // screen or takes in its output.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                pathProfile = mFileTempMedia.getPath();
                startCropImage();
            } else if (requestCode == PERMISSION_CAMERA) {
                // Gallery result: the chosen image URI is in the returned intent data.
                Uri photoUri = data.getData();
                String[] filePathColumn = {MediaStore.Images.Media.DATA};
                try {
                    InputStream imageStream = getContentResolver().openInputStream(photoUri);
                    // The stream is decoded only to confirm that the URI holds a readable image.
                    // The path is looked up only when decoding succeeds.
                    Bitmap bitmap1 = BitmapFactory.decodeStream(imageStream, null, null);
                    imageStream.close();

                    if (bitmap1 != null) {
                        Cursor cursor = getContentResolver().query(photoUri, filePathColumn, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        pathProfile = cursor.getString(columnIndex);
                        // The DATA column may be empty for some providers, and Utils.readablePath
                        // is given both the URI and that column value to work out a usable path.
                        pathProfile = Utils.readablePath(this, photoUri, pathProfile);
                        if (!TextUtils.isEmpty(pathProfile)) {

                        }
                        startCropImage();
                        cursor.close();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
                // The crop screen returns the cropped file path under "image-path". A null path
                // stops here, so arr only gains real crop outputs.
                pathProfile = data.getStringExtra("image-path");
                if (!TextUtils.isEmpty(pathProfile)) {
                }
                if (pathProfile == null) {
                    return;
                }
                arr.add(pathProfile);
                imageAdapter = new MedicalVisitRecycleAdapter(arr, Add_MedicalVisit.this, new ClickListener() {
                    @Override
                    public void onClick(int position) {
                        // medicalData is only filled from the extras for existing visits. For a
                        // new visit, removing a photo just drops its local path from arr.
                        if (medicalData != null && medicalData.documents != null) {
                            for (DocumentImage document : medicalData.documents) {
                                if (arr.get(position).equals(document.documentURL)) {
                                    documentid = document.documentId;
                                    removeimgarr.add(documentid);
                                }
                            }
                        }
                        arr.remove(position);
                        imageAdapter.notifyDataSetChanged();
                    }
                });
                // A spacing decoration is added on every crop result, before the new adapter that
                // shows all of arr is set.
                addphoto.addItemDecoration(new com.meldatra.app.utils.SpacesItemDecoration(1));
                addphoto.setAdapter(imageAdapter);
            }
        }
    }

    private void startCropImage() {
        // Sends the source image path to the crop screen; the cropped result comes back under
        // REQUEST_CODE_CROP_IMAGE.
        Intent intent = new Intent(Add_MedicalVisit.this, com.meldatra.app.cropimage.CropImage.class);
        intent.putExtra("image-path", pathProfile);
        intent.putExtra("scale", false);
        // Equal aspect values of 3 and 3 ask for a square crop; scale false is passed along with
        // them.
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }
    private class GetMedicalVisits extends AsyncTask<Void, Void, Void> {
        private Dialog mProgressDialog;
        private boolean error;
        String uniqueId, email, deviceType;
        String msg;
        private com.meldatra.app.model.GetProfile getProfile;

        public GetMedicalVisits() {
            // The progress dialog is built in the constructor, on the thread that creates the
            // task, and shown in onPreExecute. This pattern repeats in every task below.
            mProgressDialog = Add_MedicalVisit.this.showDialog(Add_MedicalVisit.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {

                ParsedResponse parsedResponse = null;

                // A notification uses the creator and card ids from its extras. A shared card uses
                // the card owner and person ids. The user's own card sends "0" as owner and "0" as
                // person when is_type is 0, or its personId otherwise.
                if (isFromNotification){
                    parsedResponse = Soap.apiMedicalData(Add_MedicalVisit.this,createduserId,mSessionManager.getUserId(),pushcardId);
                }
                else if (mSessionManager.isSharedCard()){
                    parsedResponse = Soap.apiMedicalData(Add_MedicalVisit.this,String.valueOf(mSessionManager.getCardData().userId),mSessionManager.getUserId(),String.valueOf(mSessionManager.getCardData().personId));
                }else {

                    if (mSessionManager.getCardData().is_type==0){
                        parsedResponse = Soap.apiMedicalData(Add_MedicalVisit.this,"0",mSessionManager.getUserId(),"0");
                    }else {
                        parsedResponse = Soap.apiMedicalData(Add_MedicalVisit.this,"0",mSessionManager.getUserId(),String.valueOf(mSessionManager.getCardData().personId));
                    }

                }



                // On success parsedResponse.o is cast to the visit list; on failure it is taken as
                // the error message.
                error = parsedResponse.error;
                if (!error) {

                    medicaldata = (ArrayList<MedicalData>) parsedResponse.o;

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
            // Each fetched visit's physician is appended to the wheel list. On error nothing is
            // shown and the list stays as it was.
            if (!error) {
                for (int i = 0; i < medicaldata.size(); i++) {
                    physicianArray.add(medicaldata.get(i).physician);
                }

            }


        }
    }
    /**
     * Copies input to output in 1024-byte chunks until read returns -1. Neither stream is closed
     * here, so callers must close them.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;

        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }
    private class AddMedicalVisitApi extends AsyncTask<Void, Void, Void> {
        private Dialog mProgressDialog;
        private boolean error;
        String userId, type, physician, date, reson, dignosis, medicalVisitId;
        ArrayList<String> arr, removeimgarr;
        String msg;
        private com.meldatra.app.model.ProfileModel profileModel;

        public AddMedicalVisitApi(String userId,String medicalVisitId, String type, String physician, String reson, String dignosis,String date, ArrayList<String> arr, ArrayList<String> removeimgarr) {
            this.userId = userId;
            this.type = type;
            this.physician = physician;
            this.date = date;
            this.arr = arr;
            this.removeimgarr = removeimgarr;
            this.reson = reson;
            this.dignosis = dignosis;
            this.medicalVisitId = medicalVisitId;
            mProgressDialog = Add_MedicalVisit.this.showDialog(Add_MedicalVisit.this);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ParsedResponse parsedResponse = null;
                // The userId passed to the constructor is replaced by the session user id before
                // any call is made.
                userId = mSessionManager.getUserId();
                if (isFromNotification){
                        // Notification saves use the creator id from the extras and an empty card
                        // id. An is_type of "0" selects the main user endpoint; any other value
                        // selects the per-person endpoint with pushcardId.
                        if (is_typepush.equals("0")){
                            parsedResponse = Soap.apiMedicalVisitMainuser("",createduserId,userId,medicalVisitId,type,physician,reson,dignosis,date,arr,removeimgarr,Add_MedicalVisit.this);
                        }
                        else {
                            parsedResponse = Soap.apiMedicalVisit("",createduserId,userId,pushcardId,medicalVisitId,type,physician,reson,dignosis,date,arr,removeimgarr,Add_MedicalVisit.this);
                        }


                }
                else {
                    // The card id is sent as "" when the session card has none.
                    String cardID = "";
                    if (mSessionManager.getCardData().cardid != null) {
                        cardID = String.valueOf(mSessionManager.getCardData().cardid);
                    }
                    // Shared cards send the card owner's userId as the friend id and the user's
                    // own cards send "0". is_type 0 selects the main user endpoint, and any other
                    // value selects the per-person one with the card's personId.
                    if (mSessionManager.isSharedCard()) {
                        if (mSessionManager.getCardData().is_type == 0) {
                            String friendId=String.valueOf(mSessionManager.getCardData().userId);
                            parsedResponse = Soap.apiMedicalVisitMainuser(cardID,friendId,userId,medicalVisitId,type,physician,reson,dignosis,date,arr,removeimgarr,Add_MedicalVisit.this);                        }
                        else {
                            String friendId=String.valueOf(mSessionManager.getCardData().userId);
                            parsedResponse = Soap.apiMedicalVisit(cardID,friendId,userId,String.valueOf(mSessionManager.getCardData().personId),medicalVisitId,type,physician,reson,dignosis,date,arr,removeimgarr,Add_MedicalVisit.this);                       }

                    } else {
                        if (mSessionManager.getCardData().is_type == 0){
                            parsedResponse = Soap.apiMedicalVisitMainuser(cardID,"0",userId,medicalVisitId,type,physician,reson,dignosis,date,arr,removeimgarr,Add_MedicalVisit.this);                        }
                        else {
                            parsedResponse = Soap.apiMedicalVisit(cardID,"0",userId,String.valueOf(mSessionManager.getCardData().personId),medicalVisitId,type,physician,reson,dignosis,date,arr,removeimgarr,Add_MedicalVisit.this);
                        }

                    }
                }
                error = parsedResponse.error;

                if (!error) {

                    // The success payload is cast to ProfileModel; nothing below reads it.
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
            // On success the user must confirm the dialog, and then the activity finishes. On
            // failure a toast shows the message and the form stays open.
            if (!error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(Add_MedicalVisit.this);
                builder.setTitle("Key of Life");
                builder.setMessage(getString(R.string.success));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        finish();

                    }
                });
                builder.show();

            } else {
                Toast.makeText(Add_MedicalVisit.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class EditMedicalVisit extends AsyncTask<Void, Void, Void> {
        private Dialog mProgressDialog;
        private boolean error;
        String medicalVisitId;
        String msg;
        private com.meldatra.app.model.EditMedicalVisitData editMedicalVisitData;

        public EditMedicalVisit(String medicalVisitId) {

            this.medicalVisitId = medicalVisitId;
            mProgressDialog = Add_MedicalVisit.this.showDialog(Add_MedicalVisit.this);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Asks the server for one visit by the current user id and the visit id passed in.
                ParsedResponse parsedResponse = Soap.apieditMedicalresult(mSessionManager.getUserId(), medicalVisitId, Add_MedicalVisit.this);
                error = parsedResponse.error;

                if (!error) {

                    editMedicalVisitData = (EditMedicalVisitData) parsedResponse.o;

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
            // Fills the form straight from the server record. Unlike setDataUi, the visit date is
            // shown as returned, without the dash-to-slash change.
            if (!error) {
                txt_type.setText(editMedicalVisitData.visitType);
                txt_physician.setText(editMedicalVisitData.physician);
                txt_date.setText(editMedicalVisitData.visitDate);
                txt_reson.setText(editMedicalVisitData.reason);
                txt_diagnosis.setText(editMedicalVisitData.diagnosis);
                receditimg.removeAllViews();
                if (editMedicalVisitData.documents!=null){
                    for (int i = 0; i < editMedicalVisitData.documents.size(); i++) {
                        // URLs are added to the existing arr rather than replacing it, and the
                        // remove handler maps taps to this response's document ids.
                        arr.add(editMedicalVisitData.documents.get(i).documentURL);

                        editImageRecyclerAdapter = new EditImageRecyclerAdapter(arr, Add_MedicalVisit.this, new ClickListener() {
                            @Override
                            public void onClick(int position) {
                                for (DocumentImage document : editMedicalVisitData.documents) {
                                    if (arr.get(position).equals(document.documentURL)) {
                                        documentid = document.documentId;
                                        Log.e("hi", documentid);
                                        removeimgarr.add(documentid);
                                    }
                                }
                                arr.remove(position);
                                editImageRecyclerAdapter.notifyDataSetChanged();
                            }
                        });
                        addphoto.setAdapter(editImageRecyclerAdapter);

                    }
                }

            } else {
                Toast.makeText(Add_MedicalVisit.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private class DeleteMedicalVisit extends AsyncTask<Void, Void, Void> {
        private Dialog mProgressDialog;
        private boolean error;
        String medicalVisitId;
        String msg;
        private com.meldatra.app.model.EditMedicalVisitData editMedicalVisitData;

        public DeleteMedicalVisit(String medicalVisitId) {

            this.medicalVisitId = medicalVisitId;
            mProgressDialog = Add_MedicalVisit.this.showDialog(Add_MedicalVisit.this);

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // The delete call sends the session card's userId, not the signed-in user's id,
                // along with the visit id.
                ParsedResponse parsedResponse = Soap.apidelMedicalresult(String.valueOf(mSessionManager.getCardData().userId), medicalVisitId, Add_MedicalVisit.this);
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
            // A successful delete closes the screen right away, with no confirmation dialog.
            if (!error) {
                finish();

            } else {
                Toast.makeText(Add_MedicalVisit.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

}
