/*
 * Edits one medication record, made of text fields, a set of photos and a list of timed reminders,
 * saves it to the server and schedules local alarms for the reminders. With isfromMedication set,
 * the form is filled either from a MedicationData extra or, without one, from EditMedication's
 * server fetch; otherwise it starts empty and enabled. Photos come from the camera or the gallery,
 * pass through CropImage and gather their paths in arr, while removed server photos collect their
 * ids in removeimgarr. Reminders live in two parallel lists, one sent to the server and one for
 * display. PostMedicationData sends everything and, on success, startAlert replaces the alarms of
 * the reminders as loaded with alarms for the current ones; DeleteMedication only cancels them.
 */
package com.meldatra.app;

import android.Manifest;
import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.adapter.EditImageRecyclerAdapter;
import com.meldatra.app.adapter.ListRecyclerTimeAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.DocumentImage;
import com.meldatra.app.model.MedicationData;
import com.meldatra.app.model.ReminderData;
import com.meldatra.app.model.Reminds;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.ClickListener;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;
import com.meldatra.app.utils.SpacesItemDecoration;
import com.meldatra.app.utils.Utils;
import com.meldatra.app.view.InternalStorageContentProvider;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONException;

/**
 * Adds, edits or deletes one medication with its photos and reminders. ListMedicationAdapter opens it on a
 * row ("isfromMedication", "medicationId", "MedicationData" and the push extras), Activity_Medication's Add
 * with no extras. Saved reminders get repeating alarms to MyBroadcastReceiver.
 */
public class Add_Medication extends BaseActivity {
    /**
     * Request codes for permissions and activity results; chooseFromGallery also starts the
     * gallery with PERMISSION_CAMERA, and onActivityResult reads that code as a gallery pick.
     */
    private static final int PERMISSION_CAMERA = 2, PERMISSION_READ_STORAGE = 4;
    private static final int REQUEST_CODE_TAKE_PICTURE = 6, REQUEST_CODE_CROP_IMAGE = 102;
    /**
     * Each capture prefixes this name with the current time in milliseconds, so each capture gets
     * its own file.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_profile_pic_camera.png";
    TextView txt_save, txtEdit, btndel, photo, reminder;
    EditText txt_mname, txt_mtype, txt_mpharmacy, txt_mdosage, txt_mamount, txt_mcount, txt_mnote;
    RecyclerView addphoto, addtime;
    EditImageRecyclerAdapter editImageRecyclerAdapter;
    ListRecyclerTimeAdapter listRecyclerTimeAdapter;
    /**
     * Paths of the shown photos: documentURL values from the server plus local paths returned by
     * the crop screen, all sent on save.
     */
    ArrayList<String> arr = new ArrayList<>();
    /**
     * documentId of each server photo removed from the form, sent on save.
     */
    ArrayList<String> removeimgarr = new ArrayList<>();
    /**
     * Display labels, index-aligned with reminderDataList; both must be added to and removed from
     * together.
     */
    ArrayList<String> timearr = new ArrayList<>();
    ArrayList<ReminderData> reminderDataList = new ArrayList<>();
    /**
     * The reminders as first loaded, kept so their alarms can be cancelled before new ones are
     * set.
     */
    ArrayList<ReminderData> savedReminders = new ArrayList<>();
    boolean isfromMedication, isFromNotification;
    /**
     * Date of the reminder being built, set by the option or the date picker and read when the
     * time is picked.
     */
    String medicationId = "", date;
    String read_and_write = "", createduserId = "", pushTypeId = "", pushcardId = "", is_typepush = "";
    MedicationData medicationData;
    /**
     * Type of the reminder being built: 1 daily, 3 weekly, 2 monthly, as chosen in the option
     * dialog.
     */
    private int reminderType;
    private Dialog dialogOption;
    private File mFileTempMedia;
    private String pathProfile;
    /**
     * sdf gives the reminder's date part and sdf1 its 12-hour time part, e.g. "08:05 PM" in an
     * English locale; startAlert parses the joined form back.
     */
    private DateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()), sdf1 = new SimpleDateFormat("hh:mm aa", Locale.getDefault());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_medication);
        initUI();
        btnlstner();
        // An existing medication shows Delete and loads its values, and the form stays as laid out
        // until Edit calls enableForm; a new one is enabled at once.
        if (isfromMedication) {
            btndel.setVisibility(View.VISIBLE);
            getValues();
        } else {
            enableForm();
        }
    }

    private void initUI() {
        findViewById(R.id.txt_back).setOnClickListener(this);
        txt_save = findViewById(R.id.txt_save);
        txtEdit = findViewById(R.id.txtEdit);
        btndel = findViewById(R.id.btndel);
        photo = findViewById(R.id.photo);
        reminder = findViewById(R.id.reminder);
        txt_mname = findViewById(R.id.txt_mname);
        txt_mtype = findViewById(R.id.txt_mtype);
        txt_mpharmacy = findViewById(R.id.txt_mpharmacy);
        txt_mdosage = findViewById(R.id.txt_mdosage);
        txt_mamount = findViewById(R.id.txt_mamount);
        txt_mcount = findViewById(R.id.txt_mcount);
        txt_mnote = findViewById(R.id.txt_mnote);
        addphoto = findViewById(R.id.addphoto);
        addtime = findViewById(R.id.addtime);

        editImageRecyclerAdapter = new EditImageRecyclerAdapter(arr, this, new ClickListener() {
            @Override
            public void onClick(int position) {
                // A photo from the server is queued for removal by its documentId, while a local
                // one is only dropped from arr; if several documents share that URL, each of their
                // ids is queued.
                if (medicationData != null && medicationData.documents != null) {
                    for (DocumentImage document : medicationData.documents) {
                        if (arr.get(position).equals(document.documentURL)) {
                            removeimgarr.add(document.documentId);
                        }
                    }
                }
                // Removed only after the URL check, which reads arr at this position.
                arr.remove(position);
                editImageRecyclerAdapter.notifyDataSetChanged();
            }
        });
        addphoto.addItemDecoration(new SpacesItemDecoration(1));
        addphoto.setAdapter(editImageRecyclerAdapter);
        listRecyclerTimeAdapter = new ListRecyclerTimeAdapter(timearr, this, new ClickListener() {
            @Override
            public void onClick(int position) {
                // Same index in both lists, so display and data stay paired.
                timearr.remove(position);
                reminderDataList.remove(position);
                listRecyclerTimeAdapter.notifyDataSetChanged();
            }
        });
        addtime.setAdapter(listRecyclerTimeAdapter);

        // isfromMedication stays false when there are no extras, as when the list's Add opens this
        // screen.
        isFromNotification = getIntent().getBooleanExtra("from_notification", false);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            isfromMedication = bundle.getBoolean("isfromMedication");
            medicationId = bundle.getString("medicationId", "");
        }
    }

    public void getValues() {
        if (isFromNotification) {
            pushcardId = getIntent().getStringExtra("pushcardId");
            pushTypeId = getIntent().getStringExtra("pushTypeId");
            is_typepush = getIntent().getStringExtra("is_type");
            createduserId = getIntent().getStringExtra("createduserId");
            read_and_write = getIntent().getStringExtra("read_and_write");
            // The signed-in user's own card is sent as shared user "0", as for a card that is not
            // shared.
            if (createduserId.equals(mSessionManager.getUserId())) {
                createduserId = "0";
            }
        }
        // Extras exist here because isfromMedication came from them; without a MedicationData
        // extra the record is fetched by medicationId.
        MedicationData data = (MedicationData) getIntent().getExtras().getSerializable("MedicationData");
        if (data != null) {
            setDataUi(data);
        } else {
            new EditMedication().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
        }
    }

    private void setDataUi(MedicationData data) {
        medicationData = data;
        txt_mname.setText(data.name);
        txt_mtype.setText(data.type);
        txt_mpharmacy.setText(data.pharmacy);
        txt_mdosage.setText(data.dosage);
        txt_mamount.setText(data.amount);
        txt_mcount.setText(data.count);
        txt_mnote.setText(data.note);
        if (data.documents != null) {
            for (DocumentImage document : data.documents) {
                arr.add(document.documentURL);
            }
            editImageRecyclerAdapter.notifyDataSetChanged();
        }
        if (data.reminds != null) {
            for (Reminds remind : data.reminds) {
                // Rebuilds both reminder lists from the saved reminders through the same path the
                // pickers use.
                addReminder(remind.remindType, remind.date, remind.time);
            }
            // A snapshot of the loaded reminders only; reminders added later are not in it, so
            // startAlert cancels only alarms that belong to these.
            savedReminders.addAll(reminderDataList);
        }
    }

    private void enableForm() {
        txt_save.setVisibility(View.VISIBLE);
        txtEdit.setVisibility(View.GONE);
        // Enables the photo, reminder and delete controls along with the text fields.
        for (View view : new View[]{txt_mname, txt_mtype, txt_mpharmacy, txt_mdosage, txt_mamount, txt_mcount, txt_mnote, photo, reminder, btndel}) {
            view.setEnabled(true);
        }
    }

    private void btnlstner() {
        txtEdit.setOnClickListener(this);
        photo.setOnClickListener(this);
        reminder.setOnClickListener(this);
        txt_save.setOnClickListener(this);
        btndel.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Any click, including the option sheet's own rows, its cancel and its backdrop, closes
        // the option sheet first.
        if (dialogOption != null) {
            dialogOption.dismiss();
        }
        switch (v.getId()) {
            case R.id.txtEdit:
                enableForm();
                break;
            case R.id.photo:
                selectImage();
                break;
            case R.id.reminder:
                showOptionDialog();
                break;
            case R.id.tvFirstOption:
                // Daily reminders start today, so only a time is asked for.
                reminderType = 1;
                date = sdf.format(Calendar.getInstance().getTime());
                openTimePicker();
                break;
            case R.id.tvSecondOption:
                // Weekly is type 3 and monthly type 2; both ask for a start date before the time.
                reminderType = 3;
                showDatePickerDialog();
                break;
            case R.id.tvThirdOption:
                reminderType = 2;
                showDatePickerDialog();
                break;
            case R.id.txt_save:
                // The name is the only required field; a blank or whitespace-only name shows a
                // message instead of saving.
                if (TextUtils.isEmpty(txt_mname.getText().toString().trim())) {
                    showMessage(getString(R.string.name));
                } else {
                    new PostMedicationData().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
                break;
            case R.id.btndel:
                AlertDialog.Builder builder = new AlertDialog.Builder(Add_Medication.this);
                builder.setTitle("Key of Life");
                builder.setMessage(R.string.confrmdelet);
                // Deleting happens only through this confirmation.
                builder.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new DeleteMedication().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
                break;
        }
    }

    private void showMessage(String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Key of Life");
        builder.setMessage(message);
        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.show();
    }

    private void showOptionDialog() {
        dialogOption = new Dialog(this, R.style.CustomDialogTheme);
        dialogOption.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialogOption.setContentView(R.layout.dialog_option);
        dialogOption.setCanceledOnTouchOutside(true);
        if (dialogOption.getWindow() != null) {
            dialogOption.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            dialogOption.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        // Every part of the sheet, including its backdrop and cancel, routes to onClick, where the
        // reminder options are handled.
        for (int id : new int[]{R.id.constraint, R.id.tvFirstOption, R.id.tvSecondOption, R.id.tvThirdOption, R.id.tvCancel}) {
            dialogOption.findViewById(id).setOnClickListener(this);
        }
        dialogOption.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                // Cleared so that onClick does not dismiss a sheet that is already gone.
                dialogOption = null;
            }
        });
        dialogOption.show();
    }

    /** Weekly and monthly reminders start on a date picked here, today or later, then a time. */
    private void showDatePickerDialog() {
        Calendar calendar = Calendar.getInstance();
        new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                Calendar picked = Calendar.getInstance();
                picked.set(year, month, dayOfMonth);
                date = sdf.format(picked.getTime());
                // Zero-padded yyyy-MM-dd strings sort in date order, so a string compare rejects
                // past days while today (compare 0) passes.
                if (date.compareTo(sdf.format(Calendar.getInstance().getTime())) < 0) {
                    showMessage(getString(R.string.valid_date));
                } else {
                    openTimePicker();
                }
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH)).show();
    }

    private void openTimePicker() {
        Calendar calendar = Calendar.getInstance();
        // The picker opens at the current time in 12-hour mode.
        new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                Calendar time = Calendar.getInstance();
                // Only hour and minute are set; this Calendar's date does not matter, since sdf1
                // prints just the time.
                time.set(Calendar.HOUR_OF_DAY, hourOfDay);
                time.set(Calendar.MINUTE, minute);
                addReminder(reminderType, date, sdf1.format(time.getTime()));
            }
        }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), false).show();
    }

    /** One reminder: sent as "yyyy-MM-dd hh:mm aa" with its type, listed as "D- time", "W-date time" or "M-date time". */
    private void addReminder(int type, String date, String time) {
        ReminderData data = new ReminderData();
        data.reminderType = type;
        data.dateNTime = date + " " + time;
        reminderDataList.add(data);
        // E.g. type 3 with time "08:00 AM" gives "W-" plus the date plus " 08:00 AM", while type 1
        // shows only "D- 08:00 AM".
        timearr.add(type == 1 ? "D- " + time : (type == 3 ? "W-" : "M-") + date + " " + time);
        listRecyclerTimeAdapter.notifyDataSetChanged();
    }

    /**
     * The alarm of one reminder. Its id (also MyBroadcastReceiver's notification id) comes from the name and the
     * reminder, so that saving again replaces the alarm and a delete can cancel it.
     */
    private PendingIntent reminderAlarm(String name, ReminderData data) {
        // Masking with 0xfffffff keeps the low 28 bits, so the id is never negative and parses as
        // an int request code; the same name, time and type always give the same id.
        String id = String.valueOf((name + data.dateNTime + data.reminderType).hashCode() & 0xfffffff);
        Intent intent = new Intent(Add_Medication.this, MyBroadcastReceiver.class);
        intent.putExtra("id", id);
        intent.putExtra("Medication_name", name);
        // The same request code and target match an existing PendingIntent, which lets
        // AlarmManager.cancel and a new setRepeating find an earlier alarm.
        return PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(id), intent, 0);
    }

    /** Cancels the alarms of the reminders as loaded, then sets one repeating alarm for each reminder of the form. */
    public void startAlert(ArrayList<ReminderData> reminders) {
        AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        for (ReminderData data : savedReminders) {
            // Old alarms are looked up with the name as loaded, while new ones use the current
            // text, so a renamed medication still has its old alarms cancelled. medicationData is
            // non-null whenever savedReminders has entries, since setDataUi fills both.
            alarmManager.cancel(reminderAlarm(medicationData.name, data));
        }
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd hh:mm aa", Locale.getDefault());
        for (ReminderData data : reminders) {
            // Weekly repeats every 7 days, monthly every 30 days, and daily or any other type
            // every day.
            long interval = AlarmManager.INTERVAL_DAY * (data.reminderType == 3 ? 7 : data.reminderType == 2 ? 30 : 1);
            try {
                long start = fmt.parse(data.dateNTime).getTime();
                // Moves a past start forward by whole intervals; e.g. a daily reminder for today
                // at 08:00 AM saved at 10:00 AM first rings tomorrow at 08:00 AM.
                while (start < System.currentTimeMillis()) {
                    start += interval;
                }
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, start, interval, reminderAlarm(txt_mname.getText().toString(), data));
            } catch (ParseException e) {
                // A reminder whose text does not parse gets no alarm; the others are still set.
                e.printStackTrace();
            }
        }
    }

    private void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                // Choices are matched by their label text.
                if (options[item].equals("Take Photo")) {
                    if (isPermissionGranted(PERMISSION_CAMERA, Manifest.permission.CAMERA)) {
                        takePicture();
                    }
                } else if (options[item].equals("Choose from Gallery")) {
                    if (isPermissionGranted(PERMISSION_READ_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)) {
                        chooseFromGallery();
                    }
                } else {
                    dialog.dismiss();
                }
            }
        });
        builder.show();
    }

    /** The permission asked for, with WRITE_EXTERNAL_STORAGE; when missing, asks for both and answers false. */
    private boolean isPermissionGranted(int requestCode, String permission) {
        // Below Android 6.0 permissions are granted at install, so this always answers true there.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && (checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED
                || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions(this, new String[]{permission, Manifest.permission.WRITE_EXTERNAL_STORAGE}, requestCode);
            return false;
        }
        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result, the permission asked for, is checked before the action is
        // retried.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == PERMISSION_CAMERA) {
                takePicture();
            } else if (requestCode == PERMISSION_READ_STORAGE) {
                chooseFromGallery();
            }
        }
    }

    private void chooseFromGallery() {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, PERMISSION_CAMERA);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The camera app may run while this activity is destroyed, so the capture file is kept
        // across recreation for onActivityResult.
        outState.putSerializable("temp_file", mFileTempMedia);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mFileTempMedia = (File) savedInstanceState.getSerializable("temp_file");
    }

    private void takePicture() {
        boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
        // Before Android 7.0, with storage mounted, the file goes to the external storage root;
        // otherwise it goes to the app's files directory.
        mFileTempMedia = new File(mounted && Build.VERSION.SDK_INT < Build.VERSION_CODES.N ? Environment.getExternalStorageDirectory() : getFilesDir(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        Uri fileUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // Android 7.0 and later forbid passing file: URIs to other apps, so the camera gets a
            // FileProvider URI under this authority.
            fileUri = FileProvider.getUriForFile(this, "com.meldatra.provider", mFileTempMedia);
        } else {
            // On older versions without mounted storage, the camera writes through
            // InternalStorageContentProvider's URI.
            fileUri = mounted ? Uri.fromFile(mFileTempMedia) : InternalStorageContentProvider.CONTENT_URI;
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
        startActivityForResult(intent, REQUEST_CODE_TAKE_PICTURE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed picks end here without any change.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
            // The camera wrote into the file chosen in takePicture, restored after recreation if
            // needed.
            pathProfile = mFileTempMedia.getPath();
            startCropImage();
        } else if (requestCode == PERMISSION_CAMERA) { //gallery
            String[] filePath = {MediaStore.Images.Media.DATA};
            // Reads the picked image's file path from MediaStore's DATA column, then passes it
            // with the URI through Utils.readablePath before cropping.
            Cursor cursor = getContentResolver().query(data.getData(), filePath, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                pathProfile = cursor.getString(cursor.getColumnIndex(filePath[0]));
                pathProfile = Utils.readablePath(this, data.getData(), pathProfile);
                startCropImage();
            }
            if (cursor != null) {
                cursor.close();
            }
        } else if (requestCode == REQUEST_CODE_CROP_IMAGE && data.getStringExtra("image-path") != null) {
            // The cropped image's path joins the photo list and is sent on save.
            arr.add(data.getStringExtra("image-path"));
            editImageRecyclerAdapter.notifyDataSetChanged();
        }
    }

    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", pathProfile);
        // Asks for a square 3:3 crop without scaling.
        intent.putExtra("scale", false);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    private class PostMedicationData extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        private Dialog mProgressDialog;
        /**
         * Read in field initializers, which run on the UI thread when the task is built, so
         * doInBackground never touches the views.
         */
        private String name = txt_mname.getText().toString(), type = txt_mtype.getText().toString(),
                pharmacy = txt_mpharmacy.getText().toString(), dosage = txt_mdosage.getText().toString(),
                amount = txt_mamount.getText().toString(), count = txt_mcount.getText().toString(),
                note = txt_mnote.getText().toString();

        PostMedicationData() {
            mProgressDialog = showDialog(Add_Medication.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // the card written on: is_type 0 personId "0", 1 its personId, 2 its petId
                String cardid = "", sharedUserId, isType, cardId, personId = "", petId = "";
                if (isFromNotification) {
                    sharedUserId = createduserId;
                    isType = is_typepush;
                    cardId = pushcardId;
                } else {
                    Your_Cards card = mSessionManager.getCardData();
                    // cardid is sent only for the session's card; from a notification it stays "".
                    if (card.cardid != null) {
                        cardid = String.valueOf(card.cardid);
                    }
                    sharedUserId = mSessionManager.isSharedCard() ? String.valueOf(card.userId) : "0";
                    isType = String.valueOf(card.is_type);
                    // Any type other than 2 takes personId, so type 0 also passes through here and
                    // is set to "0" below.
                    cardId = card.is_type == 2 ? String.valueOf(card.petId) : String.valueOf(card.personId);
                }
                // An unknown type leaves both personId and petId "".
                if (isType.equals("0")) {
                    personId = "0";
                } else if (isType.equals("1")) {
                    personId = cardId;
                } else if (isType.equals("2")) {
                    petId = cardId;
                }
                // An empty medicationId goes with a new medication; the lists carry the current
                // reminders, every photo path and the ids of removed server photos.
                ParsedResponse response = Soap.apiMedication(cardid, sharedUserId, mSessionManager.getUserId(), personId, petId, medicationId,
                        name, type, pharmacy, dosage, amount, count, note, reminderDataList, arr, removeimgarr, Add_Medication.this);
                error = response.error;
                if (error) {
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
            if (error) {
                showMessage(msg);
                return;
            }
            // Alarms change only after the server has accepted the save.
            startAlert(reminderDataList);
            // An edited medication closes at once, while a new one first shows a success message
            // and closes on OK.
            if (!TextUtils.isEmpty(medicationId)) {
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(Add_Medication.this);
                builder.setTitle("Key of Life");
                builder.setMessage(getString(R.string.successMedication));
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
                builder.show();
            }
        }
    }

    private class EditMedication extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        private MedicationData data;
        private Dialog mProgressDialog;

        EditMedication() {
            mProgressDialog = showDialog(Add_Medication.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Runs only when no MedicationData extra came with the intent.
                ParsedResponse response = Soap.apieditMedication(medicationId, mSessionManager.getUserId(), Add_Medication.this);
                error = response.error;
                if (!error) {
                    data = (MedicationData) response.o;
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
                // Fills the form and both reminder lists as if the data had arrived in the intent.
                setDataUi(data);
            } else {
                showMessage(msg);
            }
        }
    }

    private class DeleteMedication extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        private Dialog mProgressDialog;

        DeleteMedication() {
            mProgressDialog = showDialog(Add_Medication.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ParsedResponse response = Soap.apideleteMedication(mSessionManager.getUserId(), medicationId, Add_Medication.this);
                error = response.error;
                // o is read as the message in both outcomes, but only the error case shows it.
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
            mProgressDialog.dismiss();
            if (!error) {
                // An empty list makes startAlert only cancel the alarms of the loaded reminders.
                startAlert(new ArrayList<ReminderData>());
                finish();
            } else {
                showMessage(msg);
            }
        }
    }
}
