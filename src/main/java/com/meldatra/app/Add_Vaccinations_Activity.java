/*
 * A screen for adding, viewing and editing one vaccination record (name, type, vet, address,
 * reason, date and attached images) on the current card. initUI reads the launch extras. onCreate
 * then fills the form from a serialized VaccinationData in edit mode, or enables every input in
 * add mode. Images come from the camera or gallery and pass through CropImage; the cropped file
 * paths gather in arr. The save task sends arr with the form text and the shared date field
 * through Soap.apiAddVaccination. The notification extras decide which user and card ids the save,
 * fetch and delete tasks send, and each of these tasks runs on AsyncTask's serial executor.
 */
package com.meldatra.app;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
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
import android.view.GestureDetector;
import android.view.View;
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
import com.meldatra.app.model.VaccinationData;
import com.meldatra.app.model.VetVisitData;
import com.meldatra.app.utils.ClickListener;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;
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
 * Relies on the inherited mSessionManager, showDialog and onClick members. Every server call reads
 * the card and user ids from the session manager at the time the call runs.
 */
public class Add_Vaccinations_Activity extends BaseActivity {

    /**
     * addphoto shows whichever image adapter was set on it last: the edit adapter built from
     * server documents, or the adapter built after a crop result.
     */
    RecyclerView addphoto, addtime;
    private GestureDetector gestureDetector;
    SwitchButton sb_ios;

    private ClickListener clicklistener;
    /**
     * Holds server document URLs and local cropped file paths in one list. This same list object
     * goes to the image adapters and to PostVaccinationData, so a removal through an adapter also
     * changes what is sent on save.
     */
    ArrayList<String> arr = new ArrayList<>();
    boolean isfromMedication = false;
    /**
     * Starts empty and is only checked for null before a delete. The delete request itself
     * identifies the record by vaccinationId.
     */
    String medicationId = "";
    ImageView ivAdd;
    EditText txtName;
    TextView txt_save, txtEdit;
    TextView txtDate;
    TextView btndel;
    EditText txtType, txtAddress, txtVet, txtReason;
    ListRecyclerTimeAdapter listRecyclerTimeAdapter;
    /**
     * date holds the vaccination date in yyyy-MM-dd form, and the save task sends it instead of
     * txtDate's text. It is written by setDataUi, setDate, EditVaccination and the daily branch of
     * the time picker.
     */
    String day, hh, mm, month, date, fulltime, format;
    /**
     * Read from the "from_notification" extra. In the save, fetch and delete tasks it switches the
     * request to the push card and creator ids instead of the session card.
     */
    boolean isFromNotification;
    EditImageRecyclerAdapter editImageRecyclerAdapter;
    LinearLayout receditimg, recimg;

    Calendar calendar;
    ArrayList<String> timearr = new ArrayList<>();
    ArrayList<Integer> arrayhr = new ArrayList<>();
    ArrayList<Integer> arraymin = new ArrayList<>();
    TimePickerDialog timepickerdialog;

    /**
     * These are the starting hour and minute for the time picker. They are refreshed from calendar
     * only on API 24 and up. Otherwise they keep their previous values, or 0 (midnight) on first
     * use.
     */
    private int CalendarHour, CalendarMinute;

    LinearLayout reminder;
    Button toggle_remind;

    private Dialog dialogOption;

    /**
     * Collects the documentId of each server image the user removes from the list, matched by
     * comparing its URL.
     */
    ArrayList<String> removeimgarr = new ArrayList<>();
    ArrayList<String> removetimearr = new ArrayList<>();


    //camera
    private static final int PERMISSION_CAMERA = 2;
    public static final int PERMISSION_WRITE_STORAGE = 3;
    private static final int PERMISSION_READ_STORAGE = 4;

    private Dialog mProgressDialog;

    public static File imgFile, cmpImage;
    private Uri fileUri;
    /**
     * Each capture prefixes this name with System.currentTimeMillis(), so every photo gets its own
     * file.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_profile_pic_camera.png";

    /**
     * The file the camera app writes into. It is kept in the saved instance state so
     * onActivityResult can still find it if the activity is recreated while the camera is open.
     */
    private File mFileTempMedia;

    /**
     * The camera flow uses REQUEST_CODE_TAKE_PICTURE and the crop screen uses
     * REQUEST_CODE_CROP_IMAGE. The gallery intent uses the literal code 2, which onActivityResult
     * also matches, so changing only one side stops gallery picks from being handled.
     */
    private static final int REQUEST_CAMERA_FOR_RESULT = 100;
    private static final int REQUEST_GALLERY_FOR_RESULT = 101;
    private static final int REQUEST_CODE_CROP_IMAGE = 102;
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;

    private String userChoosenTask;
    private String pathProfile;
    ArrayList<ReminderData> reminderDataList = new ArrayList<>();
    private int reminderType;

    String documentid = "";
    String remindId = "";
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    /**
     * sdf is the yyyy-MM-dd form sent to the server. sdf1 is the 12-hour reminder display with an
     * AM/PM marker, whose text depends on the default locale.
     */
    private DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    private DateFormat sdf1 = new SimpleDateFormat("hh:mm aa", Locale.getDefault());

    /**
     * Copies input to output in 1024-byte chunks until read returns -1. Neither stream is closed
     * here, so the caller owns both. An empty input writes nothing.
     */
    public static void copyStream(InputStream input, OutputStream output) throws IOException {
        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Set in initUI from the launch extras, so initUI must run before onCreate tests this flag.
     */
    private boolean isfromVaccinationEdit = false;

    private String vaccinationId = "";
    MedicalVisitRecycleAdapter imageAdapter;

    private boolean result;
    /**
     * Starts as an empty object so the crop-adapter callback's null check passes in add mode. It
     * is replaced by getValues or by the fetch task.
     */
    VaccinationData vaccinationData = new VaccinationData();

    //sessionmanager
    String userId;

    /**
     * These push-related values are copied from the intent only when the screen is opened in edit
     * mode from a notification. They stay empty strings otherwise.
     */
    String read_and_write = "";
    String createduserId = "";
    String pushTypeId = "";
    String pushUserId = "";
    String pushcardId = "";
    String is_typepush = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_vaccinations);
        // The current user's id is read once here and sent as the acting user by the save task.
        userId = mSessionManager.getUserId() ;
        // initUI must come first: it binds the views that btnlstner attaches listeners to and sets
        // the edit flag tested below.
        initUI();
        btnlstner();


        // When this is true, the three server tasks send pushcardId and createduserId instead of
        // the session card ids.
        isFromNotification = getIntent().getBooleanExtra("from_notification", false);
        if (isfromVaccinationEdit) {
            btndel.setVisibility(View.VISIBLE);
            if (isFromNotification) {
                pushcardId = getIntent().getStringExtra("pushcardId");
                pushTypeId = getIntent().getStringExtra("pushTypeId");
                is_typepush = getIntent().getStringExtra("is_type");
                createduserId = getIntent().getStringExtra("createduserId");
                read_and_write = getIntent().getStringExtra("read_and_write");
                // If the creator is the current user, createduserId becomes "0", the same owner
                // value the save task sends for a user's own, non-shared card.
                if (createduserId.equals(mSessionManager.getUserId())) {
                    createduserId = "0";
                }
            }
            // Edit mode fills the form from the record passed in the extras; no server request is
            // made here.
            getValues();
        } else {
            // Add mode shows Save instead of Edit and enables the same set of inputs that the Edit
            // button enables.
            txtEdit.setVisibility(View.GONE);
            txt_save.setVisibility(View.VISIBLE);
            txtType.setEnabled(true);
            txtAddress.setEnabled(true);
            txtDate.setEnabled(true);
            txtName.setEnabled(true);
            btndel.setEnabled(true);
            txtReason.setEnabled(true);
            txtVet.setEnabled(true);
            photo.setEnabled(true);
        }
    }

    /**
     * Fetches the record by vaccinationId through EditVaccination. The serial executor queues it
     * behind any other task this screen has started.
     */
    private void apicall() {
        new EditVaccination(new WeakReference<>(Add_Vaccinations_Activity.this))
                .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }
    /**
     * The add-photo control. It opens selectImage and is enabled together with the other inputs.
     */
    TextView photo;

    private void initUI() {
        findViewById(R.id.txt_back).setOnClickListener(this);
        addphoto = findViewById(R.id.addphoto);

        txtType = findViewById(R.id.txtType);
        txtAddress = findViewById(R.id.txtAddress);
        txtDate = findViewById(R.id.txtDate);
        txtName = findViewById(R.id.txtName);
        btndel = findViewById(R.id.btndel);
        txtReason = findViewById(R.id.txtReason);
        txtVet = findViewById(R.id.txtVet);

        ivAdd = findViewById(R.id.ivAdd);
        addtime = findViewById(R.id.addtime);
        photo = findViewById(R.id.photo);
        reminder = findViewById(R.id.reminder);
        receditimg = findViewById(R.id.receditimg);
        recimg = findViewById(R.id.reeee);
        txt_save = findViewById(R.id.txt_save);
        txtEdit = findViewById(R.id.txtEdit);
        txtEdit.setOnClickListener(this);

        btndel.setOnClickListener(this);
        // When the activity is started without extras the bundle is null, so the edit flag stays
        // false and vaccinationId stays "". A bundle without the key yields a null vaccinationId
        // instead.
        Bundle bundle = getIntent().getExtras();


        txtDate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDatePickerDialog();
            }
        });

        if (bundle != null) {
            // The key's spelling must match exactly the one the launching screen puts into the
            // extras.
            isfromVaccinationEdit = bundle.getBoolean("ifFromVactinationEdit");
            vaccinationId = bundle.getString("vaccinationId");

        }
    }


    /**
     * The inherited handler runs first, then any open option dialog is dismissed before the click
     * is dispatched by view id.
     */
    @Override
    public void onClick(View view) {
        super.onClick(view);
        if (dialogOption != null) {
            dialogOption.dismiss();
        }
        // The reminder options set reminderType before opening a picker. Type 1 (daily) goes
        // straight to the time picker. Types 3 and 2 first open the date picker, and
        // openTimePicker later turns them into the "W-" and "M-" prefixes.
        switch (view.getId()) {
            case R.id.txtEdit:
                txtEdit.setVisibility(View.GONE);
                txt_save.setVisibility(View.VISIBLE);
                txtType.setEnabled(true);
                txtAddress.setEnabled(true);
                txtDate.setEnabled(true);
                txtName.setEnabled(true);
                btndel.setEnabled(true);
                txtReason.setEnabled(true);
                txtVet.setEnabled(true);
                photo.setEnabled(true);
                break;
            case R.id.btndel:
                AlertDialog.Builder builder2 = new AlertDialog.Builder(Add_Vaccinations_Activity.this);
                builder2.setTitle("Key of Life");
                builder2.setMessage(R.string.confrmdelet);
                builder2.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        // medicationId starts as "" and is not null, so this check lets the delete
                        // task start. The task sends vaccinationId, not this value.
                        if (medicationId != null) {
                            new DeleteVaccination(medicationId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        } else {
                            Toast.makeText(Add_Vaccinations_Activity.this, "No Record Found", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                builder2.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder2.show();
                break;
            //for the remind
            case R.id.tvCancel:
                dialogOption.dismiss();
                break;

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

        }

    }


    /**
     * Expects the launch extras to carry a Serializable under "VaccinationData". The extras exist,
     * because the edit flag that leads here was read from the same bundle.
     */
    public void getValues() {

        vaccinationData = (VaccinationData) getIntent().getExtras().getSerializable("VaccinationData");
        setDataUi(vaccinationData);

    }


    /**
     * Shows the server date with '-' replaced by '/'. It then converts dd-MM-yyyy into yyyy-MM-dd
     * for the date field; if parsing fails, date keeps the raw server text. For example, 05-03
     * plus a year displays as 05/03/year and stores year-03-05.
     */
    private void setDataUi(final VaccinationData vaccinationData) {
        txtType.setText(vaccinationData.type);
        txtAddress.setText(vaccinationData.address);
        txtName.setText(vaccinationData.name);
        txtReason.setText(vaccinationData.reason);
        txtVet.setText(vaccinationData.vet);
        if (!TextUtils.isEmpty(vaccinationData.vaccination_date)) {
            String formattedDate =  vaccinationData.vaccination_date.contains("-") ? vaccinationData.vaccination_date.replaceAll("-", "/") : vaccinationData.vaccination_date;
            txtDate.setText(formattedDate);
            String vaccination_date = vaccinationData.vaccination_date;
            DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
            DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date dates = null;
            try {
                dates = originalFormat.parse(vaccination_date);
            } catch( ParseException ex) {
                ex.printStackTrace();
            }
            date = dates != null ? targetFormat.format(dates) : vaccination_date;
            // Clears the receditimg container. The images are shown through the addphoto adapter
            // instead.
            receditimg.removeAllViews();
            if (vaccinationData.documents != null) {
                // Each pass appends one URL and builds a new adapter over the same arr. The last
                // adapter set therefore shows every URL. A record with no documents leaves
                // addphoto untouched.
                for (int i = 0; i < vaccinationData.documents.size(); i++) {
                    arr.add(vaccinationData.documents.get(i).documentURL);
                    // The remove callback maps the clicked URL back to its documentId and records
                    // that id in removeimgarr. It then drops the entry from arr, which is also the
                    // list the save task sends.
                    editImageRecyclerAdapter = new EditImageRecyclerAdapter(arr, this, new ClickListener() {
                        @Override
                        public void onClick(int position) {
                            for (DocumentImage document : vaccinationData.documents) {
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
    }


    /**
     * Attaches the photo and save handlers. Both fields must already be bound by initUI.
     */
    private void btnlstner() {
        photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                selectImage();
            }
        });

        txt_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The text fields are read when Save is tapped. The date comes from the date
                // field, not from txtDate.
                String name = txtName.getText().toString();
                String type = txtType.getText().toString();
                String vet = txtVet.getText().toString();
                String reason = txtReason.getText().toString();
                String address = txtAddress.getText().toString();

                if (isValidInput()) {
                    // Sends the live arr list and vaccinationId. The task reads date, the push ids
                    // and the session card from this activity when it runs in the background.
                    new Add_Vaccinations_Activity.PostVaccinationData(arr, new WeakReference<>(Add_Vaccinations_Activity.this), userId, name, type, vet, address, reason, vaccinationId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }

            }
        });
    }


    /**
     * Checks name, type, vet, address and date in that order. The first empty field shows an alert
     * and returns false, so only one message appears per tap.
     */
    private boolean isValidInput() {
        if (TextUtils.isEmpty(txtName.getText().toString().trim())) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Add_Vaccinations_Activity.this);
            builder1.setTitle("Key of Life");
            builder1.setMessage("Please enter vaccine");
            builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder1.show();
            return false;
        } else if (TextUtils.isEmpty(txtType.getText().toString())) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Add_Vaccinations_Activity.this);
            builder1.setTitle("Key of Life");
            builder1.setMessage("Please enter vaccine type");
            builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder1.show();
            return false;
        } else if (TextUtils.isEmpty(txtVet.getText().toString().trim())) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Add_Vaccinations_Activity.this);
            builder1.setTitle("Key of Life");
            builder1.setMessage("Please enter vet");
            builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder1.show();
            return false;
        } else if (TextUtils.isEmpty(txtAddress.getText().toString().trim())) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Add_Vaccinations_Activity.this);
            builder1.setTitle("Key of Life");
            builder1.setMessage("Please enter Address");
            builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder1.show();
            return false;
        } else if (TextUtils.isEmpty(txtDate.getText().toString().trim())) {
            AlertDialog.Builder builder1 = new AlertDialog.Builder(Add_Vaccinations_Activity.this);
            builder1.setTitle("Key of Life");
            builder1.setMessage("Please enter date");
            builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder1.show();
            return false;
        }
        return true;
    }


    /**
     * Refreshes calendar to now, so the picker opens on today's date and openTimePicker later
     * reuses this instance.
     */
    private void showDatePickerDialog() {
        calendar = Calendar.getInstance();

        // DatePickerDialog gives month as 0-based, and setDate adds one when building its text.
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                setDate(year, month, day);

            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE)).show();

    }


    /**
     * Turns the picked day into yyyy-MM-dd in date and shows it in txtDate. For example,
     * monthOfYear 2 and day 5 build "5/3/" plus the year, which is stored as year-03-05.
     */
    private void setDate(int year, int monthOfYear, int dayOfMonth) {
        try {
            SimpleDateFormat formatter = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            // The d/M/yyyy round trip pads the single-digit day and month to two digits in the
            // stored value.
            date = sdf.format(formatter.parse(dayOfMonth + "/" + (monthOfYear + 1) + "/" + year));
            Calendar cal = Calendar.getInstance();
            sdf.parse(sdf.format(cal.getTime()));

            // the lowercase "mm" parses the month into the minute field and prints it back from there
            DateFormat originalFormat = new SimpleDateFormat("yyyy-mm-dd");
            DateFormat targetFormat = new SimpleDateFormat("mm/dd/yyyy");
            Date dates = null;
            try {
                dates = originalFormat.parse(date);
            } catch( ParseException ex) {
                ex.printStackTrace();
            };
            // Following that pattern, a stored year-03-05 prints as 03/05/year, so the display
            // shows month/day/year.
            String formattedDate = targetFormat.format(dates);

            txtDate.setText(formattedDate);
        }catch (ParseException e){
            e.printStackTrace();
        }
    }

    /**
     * On API levels below 24, calendar keeps whatever instance showDatePickerDialog last created.
     * The final false argument opens the picker in 12-hour mode.
     */
    private void openTimePicker() {
        if (Build.VERSION.SDK_INT >= 24) {
            calendar = Calendar.getInstance();
        }
        if (Build.VERSION.SDK_INT >= 24) {
            CalendarHour = calendar.get(Calendar.HOUR_OF_DAY);
        }
        if (Build.VERSION.SDK_INT >= 24) {
            CalendarMinute = calendar.get(Calendar.MINUTE);
        }

        timepickerdialog = new TimePickerDialog(Add_Vaccinations_Activity.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker timePicker, int hh, int mm) {

                int hour, min;
                // Reads the time from the picker itself: getHour and getMinute on API 23 and up,
                // the older getCurrentHour and getCurrentMinute below that.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hour = timePicker.getHour();
                    min = timePicker.getMinute();
                } else {
                    hour = timePicker.getCurrentHour();
                    min = timePicker.getCurrentMinute();
                }

                String time = "";
                try {
                    // Rebuilds 24-hour text and reformats it. For example, hour 14 and minute 5
                    // give "14:5", which parses as HH:mm and prints as 02:05 PM in English
                    // locales.
                    time = sdf1.format(new SimpleDateFormat("HH:mm", Locale.getDefault()).parse(hour + ":" + min));
                } catch (ParseException e) {
                    e.printStackTrace();
                }


                String prefix = "";
                // Maps the reminder kind to a label prefix: 1 is daily "D-", 3 is weekly "W-", 2
                // is monthly "M-". Any other value leaves the prefix empty.
                if (reminderType == 1) {
                    prefix = "D-";
                } else if (reminderType == 3) {
                    prefix = "W-";
                } else if (reminderType == 2) {
                    prefix = "M-";
                }

                ReminderData reminderData = null;
                reminderData = new ReminderData();
                reminderData.reminderType = reminderType;
                // A daily reminder takes today's date from calendar and overwrites date. Weekly
                // and monthly reminders use the date picked just before.
                if (reminderType == 1) {
                    date = sdf.format(calendar.getTime());
                }
                // dateNTime has the form yyyy-MM-dd followed by the 12-hour time, for example
                // year-03-05 02:05 PM.
                reminderData.dateNTime = date + " " + time;
                reminderDataList.add(reminderData);

                // Daily labels contain no date, such as "D- 02:05 PM". The others join the prefix
                // and date with no space, such as "W-" followed by year-03-05 02:05 PM.
                if (reminderType == 1) {
                    timearr.add(prefix + " " + time);
                } else {
                    timearr.add(prefix + date + " " + time);
                }
                // txtDate receives the yyyy-MM-dd form here, not the slash form that setDate
                // shows.
                txtDate.setText(date);
            }
        }, CalendarHour, CalendarMinute, false);
        timepickerdialog.show();
    }


    /**
     * Options are matched by their label text. If a permission check requests permission and
     * returns false, onRequestPermissionsResult resumes the chosen action once it is granted.
     */
    private void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(Add_Vaccinations_Activity.this);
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



    /**
     * Uses request code 2, which onActivityResult matches literally for gallery results.
     */
    private void chooseFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }


    /**
     * Requires both read and write storage permission. If either is missing, it requests both
     * under PERMISSION_READ_STORAGE and returns false.
     */
    private boolean isReadPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_READ_STORAGE);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Requires both camera and write storage permission. If either is missing, it requests both
     * under PERMISSION_CAMERA and returns false.
     */
    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA)
                    == PackageManager.PERMISSION_GRANTED && checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        PERMISSION_CAMERA);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Only the first grant result is checked: camera for the photo request, read storage for the
     * gallery request. A denial or an empty result does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[],
                                           int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CAMERA:
                // If request is cancelled, the result arrays are empty.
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
     * Creates the temp file and starts the camera with an output Uri. The result arrives under
     * REQUEST_CODE_TAKE_PICTURE.
     */
    private void takePicture() {
        String state = Environment.getExternalStorageState();
        // On API 24 and up the file always goes in the app's files directory, which the
        // FileProvider Uri below points into.
        if (Environment.MEDIA_MOUNTED.equals(state) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // only the file:// Uri below needs shared storage
            mFileTempMedia = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTempMedia = new File(getFilesDir(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            // On API 24 and up, the FileProvider Uri assigned last replaces whatever the mounted
            // check just set. Its authority string must match the provider declared for the app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Environment.MEDIA_MOUNTED.equals(state))
                    fileUri = Uri.fromFile(mFileTempMedia);
                else
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                fileUri = FileProvider.getUriForFile(Add_Vaccinations_Activity.this, "com.meldatra.provider", mFileTempMedia);
            } else {
                if (Environment.MEDIA_MOUNTED.equals(state))
                    fileUri = Uri.fromFile(mFileTempMedia);
                else
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
            }
            intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intent.putExtra("return-data", true);
            intent.putExtra("android.intent.extra.screenOrientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
            Log.d("CAMERA", "cannot take picture", e);
        }
    }


    /**
     * Keeps the temp file reference across recreation while the camera app is in front.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("temp_file", mFileTempMedia);
    }

    /**
     * Restores the temp file so the camera result branch can read its path.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mFileTempMedia = (File) savedInstanceState.getSerializable("temp_file");
    }

    /**
     * Only RESULT_OK is handled; a cancelled camera, gallery or crop does nothing. Camera and
     * gallery results both go on to the crop screen, and only the crop result adds an image to
     * arr.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // Depends on mFileTempMedia set by takePicture or restored from the saved state.
                pathProfile = mFileTempMedia.getPath();
                startCropImage();
            } else if (requestCode == 2) {
                Uri selectedImage = data.getData();
                InputStream imageStream = null;
                try {
                    imageStream = getContentResolver().openInputStream(selectedImage);
                    // Decodes the whole image only to confirm it is readable. A null bitmap means
                    // nothing is cropped or added.
                    Bitmap bmp = BitmapFactory.decodeStream(imageStream, null, null);
                    imageStream.close();
                    if (bmp != null) {
                        // Looks up the file path in the MediaStore DATA column, then passes the
                        // Uri and that value to Utils.readablePath. Its result is the path
                        // CropImage receives.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};

                        // Get the cursor
                        Cursor cursor = getContentResolver().query(selectedImage,
                                filePathColumn, null, null, null);
                        // Move to first row
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        pathProfile = cursor.getString(columnIndex);
                        pathProfile = Utils.readablePath(this, selectedImage, pathProfile);
                        startCropImage();
                        cursor.close();

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
                // CropImage returns the cropped file path under "image-path". A null path leaves
                // arr unchanged.
                pathProfile = data.getStringExtra("image-path");
                if (pathProfile == null) {
                    return;
                } else {
                    // Appends the path and replaces the adapter, so the list now shows server
                    // images and all local crops from arr together.
                    arr.add(pathProfile);

                    imageAdapter = new MedicalVisitRecycleAdapter(arr, Add_Vaccinations_Activity.this, new ClickListener() {
                        @Override
                        public void onClick(int position) {
                            // Local file paths match no documentURL, so only removed server images
                            // add an id to removeimgarr.
                            if (vaccinationData != null && vaccinationData.documents != null) {
                                for (DocumentImage document : vaccinationData.documents) {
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
                    addphoto.setAdapter(imageAdapter);
                }
            }
        }
    }

    /**
     * Opens CropImage on pathProfile with a 3:3 (square) aspect and scaling off. The result comes
     * back under REQUEST_CODE_CROP_IMAGE.
     */
    private void startCropImage() {
        Intent intent = new Intent(Add_Vaccinations_Activity.this, CropImage.class);
        intent.putExtra("image-path", pathProfile);
        intent.putExtra("scale", false);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);

    }


    /**
     * Saves the record in the background. It holds the activity through a WeakReference and reads
     * date, the push ids and the session card through it when doInBackground runs.
     */
    private static class PostVaccinationData extends AsyncTask<Void, Void, Void> {

        private boolean error;
        private String msg;
        WeakReference<Add_Vaccinations_Activity> reference;
        String userId;
        private ProfileModel profileModel;
        String type;
        ArrayList<String> arr;
        String address;
        ArrayList<ReminderData> timearr;
        String name, vet;
        String reason, vaccinationid = "";
        String petID;
        ArrayList<String> removeimgarr;
        private Dialog mProgressDialog;

        public PostVaccinationData(ArrayList<String> arr, WeakReference<Add_Vaccinations_Activity> reference, String userId, String name, String type, String vet, String address, String reason,String vaccinationid) {
            this.userId = userId;
            this.type = type;
            this.name = name;
            this.address = address;
            this.vet = vet;
            this.arr = arr;
            this.reason = reason;
            this.vaccinationid = vaccinationid;

            this.reference = reference;

            // The progress dialog is built in the constructor, which runs on the calling UI
            // thread, and is shown in onPreExecute.
            mProgressDialog = reference.get().showDialog(reference.get());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ParsedResponse parsedResponse;
                // From a notification it sends an empty card id, the creator id, and pushcardId in
                // the pet position.
                if (reference.get().isFromNotification) {
                    parsedResponse = Soap.apiAddVaccination("", reference.get().createduserId, userId, reference.get().pushcardId, name, type, vet, address, reference.get().date, reason, vaccinationid,  arr, reference.get());

                } else {

                    // A null session card id is sent as "".
                    String cardId = "";
                    if (reference.get().mSessionManager.getCardData().cardid != null) {
                        cardId = String.valueOf(reference.get().mSessionManager.getCardData().cardid);
                    }
                    // A shared card sends the card owner's userId. The user's own card sends "0"
                    // as the owner.
                    if (reference.get().mSessionManager.isSharedCard()) {
                        parsedResponse = Soap.apiAddVaccination(cardId, String.valueOf(reference.get().mSessionManager.getCardData().userId), userId,String.valueOf(reference.get().mSessionManager.getCardData().petId), name, type, vet, address, reference.get().date, reason,vaccinationid,  arr, reference.get());
                    } else {
                        parsedResponse = Soap.apiAddVaccination(cardId, "0", userId,String.valueOf(reference.get().mSessionManager.getCardData().petId), name, type, vet, address, reference.get().date, reason,vaccinationid,  arr, reference.get());
                    }
                }

                // On success the response object is a ProfileModel; on error it is the message
                // string shown in the toast.
                error = parsedResponse.error;
                if (!error) {
                    profileModel = (ProfileModel) parsedResponse.o;
                } else {
                    msg = (String) parsedResponse.o;
                }
            } catch (IOException | JSONException e) {
                // I/O and JSON failures become an error with the exception message. Other
                // exception types are not caught here.
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            // On success it shows a confirmation whose OK button finishes the activity. On failure
            // it shows the message as a toast.
            if (!error) {
                AlertDialog.Builder builder1 = new AlertDialog.Builder(reference.get());
                builder1.setTitle("Key of Life");
                builder1.setMessage(reference.get().getString(R.string.successMedication));
                builder1.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        reference.get().finish();
                    }
                });
                builder1.show();

            } else {
                Toast.makeText(reference.get(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * An inner class that fetches one vaccination and fills the form. It reads the activity's
     * fields directly and assigns vaccinationData on the background thread before onPostExecute
     * uses it.
     */
    private class EditVaccination extends AsyncTask<Void, Void, Void> {

        private boolean error;
        private String msg;
        private VetVisitData vetVisitData;
        String medicalVisitId;
        private WeakReference<Add_Vaccinations_Activity> reference;
        private Dialog mProgressDialog;

        public EditVaccination(WeakReference<Add_Vaccinations_Activity> reference) {
            this.reference = reference;
            // The dialog is built on the calling thread and shown in onPreExecute, as in the save
            // task.
            mProgressDialog = showDialog(reference.get());
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ParsedResponse parsedResponse;
                // The user id sent depends on the source. A notification sends the current user
                // with pushcardId. A shared card sends the owner's userId with the pet id. An own
                // card sends the current user with the pet id.
                if (isFromNotification) {
                    parsedResponse = Soap.apiGetSingleVaccination(mSessionManager.getUserId(), pushcardId, vaccinationId, reference.get());
                } else {
                    if (mSessionManager.isSharedCard()) {
                        parsedResponse = Soap.apiGetSingleVaccination(String.valueOf(mSessionManager.getCardData().userId), String.valueOf(mSessionManager.getCardData().petId), vaccinationId, reference.get());
                    } else {
                        parsedResponse = Soap.apiGetSingleVaccination(mSessionManager.getUserId(), String.valueOf(mSessionManager.getCardData().petId), vaccinationId, reference.get());
                    }

                }

                error = parsedResponse.error;
                if (!error) {
                    vaccinationData = (VaccinationData) parsedResponse.o;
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
                txtType.setText(vaccinationData.type);
                txtAddress.setText(vaccinationData.address);
                txtName.setText(vaccinationData.name);
                txtReason.setText(vaccinationData.reason);
                txtVet.setText(vaccinationData.vet);
                // Fills the date, date field and images the same way setDataUi does, including the
                // dd-MM-yyyy to yyyy-MM-dd conversion.
                if (!TextUtils.isEmpty(vaccinationData.vaccination_date)) {
                    String formattedDate =  vaccinationData.vaccination_date.contains("-") ? vaccinationData.vaccination_date.replaceAll("-", "/") : vaccinationData.vaccination_date;
                    txtDate.setText(formattedDate);
                    String vaccination_date = vaccinationData.vaccination_date;
                    DateFormat originalFormat = new SimpleDateFormat("dd-MM-yyyy");
                    DateFormat targetFormat = new SimpleDateFormat("yyyy-MM-dd");
                    Date dates = null;
                    try {
                        dates = originalFormat.parse(vaccination_date);
                    } catch( ParseException ex) {
                        ex.printStackTrace();
                    }
                    date = dates != null ? targetFormat.format(dates) : vaccination_date;
                    receditimg.removeAllViews();
                    if (vaccinationData.documents != null) {
                        // URLs are appended to the existing arr, so any entries already in the
                        // list stay ahead of the fetched ones.
                        for (int i = 0; i < vaccinationData.documents.size(); i++) {
                            arr.add(vaccinationData.documents.get(i).documentURL);
                            editImageRecyclerAdapter = new EditImageRecyclerAdapter(arr, reference.get(), new ClickListener() {
                                @Override
                                public void onClick(int position) {
                                    for (DocumentImage document : vaccinationData.documents) {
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

            } else {
                Toast.makeText(reference.get(), msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Deletes the record in the background. On success it closes the screen without a message; on
     * failure it shows the server or exception message in an alert.
     */
    private class DeleteVaccination extends AsyncTask<Void, Void, Void> {

        private boolean error;
        private String msg;
        String medicationId;
        private Dialog mProgressDialog;

        /**
         * The medicationId argument is stored, but the request below identifies the record by
         * vaccinationId.
         */
        DeleteVaccination(String medicationId) {
            this.medicationId = medicationId;
            mProgressDialog = showDialog(Add_Vaccinations_Activity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // The card value is pushcardId when opened from a notification, otherwise the
                // session pet id. The user is always the current session user.
                ParsedResponse parsedResponse = Soap.apideleteVaccination( mSessionManager.getUserId() ,isFromNotification ? pushcardId : String.valueOf(mSessionManager.getCardData().petId),vaccinationId, Add_Vaccinations_Activity.this);
                error = parsedResponse.error;
                msg = (String) parsedResponse.o;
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
            // Success finishes the activity directly, with no confirmation.
            if (!error) {
                finish();
            } else {
                AlertDialog.Builder builder2 = new AlertDialog.Builder(Add_Vaccinations_Activity.this);
                builder2.setTitle("Key of Life");
                builder2.setMessage(msg);
                builder2.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
                builder2.show();
            }
        }
    }
}
