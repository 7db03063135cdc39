/*
 * Lets the user create, view and edit one vet visit record for the current pet card: visit type,
 * physician, date, reason, diagnosis and attached photos. onCreate binds the views, starts a
 * background fetch of physician names for the picker wheel, and in edit mode fills the form from a
 * serialized VetVisitData extra. Photos from the camera or gallery pass through CropImage, and
 * each cropped path is appended to the arr list, which feeds the photo adapters and the save
 * request. Saving validates the form and then posts it through Soap; deleting asks for
 * confirmation first. The date text shown to the user and the date field sent to the server are
 * kept apart.
 */
package com.meldatra.app;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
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
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.adapter.EditImageRecyclerAdapter;
import com.meldatra.app.adapter.ListRecyclerTimeAdapter;
import com.meldatra.app.adapter.MedicalVisitRecycleAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.DocumentImage;
import com.meldatra.app.model.ProfileModel;
import com.meldatra.app.model.ReminderData;
import com.meldatra.app.model.VetVisitData;
import com.meldatra.app.utils.ClickListener;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;
import com.meldatra.app.utils.SpacesItemDecoration;
import com.meldatra.app.utils.Utils;
import com.meldatra.app.view.InternalStorageContentProvider;
import com.kyleduo.switchbutton.SwitchButton;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

/**
 * Screen built on BaseActivity, which supplies mSessionManager, showDialog and an onClick that
 * this class extends. All network work runs in AsyncTasks on the serial executor.
 */
public class Add_Vet_Visit_Activity extends BaseActivity {

    RecyclerView addphoto, addtime;
    /**
     * Shared list of image locations: server URLs of existing documents plus local paths of newly
     * cropped photos. The same instance backs whichever photo adapter is current and is sent whole
     * when saving, so removing an entry by position here removes it everywhere.
     */
    ArrayList<String> arr = new ArrayList<>();
    MedicalVisitRecycleAdapter imageAdapter;
    EditImageRecyclerAdapter editImageRecyclerAdapter;
    ListRecyclerTimeAdapter listRecyclerTimeAdapter;
    TextView photo, txtEdit,btndel;
    EditText txtType, txtdiagnosis, txtPhysician, txtReason;
    TextView txtDate, txt_save;
    boolean isFromNotification;
    boolean isfromMedication = false;
    String medicationId = "";
    ArrayList<String> physicianArrayList = new ArrayList<>();
    LinearLayout reminder, receditimg, recimg;
    ImageView ivAdd;
    Calendar calendar;
    Button toggle_remind;
    /**
     * Starting hour and minute for the time picker. They are refreshed only on API 24 and up;
     * otherwise they keep their previous values, which start at 0.
     */
    private int CalendarHour, CalendarMinute;
    TimePickerDialog timepickerdialog;
    String hh, mm, fulltime, day, month, format, date;
    ArrayList<String> timearr = new ArrayList<>();
    ArrayList<Integer> arrayhr = new ArrayList<>();
    ArrayList<Integer> arraymin = new ArrayList<>();
    /**
     * Document ids of server images the user removed. These are filled by the image click handlers
     * when a clicked entry matches a document URL.
     */
    ArrayList<String> removeimgarr = new ArrayList<>();
    ArrayList<String> removetimearr = new ArrayList<>();
    /**
     * Reminders built in openTimePicker, one per confirmed time.
     */
    ArrayList<ReminderData> reminderDataList = new ArrayList<>();
    SwitchButton sb_ios;
    /**
     * Set by the option dialog: the first option gives 1 with prefix "D-", the second gives 3 with
     * "W-" and the third gives 2 with "M-".
     */
    private int reminderType;
    private Dialog dialogOption;
    public static final int PERMISSION_WRITE_STORAGE = 3;
    private static final int PERMISSION_CAMERA = 2;
    private static final int PERMISSION_READ_STORAGE = 4;
    /**
     * Request codes for activity results. The gallery pick reuses PERMISSION_CAMERA (2) as its
     * activity request code, and onActivityResult treats code 2 as a gallery result. The value 2
     * is also a permission request code, but permission results arrive through a separate
     * callback, so the two do not collide.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;
    private static final int REQUEST_CODE_CROP_IMAGE = 102;
    private static final int REQUEST_CAMERA_FOR_RESULT = 100;
    private static final int REQUEST_GALLERY_FOR_RESULT = 101;
    private File mFileTempMedia;
    private String pathProfile, userChoosenTask;
    /**
     * Suffix for camera capture files. takePicture prefixes it with the current time in
     * milliseconds, so each capture gets its own file.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_profile_pic_camera.png";
    public static File cmpImage, imgFile;
    private Uri fileUri;
    private ClickListener clicklistener;
    private GestureDetector gestureDetector;
    /**
     * documentid holds the id of the most recently removed server document. vetVisitId is read
     * from the extras and stays empty for a new visit.
     */
    String userId, documentid = "", remindId = "";
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    private boolean result;
    /**
     * sdf gives the yyyy-MM-dd form stored in date and sent to the server. sdf1 gives the 12-hour
     * clock with an AM/PM marker used for reminder times.
     */
    private DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private DateFormat sdf1 = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
    private boolean isfromVetVisitEdit = false;
    private VetVisitData vetVisitData = new VetVisitData();
    private String vetVisitId = "";
    ArrayList<String> physicianArray=new ArrayList<>();
    /**
     * Holds the current wheel pick. "Add New" is a sentinel that the Done handler checks to switch
     * the field to free typing instead of filling it.
     */
    String physicianname ="Add New";
    String read_and_write="";
    /**
     * Push context: these fields are filled only when the screen opens from a notification in edit
     * mode, and the tasks use them in place of the session card values.
     */
    String createduserId = "";
    String pushTypeId = "";
    String pushUserId = "";
    String pushcardId = "";
    String is_typepush = "";
    /**
     * Copies until read returns -1, moving at most 1024 bytes per write. Neither stream is closed,
     * so the caller keeps ownership of both.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {

        byte[] buffer = new byte[1024]; // Adjust if you want
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vet_visit);
        initUI();
        getPhysician();
        btnlstner();
        isFromNotification = getIntent().getBooleanExtra("from_notification", false);
        if (isfromVetVisitEdit) {
            btndel.setVisibility(View.VISIBLE);
            if (isFromNotification){
                pushcardId= getIntent().getStringExtra("pushcardId");
                pushTypeId = getIntent().getStringExtra("pushTypeId");
                is_typepush = getIntent().getStringExtra("is_type");
                createduserId = getIntent().getStringExtra("createduserId");
                read_and_write= getIntent().getStringExtra("read_and_write");
                // When the notification's creator is the signed-in user, the value becomes "0",
                // the same owner value a non-shared card sends when saving.
                if (createduserId.equals(mSessionManager.getUserId())){
                    createduserId= "0";
                }
            }
            getValues();
        }else{
            // New record: every field is editable at once, the Edit action is hidden and Save is
            // shown, matching the state txtEdit switches to in onClick.
            txtType.setEnabled(true);
            txtdiagnosis.setEnabled(true);
            txtPhysician.setEnabled(true);
            txtDate.setEnabled(true);
            txtReason.setEnabled(true);
            btndel.setEnabled(true);
            txtEdit.setVisibility(View.GONE);
            txt_save.setVisibility(View.VISIBLE);
            photo.setEnabled(true);
        }
    }
    private void getPhysician() {
        // The serial executor runs tasks one at a time in submission order, so this fetch
        // completes before any later save or delete task from this screen begins.
        new GetPhysicians(this, mSessionManager.getUserId()).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    /**
     * The progress dialog is created in the constructor on the UI thread, shown in onPreExecute
     * and dismissed in onPostExecute. doInBackground replaces the contents of physicianArray,
     * which the wheel reads later.
     */
    private class GetPhysicians extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        private Dialog mProgressDialog;
        String userId;

        public GetPhysicians(Context context, String userId) {
            this.userId = userId;
            mProgressDialog = showDialog(Add_Vet_Visit_Activity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ParsedResponse response = null;

                response = Soap.apiGetVetVisitPhysician(Add_Vet_Visit_Activity.this, userId);

                // error and msg are written on the worker thread and read in onPostExecute.
                // AsyncTask makes those writes visible to the UI thread.
                error = response.error;
                if (!response.error) {
                    ArrayList<String> physicianArrayList = (ArrayList<String>) response.o;
                    // Clearing before adding keeps the wheel list equal to the latest server
                    // answer instead of growing with each fetch.
                    physicianArray.clear();
                    physicianArray.addAll(physicianArrayList);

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
            // Only failures are reported. On success the list is simply left for physicianWheel to
            // show.
            if (error) {
                Toast.makeText(Add_Vet_Visit_Activity.this,msg,Toast.LENGTH_SHORT).show();

            }
        }
    }

    private void apicall() {

            // Loads the visit from the server instead of from the intent extra and then fills the
            // form the same way setDataUi does.
            new EditVetVisit(new WeakReference<>(Add_Vet_Visit_Activity.this), medicationId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);

    }
    /**
     * Fetches one visit by the outer vetVisitId for the signed-in user. The card id comes from the
     * notification when there is one, otherwise from the session pet id.
     */
    private class EditVetVisit extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        String medicalVisitId;
        private Dialog mProgressDialog;
        private WeakReference<Add_Vet_Visit_Activity> reference;
        private VetVisitData vetVisitData;

        public EditVetVisit(WeakReference<Add_Vet_Visit_Activity> reference, String medicalVisitId) {
            this.medicalVisitId = medicalVisitId;
            this.reference = reference;
            mProgressDialog = showDialog(reference.get());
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
                if (isFromNotification){
                     response = Soap.apiVetVisitEditresult(mSessionManager.getUserId(), pushcardId, vetVisitId, reference.get());
                }else{
                     response = Soap.apiVetVisitEditresult(mSessionManager.getUserId(),String.valueOf(mSessionManager.getCardData().petId), vetVisitId, reference.get());
                }
                error = response.error;
                if (!response.error) {
                    vetVisitData = (VetVisitData) response.o;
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
                txtType.setText(vetVisitData.visit_type);
                txtPhysician.setText(vetVisitData.visit_physician);
                // Display text: every dash becomes a slash and the rest is kept, so a value shaped
                // dd-MM-yyyy followed by a time shows as dd/MM/yyyy with that time.
                String visit_date = !TextUtils.isEmpty(vetVisitData.visit_date) ? vetVisitData.visit_date : "";
                if (!TextUtils.isEmpty(vetVisitData.visit_date)) {
                    if (vetVisitData.visit_date.contains("-")) {
                        visit_date = vetVisitData.visit_date.replaceAll("-", "/");
                    }
                }

                // Only the first ten characters, the date part, are parsed. For a 16-character
                // value, characters 0 to 9 are used; for an 8-character value, all 8 are used
                // because of Math.min. A null date yields "", which fails to parse and leaves date
                // null.
                String dt = vetVisitData.visit_date == null ? "" : vetVisitData.visit_date.substring(0, Math.min(10, vetVisitData.visit_date.length()));
                SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
                SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
                Date date = null;
                try {
                    date = originalFormat.parse(dt);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // When parsing succeeds, the outer date field holds yyyy-MM-dd for the save
                // request. When it fails, the raw server value is kept as is.
                Add_Vet_Visit_Activity.this.date = date != null ? targetFormat.format(date) : vetVisitData.visit_date;
                txtDate.setText(visit_date);

                txtReason.setText(vetVisitData.visit_reason);

                txtdiagnosis.setText(vetVisitData.visit_diagnosis);
                // Clears the linear container. The images themselves go into the addphoto
                // RecyclerView below.
                receditimg.removeAllViews();
                if (vetVisitData.documents != null) {
                    // arr is not cleared first, so entries already in it stay ahead of the server
                    // documents. A new adapter is built and set on each pass; the last one wins
                    // and shows every entry because all of them share arr.
                    for (int i = 0; i < vetVisitData.documents.size(); i++) {
                        arr.add(vetVisitData.documents.get(i).documentURL);
                        editImageRecyclerAdapter = new EditImageRecyclerAdapter(arr, reference.get(), new ClickListener() {
                            @Override
                            public void onClick(int position) {

                                // Compares the clicked entry with each document URL and records
                                // every matching document id for removal. A local photo path
                                // matches nothing and is only dropped from the list.
                                for (DocumentImage document : vetVisitData.documents) {
                                    if (arr.get(position).equals(document.documentURL)) {
                                        documentid = document.documentId;
                                        Log.e("hi",documentid);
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
                Toast.makeText(reference.get(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
    /**
     * Binds the views and routes back, delete and edit clicks to this activity's onClick. It also
     * reads the edit flag and visit id from the extras, which onCreate relies on.
     */
    private void initUI() {
        findViewById(R.id.txt_back).setOnClickListener(this);
        addphoto = findViewById(R.id.addphoto);
        txtType = findViewById(R.id.txtType);
        txtdiagnosis = findViewById(R.id.txt_diagnosis);
        txtPhysician = findViewById(R.id.txtPhysician);
        txtDate = findViewById(R.id.txtDate);
        txtReason = findViewById(R.id.txtReason);
        btndel =findViewById(R.id.btndel);
        btndel.setOnClickListener(this);
        txtEdit = findViewById(R.id.txtEdit);
        txtEdit.setOnClickListener(this);
        addtime = findViewById(R.id.addtime);
        photo = findViewById(R.id.photo);
        reminder = findViewById(R.id.reminder);
        receditimg = findViewById(R.id.receditimg);
        recimg = findViewById(R.id.reeee);
        txt_save = findViewById(R.id.txt_save);
        Bundle extras = getIntent().getExtras();
        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDatePickerDialog();
            }
        });

        if (extras != null) {
            this.isfromVetVisitEdit = extras.getBoolean("ifFromVetVisitEdit");
            this.vetVisitId = extras.getString("vetVisitId");
        }
    }
    /**
     * Shows physicianArray in a bottom dialog. physicianname is a field, so a pick from an earlier
     * opening stays in place until the wheel listener reports a new one.
     */
    private void physicianWheel() {

        final View view=LayoutInflater.from(this).inflate(R.layout.wheel_view_new, null);
        WheelView wv=view.findViewById(R.id.wheel_view_wv);
        TextView txt_cancel = view.findViewById(R.id.txt_cancel);
        TextView txt_done = view.findViewById(R.id.txt_done);
        wv.setOffset(1);
        wv.setItems(physicianArray);
        wv.setSelection(1);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                physicianname = item;
            }
        });

        final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);
        // Converts 250 dp to pixels for the dialog height; on a screen with density 2.0 this gives
        // 500 px.
        final int dialogHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());
        Window window = dialog.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, dialogHeight);
        dialog.show();
        txt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                dialog.dismiss();
            }
        });
        txt_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Choosing the sentinel closes the wheel and turns the physician field into a
                // focused, editable text box with the keyboard shown, so a name not in the list
                // can be typed.
                if (physicianname.equals("Add New")){
                    dialog.dismiss();
                    txtPhysician.setFocusable(true);
                    txtPhysician.setFocusableInTouchMode(true);
                    txtPhysician.setClickable(true);
                    txtPhysician.setEnabled(true);
                    txtPhysician.requestFocus();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
                }else {

                    // Any other pick fills the field directly and hides the keyboard.
                    txtPhysician.setText(physicianname);
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    dialog.dismiss();
                }
            }
        });    }

    @Override
    public void onClick(View v) {
        // super runs first so BaseActivity can handle its own ids, such as the back button
        // registered in initUI. Any click then dismisses the option dialog if it is showing.
        super.onClick(v);
        if (dialogOption != null) {
            dialogOption.dismiss();
        }
        switch (v.getId()) {
            // Reminder options: the first goes straight to the time picker with type 1, while the
            // second and third open the date picker with types 3 and 2.
            case R.id.tvFirstOption:
                reminderType = 1;
                openTimePicker();
                break;
            case R.id.tvSecondOption:
                reminderType = 3;
                showDatePickerDialog();
                break;
            case R.id.tvThirdOption:
                reminderType = 2;
                showDatePickerDialog();
                break;
            case R.id.tvCancel:
                dialogOption.dismiss();
                break;
            case R.id.btndel:
                // Deletion runs only after the user confirms. The task identifies the record by
                // vetVisitId and the card id, not by medicationId.
                AlertDialog.Builder builder = new AlertDialog.Builder(Add_Vet_Visit_Activity.this);
                builder.setTitle("Key of Life");
                builder.setMessage(R.string.confrmdelet);
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        if(medicationId!=null)
                            new DeleteVetVisit(new WeakReference<>(Add_Vet_Visit_Activity.this))
                                    .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        else
                            Toast.makeText(Add_Vet_Visit_Activity.this,"No Record Found",Toast.LENGTH_SHORT).show();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
            // Switches a viewed record into edit mode by enabling the same fields the new-record
            // path enables.
            case R.id.txtEdit:
                txtType.setEnabled(true);
                txtdiagnosis.setEnabled(true);
                txtPhysician.setEnabled(true);
                txtDate.setEnabled(true);
                txtReason.setEnabled(true);
                btndel.setEnabled(true);
                txtEdit.setVisibility(View.GONE);
                txt_save.setVisibility(View.VISIBLE);
                photo.setEnabled(true);
                break;
        }
    }
    /**
     * Static so that it holds the activity only through a WeakReference. The constructor
     * dereferences it right away to build the progress dialog, so the task must be created while
     * the activity is alive, as it is inside the click handler.
     */
    private static class DeleteVetVisit extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        private Dialog mProgressDialog;
        WeakReference<Add_Vet_Visit_Activity> reference;

        DeleteVetVisit(WeakReference<Add_Vet_Visit_Activity> reference) {
            this.reference = reference;
            mProgressDialog = reference.get().showDialog(reference.get());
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
                // Uses the notification card id when opened from a push, otherwise the session pet
                // id, as EditVetVisit does.
                response = Soap.apideleteVetVisit(reference.get().mSessionManager.getUserId(), reference.get().isFromNotification ? reference.get().pushcardId
                        : String.valueOf(reference.get().mSessionManager.getCardData().petId), reference.get().vetVisitId,reference.get());
                error = response.error;
                // The server text is kept in both outcomes, but only the error path shows it.
                msg = (String) response.o;
            } catch (IOException | JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // UI work happens only if the activity still exists. Success closes the screen;
            // failure shows the server message in a dialog.
            if (reference.get() != null) {
                mProgressDialog.dismiss();
                if (!error) {
                    reference.get().finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(reference.get());
                    builder.setTitle("Key of Life");
                    builder.setMessage(msg);
                    builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });
                    builder.show();

                }
            }
        }
    }

    /**
     * Called only in edit mode, where the extras exist because the edit flag came from them. If no
     * VetVisitData is stored under that key, the form stays empty.
     */
    public void getValues() {
        userId = mSessionManager.getUserId();

            vetVisitData = (VetVisitData) getIntent().getExtras().getSerializable("VetVisitData");
            if (vetVisitData != null) {
                setDataUi(vetVisitData);
        }

    }



    /**
     * Fills the form from a visit, with the same date and image handling as EditVetVisit's
     * onPostExecute, and also sets the outer date field used when saving.
     */
    private void setDataUi(VetVisitData vetVisitData) {
        txtType.setText(vetVisitData.visit_type);
        txtPhysician.setText(vetVisitData.visit_physician);
        String visit_date = !TextUtils.isEmpty(vetVisitData.visit_date) ? vetVisitData.visit_date : "";
        if (!TextUtils.isEmpty(vetVisitData.visit_date)) {
            if (vetVisitData.visit_date.contains("-")) {
               visit_date = vetVisitData.visit_date.replaceAll("-", "/");
            }
        }

        // Math.min keeps substring in range for values shorter than ten characters. A null date
        // gives "", which fails to parse, so this.date ends up null.
        String dt  = vetVisitData.visit_date == null ? "" : vetVisitData.visit_date.substring(0, Math.min(10, vetVisitData.visit_date.length()));
        SimpleDateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
        SimpleDateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date = null;
        try {
            date = originalFormat.parse(dt);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        this.date = date != null ? targetFormat.format(date) : vetVisitData.visit_date;
        txtDate.setText(visit_date);
        txtReason.setText(vetVisitData.visit_reason);

        txtdiagnosis.setText(vetVisitData.visit_diagnosis);
        receditimg.removeAllViews();
        if (vetVisitData.documents != null) {
            // Each document URL is appended to arr, and a new adapter over the same list replaces
            // the previous one, so after the loop the view shows all documents.
            for (int i = 0; i < vetVisitData.documents.size(); i++) {
                arr.add(vetVisitData.documents.get(i).documentURL);
                editImageRecyclerAdapter = new EditImageRecyclerAdapter(arr, this, new ClickListener() {
                    @Override
                    public void onClick(int position) {

                        // The handler reads vetVisitData.documents from the parameter captured
                        // when it was created. Every document whose URL equals the clicked entry
                        // has its id queued in removeimgarr before the entry is removed.
                        for (DocumentImage document : vetVisitData.documents) {
                            if (arr.get(position).equals(document.documentURL)) {
                                documentid = document.documentId;
                                Log.e("hi",documentid);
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


    /**
     * Builds the dialog only when none exists, so repeated calls while it is open do nothing. The
     * dismiss listener resets dialogOption to null so the next call builds a fresh one.
     */
    private void showOptionDialog() {
        if (dialogOption == null) {
            dialogOption = new Dialog(this, R.style.CustomDialogTheme);
            dialogOption.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialogOption.setContentView(R.layout.dialog_option);
            dialogOption.setCancelable(true);
            dialogOption.setCanceledOnTouchOutside(true);

            if (dialogOption.getWindow() != null) {
                dialogOption.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                dialogOption.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            }    dialogOption.findViewById(R.id.tvCancel).setOnClickListener(this);
            dialogOption.findViewById(R.id.constraint).setOnClickListener(this);
            dialogOption.findViewById(R.id.tvFirstOption).setOnClickListener(this);
            dialogOption.findViewById(R.id.tvSecondOption).setOnClickListener(this);
            dialogOption.findViewById(R.id.tvThirdOption).setOnClickListener(this);

            dialogOption.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    dialogOption = null;
                }
            });
            dialogOption.show();
        }
    }

    /**
     * Attaches the photo, physician and save handlers. The delete, edit and back buttons were
     * already routed to onClick in initUI.
     */
    private void btnlstner() {

        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectImage();

            }
        });

        txtPhysician.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                physicianWheel();
            }
        });

        // The visit is posted only when isValidInput passes. Otherwise that method has already
        // shown the reason.
        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isValidInput()) {
                    new PostVetVisitData().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            }
        });


    }
    /**
     * Sends the form as a new or updated visit: vetVisitId is empty for a new one. It uses the
     * yyyy-MM-dd date field rather than the displayed text, and sends arr as the attachment list.
     */
    private class PostVetVisitData extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        private Dialog mProgressDialog;
        private ProfileModel profileModel;
        String   vaccinationid="";
        ArrayList<String> removeimgarr;
        ArrayList<ReminderData> timearr;

        public PostVetVisitData() {

            mProgressDialog = showDialog(Add_Vet_Visit_Activity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                ParsedResponse  response;
                // Three cases pick the card and owner values. From a notification, the card id is
                // "" and the owner and card come from the push. On a shared card, the owner is the
                // card's user id. On the user's own card, the owner is "0".
                if (isFromNotification){
                    response =Soap.apiAddVetVisit("",createduserId,mSessionManager.getUserId(),pushcardId,txtPhysician.getText().toString(),txtType.getText().toString(),date,txtReason.getText().toString(),txtdiagnosis.getText().toString(),vetVisitId,arr, Add_Vet_Visit_Activity.this);
                }else{
                    // Falls back to "" when the session card has no card id.
                    String cardid ="";
                    if (mSessionManager.getCardData().cardid !=null){
                        cardid =String.valueOf(mSessionManager.getCardData().cardid);
                    }
                    if (mSessionManager.isSharedCard()){
                        response = Soap.apiAddVetVisit(cardid,String.valueOf(mSessionManager.getCardData().userId),mSessionManager.getUserId(),String.valueOf(mSessionManager.getCardData().petId),txtPhysician.getText().toString(),txtType.getText().toString(),date,txtReason.getText().toString(),txtdiagnosis.getText().toString(),vetVisitId,arr, Add_Vet_Visit_Activity.this);
                    }else{
                        response = Soap.apiAddVetVisit(cardid,"0",mSessionManager.getUserId(),String.valueOf(mSessionManager.getCardData().petId),txtPhysician.getText().toString(),txtType.getText().toString(),date,txtReason.getText().toString(),txtdiagnosis.getText().toString(),vetVisitId,arr, Add_Vet_Visit_Activity.this);
                    }
                }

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
                // With a medicationId set, the screen closes directly. Otherwise a success dialog
                // is shown and the screen closes when OK is pressed.
                if (!TextUtils.isEmpty(medicationId)) {
                    finish();
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(Add_Vet_Visit_Activity.this);
                    builder.setTitle("Key of Life");
                    builder.setMessage(getString(R.string.successMedication));
                    builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int i) {
                            finish();
                        }
                    });
                    builder.show();}
            } else {
                Toast.makeText(Add_Vet_Visit_Activity.this, msg, Toast.LENGTH_SHORT).show();

            }
        }
    }

    /**
     * Checks the fields in order (type, physician, date) and stops at the first empty one, so only
     * one message is shown at a time. The type and date are trimmed, but the physician is not, so
     * a physician made only of spaces passes.
     */
    private boolean isValidInput() {
    if (TextUtils.isEmpty(txtType.getText().toString().trim())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Add_Vet_Visit_Activity.this);
            builder.setTitle("Key of Life");
            builder.setMessage(getString(R.string.type));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            builder.show();
            return false;
        } else if (TextUtils.isEmpty(txtPhysician.getText().toString())) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Add_Vet_Visit_Activity.this);
        builder.setTitle("Key of Life");
        builder.setMessage(getString(R.string.physician));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
        return false;
    }else if (TextUtils.isEmpty(txtDate.getText().toString().trim())) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Add_Vet_Visit_Activity.this);
        builder.setTitle("Key of Life");
        builder.setMessage(getString(R.string.date));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
        return false;
    }  else if (TextUtils.isEmpty(txtDate.getText().toString().trim())) {
        AlertDialog.Builder builder = new AlertDialog.Builder(Add_Vet_Visit_Activity.this);
        builder.setTitle("Key of Life");
        builder.setMessage(getString(R.string.date));
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        builder.show();
        return false;
    }

        return true;
    }
    /**
     * Opens at today's date. The picker reports a zero-based month, and setDate adjusts for that.
     */
    private void showDatePickerDialog() {
        calendar = Calendar.getInstance();
        DatePickerDialog dpd = new DatePickerDialog(this,
                (datePicker, year, monthOfYear, dayOfMonth) -> {
                    setDate(year, monthOfYear, dayOfMonth);
                },
                calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        dpd.show();
    }

    /**
     * Builds a day/month/year string with the month shifted by one and stores it in date in
     * yyyy-MM-dd form. For example, dayOfMonth 7, monthOfYear 2 and year Y give "7/3/Y", which
     * becomes "Y-03-07". The text shown in txtDate is then produced by a second parse and format
     * of that stored value.
     */
    private void setDate(int year, int monthOfYear, int dayOfMonth) {
        try {
            date = sdf.format(new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault())
                    .parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year));
            Calendar calendar = Calendar.getInstance();
            sdf.parse(sdf.format(calendar.getTime()));

            DateFormat inputFormat = new SimpleDateFormat("yyyy-mm-dd");
            DateFormat outputFormat = new SimpleDateFormat("mm/dd/yyyy");
            Date date = null;
            try {
                date = inputFormat.parse(this.date);

            } catch (ParseException e) {
                e.printStackTrace();
            }
            String formattedDate = outputFormat.format(date);

            txtDate.setText(formattedDate);

        } catch (ParseException e) {
            e.printStackTrace();
        }
    }
    /**
     * On API 24 and up, the picker starts at the current time. Below that, calendar and the hour
     * and minute fields keep whatever values earlier calls left.
     */
    private void openTimePicker() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            calendar = Calendar.getInstance();
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CalendarHour = calendar.get(Calendar.HOUR_OF_DAY);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            CalendarMinute = calendar.get(Calendar.MINUTE);
        }
        timepickerdialog = new TimePickerDialog(Add_Vet_Visit_Activity.this,
                new TimePickerDialog.OnTimeSetListener() {
                    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                        int hour = 0, min = 0;
                        // Reads the time from the picker view rather than from the callback
                        // arguments, using getHour and getMinute on API 23 and up and the older
                        // getters below that.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            hour = view.getHour();
                            min = view.getMinute();
                        } else {
                            hour = view.getCurrentHour();
                            min = view.getCurrentMinute();
                        }
                        String time = "";
                        try {
                            // Converts the 24-hour pick to 12-hour text. Hour 14 and minute 5 give
                            // "14:5", which parses as 14:05 and formats as "02:05 PM", with the
                            // AM/PM marker following the default locale.
                            time = sdf1.format(new SimpleDateFormat("HH:mm", Locale.getDefault())
                                    .parse(hour + ":" + min));
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        String prefix= "";
                        if(reminderType  == 1) prefix ="D-";
                        else if(reminderType  == 3) prefix ="W-";
                        else if(reminderType  == 2) prefix ="M-";


                        ReminderData data = new ReminderData();
                        data.reminderType = reminderType;
                        // For type 1, the shared date field is replaced by calendar's date in
                        // yyyy-MM-dd form, which changes the date sent by a later save as well.
                        if (reminderType == 1) {
                            date = sdf.format(calendar.getTime());
                        }
                        data.dateNTime = date + " " + time;
                        reminderDataList.add(data);
                        // For type 1, the list entry is the prefix, a space and the time, as in
                        // "D- 02:05 PM". Other types join the prefix straight onto the date, as in
                        // "W-" followed by the yyyy-MM-dd date, a space and the time.
                        if (reminderType == 1) {
                            timearr.add(prefix + " " + time);
                        } else {
                            timearr.add(prefix + date + " " + time);
                        }
                        txtDate.setText(date);

                    }
                }, CalendarHour, CalendarMinute, false);
        timepickerdialog.show();

    }


    /**
     * Each choice continues only if the needed permission is already granted. Otherwise a
     * permission request is made, and onRequestPermissionsResult resumes the chosen action once it
     * is granted.
     */
    private void selectImage() {
        final CharSequence options[] = new CharSequence[]{"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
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

    /**
     * Starts the gallery pick with request code 2. onActivityResult reads the chosen URI under
     * that code.
     */
    private void chooseFromGallery() {
        Intent i = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        startActivityForResult(i, PERMISSION_CAMERA);
    }

    /**
     * On API 23 and up, both read and write storage must already be granted; if not, both are
     * requested with code 4 and the method returns false. Below API 23, permissions are granted at
     * install, so it returns true.
     */
    private boolean isReadPermissionGranted() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_STORAGE);
                return false;
            }
        } else
            return true;
    }

    /**
     * Same pattern as the read check, but it needs camera and write storage and requests them with
     * code 2.
     */
    public boolean isCameraPermissionGranted() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
                return false;
            }
        } else
            return true;
    }

    /**
     * Only the first result, the camera or read permission, is checked before the action resumes.
     * A denial, or an empty result from a cancelled request, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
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

    /**
     * The capture file goes to shared storage only when it is mounted and the API is below 24;
     * otherwise it goes to the app's files directory.
     */
    private void takePicture() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // only the file:// Uri below needs shared storage
            mFileTempMedia = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTempMedia = new File(this.getFilesDir(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
                fileUri = FileProvider.getUriForFile(this,
                        "com.meldatra.provider",
                        mFileTempMedia);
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
            // The result arrives under REQUEST_CODE_TAKE_PICTURE. If no camera app can take the
            // intent, the exception is logged and nothing starts.
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
            Log.d("CAMERA", "cannot take picture", e);
        }
    }
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Keeps the capture file across activity recreation while the camera app is in front, so
        // onActivityResult can still find where the photo was written.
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

        // Only RESULT_OK is handled; a cancelled camera, gallery or crop leaves the form
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // The camera wrote into mFileTempMedia, so its path goes straight to cropping.
                pathProfile = mFileTempMedia.getPath();
                startCropImage();
            } else if (requestCode == PERMISSION_CAMERA) {
                Uri selectedImage = data.getData();
                String[] filePath = {MediaStore.Images.Media.DATA};
                try {
                    // The stream is decoded only to confirm the selection is a readable image. The
                    // path is then taken from the media DATA column and passed through
                    // Utils.readablePath before cropping. Any exception is printed and the photo
                    // is skipped.
                    InputStream imageStream = getContentResolver().openInputStream(selectedImage);
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, null);
                    imageStream.close();

                    if (bitmap != null) {

                        Cursor cursor = getContentResolver().query(selectedImage,
                                filePath, null, null, null);
                        cursor.moveToFirst();
                        int columnIndex = cursor.getColumnIndex(filePath[0]);
                        pathProfile = (cursor.getString(columnIndex));
                        pathProfile = Utils.readablePath(this, selectedImage, pathProfile);
                        startCropImage();

                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
                // CropImage returns the cropped file path under "image-path". A missing path ends
                // handling without adding anything.
                pathProfile = data.getStringExtra("image-path");
                if (pathProfile == null) {
                    return;
                }
                arr.add(pathProfile);
                // Replaces any edit adapter with a new one over the same arr, so server images and
                // new photos appear together. The null checks cover a new visit, whose documents
                // can be null.
                imageAdapter = new MedicalVisitRecycleAdapter(arr, this, new ClickListener() {
                    @Override
                    public void onClick(int position) {
                        if (vetVisitData != null && vetVisitData.documents != null) {
                            for (DocumentImage document : vetVisitData.documents) {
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
                addphoto.addItemDecoration(new SpacesItemDecoration(1));
                addphoto.setAdapter(imageAdapter);

            }
        }
    }

    /**
     * Hands pathProfile to CropImage with scaling off and a 3 by 3 aspect, which gives a square
     * crop. The result comes back under REQUEST_CODE_CROP_IMAGE.
     */
    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", pathProfile);
        intent.putExtra("scale", false);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }
}
