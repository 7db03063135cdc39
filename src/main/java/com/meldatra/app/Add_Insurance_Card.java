/*
 * Runs a screen for one insurance card: front and back photos plus provider, name on card, policy
 * number and contact number. On start, initUI picks a mode from either push extras or the
 * session's card data, and for an existing entry starts GetInsuranceCard, whose result setDataUi
 * writes into the form. Pictures flow from selectImage through the camera, gallery, crop or
 * image-viewer screens into onActivityResult, which stores a File per side and shows a preview.
 * Save runs isValidInput and then PostInsuranceCard, which uploads the fields and both files and,
 * on success, schedules any listed reminders with startAlert before closing. The tasks read their
 * inputs from activity fields such as isType, insurance_id, the push ids and front_img/back_img,
 * so those must be set before a load or save starts.
 */
package com.meldatra.app;

import android.app.AlarmManager;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import com.meldatra.app.model.GetProfile;
import com.meldatra.app.model.InsuranceCard_Data;
import com.meldatra.app.model.ProfileModel;
import com.meldatra.app.model.ReminderData;
import com.meldatra.app.utils.ClickListener;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;
import com.meldatra.app.utils.Utils;
import com.meldatra.app.view.InternalStorageContentProvider;
import com.kyleduo.switchbutton.SwitchButton;
import com.squareup.picasso.Picasso;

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
import java.util.Random;

import org.json.JSONException;

/**
 * Activity holding the form, its mode flags and the in-progress picture state. Most methods talk
 * through fields rather than parameters, so the order matters: initUI sets the mode, the image
 * flows set isFrontImage before a result arrives, and the tasks read everything at run time.
 */
public class Add_Insurance_Card extends BaseActivity {
    /**
     * Permission request codes come back in onRequestPermissionsResult; only PERMISSION_CAMERA and
     * PERMISSION_READ_STORAGE are matched there, and each re-runs the action that asked for the
     * permission.
     */
    private static final int PERMISSION_CAMERA = 2;
    public static final int PERMISSION_WRITE_STORAGE = 3;
    private static final int PERMISSION_READ_STORAGE = 4;
    private static final int REQUEST_CAMERA_FOR_RESULT = 100;
    private static final int REQUEST_GALLERY_FOR_RESULT = 101;
    private static final int REQUEST_CODE_CROP_IMAGE = 102;
    /**
     * Camera capture code; onActivityResult picks the camera branch by this value, while gallery
     * picks come back under the literal 2 used in chooseFromGallery.
     */
    private static final int REQUEST_CODE_TAKE_PICTURE = 0x6;
    /**
     * One code serves both image viewers, front and back; the texttype extra in the reply, not the
     * request code, tells the two apart.
     */
    private int REQUEST_CODE_FOR_RETAKE=555;
    /**
     * File name suffix for camera output; takePicture prefixes System.currentTimeMillis() so each
     * capture gets a new file name.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_profile_pic_camera.png";
    Calendar calendar;
    /**
     * Starting hour and minute for the time picker. openTimePicker refreshes them from the clock
     * only on API 24 and above; below that they keep earlier values, which start at 0.
     */
    private int CalendarHour, CalendarMinute;
    String format;
    String userId;
    TextView txt_save;
    Button toggle_remind;
    SwitchButton sb_ios;
    LinearLayout reeee;
    TextView txtEdit;
    EditImageRecyclerAdapter editImageRecyclerAdapter;
    ListRecyclerTimeAdapter listRecyclerTimeAdapter;
    RecyclerView addphoto, addtime;
         LinearLayout reminder;
    MedicalVisitRecycleAdapter imageAdapter;
    ArrayList<String> arr = new ArrayList<>();
    /**
     * Display strings for the chosen reminder times, appended in onTimeSet in step with
     * reminderDataList; startAlert walks this list's size and reads the same index of
     * reminderDataList.
     */
    ArrayList<String> timearr = new ArrayList<>();
    EditText  txt_mamount, txt_mcount,
            txt_mdosage, txt_mnote,
            txt_mpharmacy, txt_mtype;
    TimePickerDialog timepickerdialog;
    /**
     * True when launched with from_notification; both loading and saving then identify the card by
     * push extras instead of the session card data.
     */
    boolean isFromNotification;
    private ClickListener clicklistener;
    private GestureDetector gestureDetector;
    /**
     * File the camera app writes into. It is saved in onSaveInstanceState because the camera
     * activity can outlive this activity's instance, and onActivityResult reads its path.
     */
    private File mFileTempMedia;
    private String userChoosenTask;
    /**
     * Last image path or URL taken from a camera, gallery, crop or viewer result; each branch of
     * onActivityResult overwrites it before copying it into the front or back slot.
     */
    private String pathProfile;
    TextView photoBack, photoFront;
    EditText txt_mname;
    ArrayList<Integer> arrayhr = new ArrayList<>();
    ArrayList<Integer> arraymin = new ArrayList<>();
    /**
     * Reminder date as yyyy-MM-dd, set by setReminderDate for weekly and monthly reminders and
     * overwritten with today's date for daily ones in onTimeSet.
     */
    String date;
    /**
     * 1 for daily, 3 for weekly and 2 for monthly, as set by the three option views; startAlert
     * maps them to 1, 7 and 30 day repeat intervals.
     */
    private int reminderType;
    TextView txtcancel,txtFrontImg,txtBackImg;
    private TextView txtBack,txtFront,txtSave;
    ImageView imgBack,imgFront;
    ImageView ivAdd;
    private Dialog dialogOption;
    String day, hh, mm;
    String month;
    LinearLayout receditimg;
    /**
     * Static, so every instance of this activity shares one value. initUI copies it from the
     * session card's is_type on the non-push path only, and both tasks use it to send "0",
     * personId or petId.
     */
    private static int isType;
    boolean isfromMedication=false;
    ArrayList<String> removeimgarr = new ArrayList<>();
    ArrayList<String> removetimearr = new ArrayList<>();
    ArrayList<ReminderData> reminderDataList = new ArrayList<>();
    /**
     * PostInsuranceCard finishes straight away only when medicationId is non-empty; with its
     * initial empty value the success dialog runs instead.
     */
    String medicationId ="", documentid ="",fulltime,remindId ="";
    private int REQUEST_CAMERA = 0;
    private int SELECT_FILE = 1;
    /**
     * sdf gives the yyyy-MM-dd date part and sdf1 the 12-hour hh:mm aa time part of a reminder, so
     * 14:05 prints as 02:05 PM; the two joined by a space form ReminderData.dateNTime.
     */
    private DateFormat sdf =  new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()), sdf1 = new SimpleDateFormat("hh:mm aa", Locale.getDefault());
    /**
     * Each card field has two rows: an ll_add* prompt row and a matching input row. Tapping a
     * prompt hides it and shows the input; an existing card shows all input rows at once.
     */
    private LinearLayout ll_imgback,ll_imgfront,ll_addinsuranceprovider,ll_addnameoncard,ll_addpolicy,ll_addcontact,ll_insuranceprovider,ll_nameoncard,ll_policy,ll_contact;
    private Uri fileUri;
    /**
     * front_img and back_img are the files sent on save. Only camera, gallery, crop or viewer
     * results set them, so a card loaded from the server keeps them null until a new picture is
     * picked.
     */
    private File imgFile,front_img,back_img;
    private EditText txtInsuaranceprovider,txtPolicynumber,txtContactnumber,txtNameoncard;
    /**
     * Chooses which side an incoming camera, gallery or crop result fills; the front or back
     * control sets it just before calling selectImage.
     */
    boolean isFrontImage=true;
    private boolean isRetake,result;
    /**
     * Starts as an empty object and is replaced by the server result in GetInsuranceCard;
     * onPostExecute renders it whenever it is non-null.
     */
    private InsuranceCard_Data insuranceCardData =new InsuranceCard_Data();
    /**
     * Empty for a new card; setDataUi fills it from the loaded card, and Save passes it to
     * PostInsuranceCard as insuranceCardId.
     */
    private String insurance_id ="";
    /**
     * Push extra; the value "0" hides Edit and Save, making the loaded card view-only.
     */
    private String read_and_write ="";
    private String createduserId ="";
    private String pushTypeId ="";
    private String pushUserId ="";
    private String pushcardId ="";
    private String is_typepush ="";
    /**
     * Current image source per side, either a local path or a URL; the previews pass it to
     * Activity_Insurance_card_image so the viewer can show it.
     */
    private String imgUrlFront="",imgUrlBack="",textType="";

    /**
     * initUI must run before btnlstner, because btnlstner uses txtcancel, which initUI looks up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_insurance_card);
        initUI();
        btnlstner();
    }
    /**
     * Binds the views, sends their clicks to onClick and chooses a mode. A push launch or an
     * existing entry loads the card and shows filled rows. A shared card with no entry shows photo
     * prompts with all inputs disabled. The user's own card with no entry opens straight into
     * editing.
     */
    private void initUI() {
        photoBack = findViewById(R.id.txt_addphotoBack);
        photoFront = findViewById(R.id.txt_addphotoFront);
        txtcancel = findViewById(R.id.txt_back);
        imgBack = findViewById(R.id.img_back);
        imgFront = findViewById(R.id.imgFront);
        txtFront = findViewById(R.id.txtFront);
        txtBack = findViewById(R.id.txtBack);
        txtEdit = findViewById(R.id.txtEdit);
        txtSave = findViewById(R.id.txtSave);
        txtFrontImg = findViewById(R.id.txtFrontImg);
        txtBackImg = findViewById(R.id.txtBackImg);
        txtInsuaranceprovider = findViewById(R.id.txtInsuaranceprovider);
        txtPolicynumber = findViewById(R.id.txtPolicynumber);
        txtContactnumber = findViewById(R.id.txtContactnumber);
        txtNameoncard = findViewById(R.id.txtNameoncard);
        ll_imgback = findViewById(R.id.ll_imgback);
        ll_imgfront = findViewById(R.id.ll_imgfront);
        ll_addinsuranceprovider = findViewById(R.id.ll_addinsurance);
        ll_addnameoncard = findViewById(R.id.ll_addnameoncard);
        ll_addpolicy = findViewById(R.id.ll_addpolicy);
        ll_addcontact = findViewById(R.id.ll_addconact);
        ll_insuranceprovider = findViewById(R.id.ll_insurance);
        ll_nameoncard = findViewById(R.id.ll_nameoncard);
        ll_policy = findViewById(R.id.ll_policy);
        ll_contact = findViewById(R.id.ll_contact);

        txtEdit.setOnClickListener(this);
        txtFrontImg.setOnClickListener(this);
        txtBackImg.setOnClickListener(this);
        photoBack.setOnClickListener(this);
        photoFront.setOnClickListener(this);
        txtcancel.setOnClickListener(this);
        txtSave.setOnClickListener(this);
        ll_addpolicy.setOnClickListener(this);
        ll_addnameoncard.setOnClickListener(this);
        ll_addcontact.setOnClickListener(this);
        ll_addinsuranceprovider.setOnClickListener(this);
        imgFront.setOnClickListener(this);
        imgBack.setOnClickListener(this);

        // The previews open the image viewer, which can return a replacement photo. They stay
        // disabled until Edit, or the read-only shared branch below, turns them on.
        imgBack.setEnabled(false);
        imgFront.setEnabled(false);

        isFromNotification = getIntent().getBooleanExtra("from_notification", false);

        // Push launch: the card is identified only by intent extras, and all input rows are shown
        // as for an existing card.
        if (isFromNotification)
        {
            pushcardId = getIntent().getStringExtra("pushcardId");
            pushTypeId = getIntent().getStringExtra("pushTypeId");
            is_typepush = getIntent().getStringExtra("is_type");
            createduserId = getIntent().getStringExtra("createduserId");
            read_and_write = getIntent().getStringExtra("read_and_write");

            // read_and_write must be present in the intent here; "0" makes the screen view-only.
            if(read_and_write.equals("0"))
            {
                txtEdit.setVisibility(View.GONE);
                txtSave.setVisibility(View.GONE);
            }

            // The load runs asynchronously. The visibility changes below take effect at once, and
            // setDataUi fills the fields later on the main thread.
            loadInsuranceCard();

            ll_addinsuranceprovider.setVisibility(View.GONE);
            ll_addcontact.setVisibility(View.GONE);
            ll_addnameoncard.setVisibility(View.GONE);
            ll_addpolicy.setVisibility(View.GONE);

            ll_contact.setVisibility(View.VISIBLE);
            ll_nameoncard.setVisibility(View.VISIBLE);
            ll_policy.setVisibility(View.VISIBLE);
            ll_insuranceprovider.setVisibility(View.VISIBLE);


        }

        else {
            // Saved in the static isType for the tasks to read; 0, 1 and 2 choose "0", personId or
            // petId as the target.
            isType =  mSessionManager.getCardData().is_type;

            // Shared card: read_only 1 hides Edit and Save, otherwise Edit stays available. Within
            // each case, is_insurance_add 1 means an entry exists and its rows are shown filled; 0
            // shows the photo prompts with every input disabled.
            if (mSessionManager.isSharedCard())
            {
                    if(mSessionManager.getCardData().read_only == 1)
                    {

                        txtEdit.setVisibility(View.GONE);
                        txtSave.setVisibility(View.GONE);

                        if(mSessionManager.getCardData().is_insurance_add == 1)
                        {

                            loadInsuranceCard();
                            ll_addinsuranceprovider.setVisibility(View.GONE);
                            ll_addcontact.setVisibility(View.GONE);
                            ll_addnameoncard.setVisibility(View.GONE);
                            ll_addpolicy.setVisibility(View.GONE);

                            ll_contact.setVisibility(View.VISIBLE);
                            ll_nameoncard.setVisibility(View.VISIBLE);
                            ll_policy.setVisibility(View.VISIBLE);
                            ll_insuranceprovider.setVisibility(View.VISIBLE);
                        }

                        else {

                            loadInsuranceCard();

                            // Only this read-only branch turns on the previews, so the viewer can
                            // open for a shared card that has no insurance entry yet.
                            imgBack.setEnabled(true);
                            imgFront.setEnabled(true);

                            txtBack.setVisibility(View.VISIBLE);
                            photoFront.setVisibility(View.VISIBLE);
                            photoBack.setVisibility(View.VISIBLE);
                            txtFront.setVisibility(View.VISIBLE);


                            txtFrontImg.setEnabled(false);
                            txtBackImg.setEnabled(false);
                            txtInsuaranceprovider.setEnabled(false);
                            txtContactnumber.setEnabled(false);
                            txtPolicynumber.setEnabled(false);
                            txtNameoncard.setEnabled(false);

                            photoFront.setEnabled(false);
                            photoBack.setEnabled(false);

                        }
                    }

                    else {

                        if(mSessionManager.getCardData().is_insurance_add == 1)
                        {

                            loadInsuranceCard();
                            ll_addinsuranceprovider.setVisibility(View.GONE);
                            ll_addcontact.setVisibility(View.GONE);
                            ll_addnameoncard.setVisibility(View.GONE);
                            ll_addpolicy.setVisibility(View.GONE);

                            ll_contact.setVisibility(View.VISIBLE);
                            ll_nameoncard.setVisibility(View.VISIBLE);
                            ll_policy.setVisibility(View.VISIBLE);
                            ll_insuranceprovider.setVisibility(View.VISIBLE);
                        }

                        else {

                            loadInsuranceCard();
                            txtBack.setVisibility(View.VISIBLE);
                            photoFront.setVisibility(View.VISIBLE);
                            photoBack.setVisibility(View.VISIBLE);
                            txtFront.setVisibility(View.VISIBLE);

                            txtFrontImg.setEnabled(false);
                            txtBackImg.setEnabled(false);
                            txtInsuaranceprovider.setEnabled(false);
                            txtContactnumber.setEnabled(false);
                            txtPolicynumber.setEnabled(false);
                            txtNameoncard.setEnabled(false);

                            photoFront.setEnabled(false);
                            photoBack.setEnabled(false);
                        }
                    }

            } else {

                // Own card with an existing entry: the filled rows are shown, and Edit stays
                // visible to unlock them.
                if(mSessionManager.getCardData().is_insurance_add == 1)
                {

                    loadInsuranceCard();
                    ll_addinsuranceprovider.setVisibility(View.GONE);
                    ll_addcontact.setVisibility(View.GONE);
                    ll_addnameoncard.setVisibility(View.GONE);
                    ll_addpolicy.setVisibility(View.GONE);

                    ll_contact.setVisibility(View.VISIBLE);
                    ll_nameoncard.setVisibility(View.VISIBLE);
                    ll_policy.setVisibility(View.VISIBLE);
                    ll_insuranceprovider.setVisibility(View.VISIBLE);
                }

                else {

                    // Own card with no entry yet: the form starts in edit mode with Save visible,
                    // and the empty insurance_id is sent as insuranceCardId on save.
                    txtBack.setVisibility(View.VISIBLE);
                    photoFront.setVisibility(View.VISIBLE);
                    photoBack.setVisibility(View.VISIBLE);
                    txtFront.setVisibility(View.VISIBLE);
                    insurance_id="";
                    txtEdit.setVisibility(View.GONE);
                    txtSave.setVisibility(View.VISIBLE);

                    txtFrontImg.setEnabled(true);
                    txtBackImg.setEnabled(true);
                    txtInsuaranceprovider.setEnabled(true);
                    txtContactnumber.setEnabled(true);
                    txtPolicynumber.setEnabled(true);
                    txtNameoncard.setEnabled(true);

                    photoFront.setEnabled(true);
                    photoBack.setEnabled(true);
                }
            }
        }
    }

    /**
     * Handles clicks from the layout and from the option dialog. Every click first dismisses an
     * open option dialog, so a tap on its background view (constraint), which has no case here,
     * just closes it.
     */
    @Override
    public void onClick(View v) {
        super.onClick(v);
        if (dialogOption != null) {
            dialogOption.dismiss();
        }
        switch (v.getId()) {
            case R.id.btnDelete:
                AlertDialog.Builder alert = new AlertDialog.Builder(Add_Insurance_Card.this);
                alert.setTitle("Key of Life");
                alert.setMessage(R.string.confrmdelet);
                alert.setPositiveButton("Delete", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Runs DeleteInsuranceCard on the serial executor with the current
                        // medicationId; the toast shows only if that field is null.
                        if(medicationId!=null){
                            new DeleteInsuranceCard(medicationId).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                        }

                        else {
                            Toast.makeText(Add_Insurance_Card.this, "No Record Found", Toast.LENGTH_SHORT).show();
                        }
                    }
                });

                alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                    }
                });
                alert.show();

                break;

            // Daily reminder: goes straight to the time picker, which stamps today's date.
            case R.id.tvFirstOption:
                reminderType = 1;
                openTimePicker();
                break;
            // Weekly (3) and monthly (2) reminders need a start date first; setReminderDate opens
            // the time picker only for today or a later day.
            case R.id.tvSecondOption:
                reminderType = 3;
                showDatePickerDialog();
                break;
            case R.id.tvThirdOption:
                reminderType = 2;
                showDatePickerDialog();
                break;

            // Opens the viewer with the current front source. Its reply comes back under
            // REQUEST_CODE_FOR_RETAKE, with texttype FRONT or BACK.
            case R.id.imgFront:
                Intent intentImageFront = new Intent(this,Activity_Insurance_card_image.class);
                intentImageFront.putExtra("imgurl",imgUrlFront);
                intentImageFront.putExtra("texttype","FRONT");
                startActivityForResult(intentImageFront,REQUEST_CODE_FOR_RETAKE);
                break;

            case R.id.img_back:
                Intent intentImageBack = new Intent(this,Activity_Insurance_card_image.class);
                intentImageBack.putExtra("imgurl",imgUrlBack);
                intentImageBack.putExtra("texttype","BACK");
                startActivityForResult(intentImageBack,REQUEST_CODE_FOR_RETAKE);
                break;

            // Edit unlocks every input and both previews. Nothing here locks them again, so the
            // screen stays editable until it closes.
            case R.id.txtEdit:

                txtEdit.setVisibility(View.GONE);
                txtSave.setVisibility(View.VISIBLE);
                txtFrontImg.setEnabled(true);
                txtBackImg.setEnabled(true);
                txtInsuaranceprovider.setEnabled(true);
                txtContactnumber.setEnabled(true);
                txtPolicynumber.setEnabled(true);
                txtNameoncard.setEnabled(true);

                photoFront.setEnabled(true);
                photoBack.setEnabled(true);
                imgBack.setEnabled(true);
                imgFront.setEnabled(true);

                break;

            // The empty-state prompt and the change link for a side both set isFrontImage before
            // the chooser opens, so the later result lands on that side.
            case R.id.txt_addphotoFront:
            case R.id.txtFrontImg:
                isFrontImage = true;
                selectImage();
                break;

            case R.id.txt_addphotoBack:
            case R.id.txtBackImg:
                isFrontImage = false;
                selectImage();
                break;

            case R.id.tvCancel:
                dialogOption.dismiss();
                break;

            // Reveals one input row and hides its prompt; nothing shown here reverses the change.
            case R.id.ll_addinsurance:

                ll_addinsuranceprovider.setVisibility(View.GONE);
                ll_insuranceprovider.setVisibility(View.VISIBLE);
                break;

            case R.id.ll_addconact:

                ll_addcontact.setVisibility(View.GONE);
                ll_contact.setVisibility(View.VISIBLE);
                break;
            case R.id.ll_addnameoncard:

                ll_addnameoncard.setVisibility(View.GONE);
                ll_nameoncard.setVisibility(View.VISIBLE);
                break;

            case R.id.ll_addpolicy:

                ll_addpolicy.setVisibility(View.GONE);
                ll_policy.setVisibility(View.VISIBLE);
                break;

            // Values are read from the inputs now and passed to the task, so edits made while the
            // upload runs are not sent. On the push path the task uses pushcardId and ignores the
            // personId and petId passed here.
            case R.id.txtSave:

                if(isValidInput())
                {
                    new PostInsuranceCard(mSessionManager.getUserId(), String.valueOf(mSessionManager.getCardData().personId),String.valueOf(mSessionManager.getCardData().petId), txtInsuaranceprovider.getText().toString(), txtNameoncard.getText().toString(), txtContactnumber.getText().toString(), txtPolicynumber.getText().toString(),insurance_id)
                            .executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }

                break;

            // txtcancel's click listener is replaced by the one btnlstner installs, which also
            // finishes the screen.
            case R.id.txt_back:
                finish();
                break;
        }
    }

    /**
     * Reads the user id from default shared preferences into userId, empty when absent; the save
     * path uses mSessionManager.getUserId() instead.
     */
    public void getValues() {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
        userId = pref.getString(General.userId, "");
    }

    /**
     * Builds the full-screen reminder frequency chooser. While dialogOption is non-null a second
     * call does nothing, and the dismiss listener clears the field so the next call builds a new
     * dialog.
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
                dialogOption.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            }
            dialogOption.findViewById(R.id.tvCancel).setOnClickListener(this);
            dialogOption.findViewById(R.id.constraint).setOnClickListener(this);
            dialogOption.findViewById(R.id.tvFirstOption).setOnClickListener(this);
            dialogOption.findViewById(R.id.tvSecondOption).setOnClickListener(this);
            dialogOption.findViewById(R.id.tvThirdOption).setOnClickListener(this);
            dialogOption.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    dialogOption = null;
                }
            });
            dialogOption.show();
        }
    }

    /**
     * Installs a listener that finishes the screen. A View keeps only one click listener, so this
     * replaces the activity listener that initUI set on txtcancel.
     */
    private void btnlstner() {
        txtcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Add_Insurance_Card.this.finish();
            }
        });
    }

    /**
     * Checks fields in a fixed order and stops at the first failure, showing a dialog. Order:
     * provider (trimmed, so spaces alone fail), name on card, policy number, then both images when
     * the session card has no entry yet. Name and policy are not trimmed, so a value of only
     * spaces passes, and the contact number is not checked.
     */
    private boolean isValidInput() {
        if (TextUtils.isEmpty(txtInsuaranceprovider.getText().toString().trim())) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(Add_Insurance_Card.this);
            dialog.setTitle("Key of Life");
            dialog.setMessage("Please enter insurance provider");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
            return false;
        }

        else if (TextUtils.isEmpty(txtNameoncard.getText().toString())) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(Add_Insurance_Card.this);
            dialog.setTitle("Key of Life");
            dialog.setMessage("Please enter name on card");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
            return false;
        }

        else if (TextUtils.isEmpty(txtPolicynumber.getText().toString())) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(Add_Insurance_Card.this);
            dialog.setTitle("Key of Life");
            dialog.setMessage("Please enter policy number");
            dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    dialogInterface.dismiss();
                }
            });
            dialog.show();
            return false;
        }
        else if (mSessionManager.getCardData().is_insurance_add == 0){
            if (front_img == null) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Add_Insurance_Card.this);
                dialog.setTitle("Key of Life");
                dialog.setMessage("Please add front picture for insurance card");
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
                return false;
            } else if (back_img == null) {
                AlertDialog.Builder dialog = new AlertDialog.Builder(Add_Insurance_Card.this);
                dialog.setTitle("Key of Life");
                dialog.setMessage("Please add back picture for insurance card");
                dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        dialogInterface.dismiss();
                    }
                });
                dialog.show();
                return false;
            }
        }

        else {
            return true;
        }
        return true;
    }

    /**
     * Opens a date picker at today's date; the chosen date goes to setReminderDate.
     */
    private void showDatePickerDialog() {
        dialogOption.dismiss();
        calendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this,new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int month, int dayOfMonth) {
                setReminderDate(year, month, dayOfMonth);
            }
        }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
        datePickerDialog.show();
    }

    /**
     * monthOfYear is zero-based, so day 5 of the third month builds "5/3/" plus the year. That
     * string is parsed as dd/MM/yyyy and stored in date as yyyy-MM-dd.
     */
    private void setReminderDate(int year, int monthOfYear, int dayOfMonth) {
        String dateStr = dayOfMonth + "/" + (monthOfYear + 1) + "/" + year;
        SimpleDateFormat curFormater = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
        Date dateObj = null;
        try {
            dateObj = curFormater.parse(dateStr);
            SimpleDateFormat postFormater = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
            date = postFormater.format(dateObj);
            Calendar c = Calendar.getInstance();
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd",Locale.getDefault());
            // Formatting and re-parsing the current time drops the clock part, so the comparison
            // is by day. A past day shows an alert and ends the flow; today or a later day opens
            // the time picker.
            Date currentDate = sdf.parse(sdf.format(c.getTime()));
            Date dateNew = sdf.parse(date);
            if (currentDate.after(dateNew)) {
                new AlertDialog.Builder(this).setTitle(R.string.app_name).setMessage(R.string.valid_date).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        dialog.dismiss();
                    }
                }).show();
            } else {
                openTimePicker();
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    /**
     * Schedules one repeating RTC_WAKEUP alarm per listed reminder, delivered to
     * MyBroadcastReceiver with the generated id and the name field as extras. It runs only after a
     * successful save, and an empty timearr schedules nothing.
     */
    public void startAlert() {
        Date dateObj = null;
        for (int i = 0; i < timearr.size(); i++) {
            SimpleDateFormat fmt = new SimpleDateFormat("yyyy-mm-dd hh:mm aa", Locale.getDefault());
            SimpleDateFormat fmtDate = new SimpleDateFormat("dd", Locale.getDefault());
            SimpleDateFormat fmtMonth = new SimpleDateFormat("mm", Locale.getDefault());
            SimpleDateFormat fmtYear = new SimpleDateFormat("yyyy", Locale.getDefault());
            SimpleDateFormat hourFormat = new SimpleDateFormat("HH", Locale.getDefault());
            SimpleDateFormat minuteFormat = new SimpleDateFormat("mm", Locale.getDefault());
            try {
                dateObj = fmt.parse(reminderDataList.get(i).dateNTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            String hourText = (hourFormat.format(dateObj));
            String minuteText = (minuteFormat.format(dateObj));

            // hour comes from the HH pattern, so 0 to 23; min comes from mm, so 0 to 59.
            int hour = Integer.parseInt(hourText);
            int min = Integer.parseInt(minuteText);

            arrayhr.add(hour);
            arraymin.add(min);

            Calendar calendar = Calendar.getInstance();
            calendar.set(Calendar.HOUR_OF_DAY, hour);
            calendar.set(Calendar.MINUTE, min);
            calendar.set(Calendar.SECOND, 0);

            // A time already past today moves to tomorrow: 08:00 picked at 09:30 first fires at
            // 08:00 the next day. For daily reminders this is the only date change.
            if (calendar.before(Calendar.getInstance()))
                calendar.add(Calendar.DATE, 1);


            // Weekly and monthly reminders set DATE, MONTH and YEAR from fields formatted out of
            // the stored dateNTime, replacing the today-or-tomorrow date above.
            if (reminderDataList.get(i).reminderType != 1) {
                try {
                    String day = fmtDate.format(fmt.parse(reminderDataList.get(i).dateNTime));
                    String Month = fmtMonth.format(fmt.parse(reminderDataList.get(i).dateNTime));
                    String Year = fmtYear.format(fmt.parse(reminderDataList.get(i).dateNTime));

                    calendar.set(Calendar.DATE, Integer.parseInt(day));
                    calendar.set(Calendar.MONTH, Integer.parseInt(Month));
                    calendar.set(Calendar.YEAR, Integer.parseInt(Year));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }

            // The request code is the digits of a random 0 to 14999 followed by hour and minute: n
            // 1234 at 9:05 gives "123495". The longest case, 14999 then 23 and 59, is "149992359",
            // nine digits, which still fits an int.
            Random rand = new Random();
            int n = rand.nextInt(15000);
            String id = "" + n + hour + min;
            Intent intent = new Intent(Add_Insurance_Card.this, MyBroadcastReceiver.class);
            intent.putExtra("id", id);
            intent.putExtra("Medication_name", txt_mname.getText().toString());
            // With flags 0, two reminders that draw the same code get one shared PendingIntent, so
            // the later alarm replaces the earlier one.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), Integer.parseInt(id), intent, 0);
            AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
            if (alarmManager != null) {

                // Repeat interval by type: 1 every day, 3 every 7 days, 2 every 30 days. Any other
                // type schedules nothing.
                if (reminderDataList.get(i).reminderType == 1)
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);
                else if (reminderDataList.get(i).reminderType == 3)
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                else if (reminderDataList.get(i).reminderType == 2)
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 30, pendingIntent);
            }
        }
    }

    /**
     * Shows a 12-hour time picker. Each confirmed time appends one ReminderData and one display
     * string, then rebuilds the time list adapter.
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
        timepickerdialog = new TimePickerDialog(Add_Insurance_Card.this, new TimePickerDialog.OnTimeSetListener() {
            @Override
            public void onTimeSet(TimePicker view, int hourOfDay,int minute) {
                // Reads the time back from the view: getHour/getMinute on API 23 and above, the
                // older getters below. hourOfDay and minute hold the same values.
                int hour, min;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    hour = view.getHour();
                    min = view.getMinute();
                } else {
                    hour = view.getCurrentHour();
                    min = view.getCurrentMinute();
                }
                String fulltime = "";
                // Converts 24-hour time to 12-hour text: 14 and 5 give "14:5", which HH:mm parses
                // as 14:05, and sdf1 prints "02:05 PM". On a parse failure fulltime stays empty.
                DateFormat dateFormat =  new SimpleDateFormat("HH:mm", Locale.getDefault());
                try {
                    Date date = dateFormat.parse(hour + ":" + min);
                    fulltime = sdf1.format(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                // Prefix for the list text: D- daily, W- weekly, M- monthly.
                String dateText = "";
                if (reminderType == 1) {
                    dateText = "D-";
                } else if (reminderType == 3) {
                    dateText = "W-";
                } else if (reminderType == 2) {
                    dateText = "M-";
                }
                ReminderData data = new ReminderData();
                data.reminderType = reminderType;
                // Daily reminders take today's date from the calendar set when the picker opened;
                // the others use date from setReminderDate.
                if (reminderType == 1) {
                    date = sdf.format(calendar.getTime());
                }

                data.dateNTime = date + " " + fulltime;
                reminderDataList.add(data);

                // List text: daily gives "D- 02:05 PM"; weekly and monthly put the prefix directly
                // before the date, then a space and the time.
                if (reminderType == 1) {
                    timearr.add(dateText + " " + fulltime);
                } else {
                    timearr.add(dateText + date + " " + fulltime);
                }

                // A new adapter is built on every pick. Its callback drops the tapped row from
                // timearr and refreshes the list.
                listRecyclerTimeAdapter = new ListRecyclerTimeAdapter(timearr,Add_Insurance_Card.this, new ClickListener() {
                    @Override
                    public void onClick(int pos) {
                        timearr.remove(pos);
                        listRecyclerTimeAdapter.notifyDataSetChanged();
                    }
                });
                addtime.setAdapter(listRecyclerTimeAdapter);
            }
        }, CalendarHour, CalendarMinute, false);

        timepickerdialog.show();
    }

    /**
     * Offers camera, gallery or cancel. Each action runs at once only if its permissions are
     * already held; otherwise the permission request is made, and onRequestPermissionsResult
     * resumes the action.
     */
    private void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        final AlertDialog.Builder builder = new AlertDialog.Builder(Add_Insurance_Card.this);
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
     * Opens the gallery; the result comes back under request code 2 in onActivityResult, where the
     * Uri is turned into a file path.
     */
    private void chooseFromGallery() {
        Intent pickPhoto = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        pickPhoto.setType("image/*");
        startActivityForResult(pickPhoto, 2);
    }

    /**
     * @return -check read storage permission is grant or not
     */
    private boolean isReadPermissionGranted() {
        // Below API 23, permissions are granted at install, so true is returned without asking.
        // From API 23, read and write must both be held; if either is missing, both are requested
        // under PERMISSION_READ_STORAGE and false is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_STORAGE);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Same pattern for the camera: CAMERA and WRITE_EXTERNAL_STORAGE must both be held on API 23
     * and above, or both are requested under PERMISSION_CAMERA and the caller waits for the
     * callback.
     */
    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(android.Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
                return false;
            }
        } else {
            return true;
        }
    }

    /**
     * Only grantResults[0] is checked. By the array order in the two helpers, that is CAMERA for
     * the camera request and READ_EXTERNAL_STORAGE for the gallery request. A denial, or an empty
     * result from a cancelled request, does nothing.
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
     * Keeps the capture file across recreation, so a camera result that arrives after a
     * configuration change or process restart still finds its path.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("temp_file", mFileTempMedia);
    }

    /**
     * Restores the capture file path; it is null if no capture had started.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        mFileTempMedia = (File) savedInstanceState.getSerializable("temp_file");
    }

    private void takePicture() {
        String sdState = android.os.Environment.getExternalStorageState();
        if (android.os.Environment.MEDIA_MOUNTED.equals(sdState) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // only the file:// Uri below needs shared storage
            mFileTempMedia = new File(android.os.Environment.getExternalStorageDirectory(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTempMedia = new File(getFilesDir(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        }


        Intent intentCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intentCamera.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (android.os.Environment.MEDIA_MOUNTED.equals(sdState)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }

                // This content Uri is the one sent on API 24 and above; its authority string must
                // match a FileProvider declared in the app manifest.
                fileUri = FileProvider.getUriForFile(this, "com.meldatra.provider", mFileTempMedia);
            } else {
                if (android.os.Environment.MEDIA_MOUNTED.equals(sdState)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
            }
            // The camera writes to the given Uri, so onActivityResult reads the picture from
            // mFileTempMedia, not from the returned intent.
            intentCamera.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            intentCamera.putExtra("return-data", true);
            intentCamera.putExtra("android.intent.extra.screenOrientation",
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            startActivityForResult(intentCamera, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
            // Any failure here, such as no app able to handle the capture intent, is only logged,
            // and no result arrives.
            Log.d("CAMERA", "cannot take picture", e);
        }
    }

    /**
     * Routes replies by request code. Camera (6), gallery (2) and crop (102) results are used only
     * with RESULT_OK and fill the side chosen by isFrontImage. Viewer replies are handled in the
     * outer else.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // mFileTempMedia must be set by this point, which is why it is saved in
                // onSaveInstanceState.
                pathProfile = mFileTempMedia.getPath();

                if(isFrontImage)
                {
                    ll_imgfront.setVisibility(View.VISIBLE);
                    photoFront.setVisibility(View.GONE);
                    front_img = new File(pathProfile);
                    // Utils.isValidUrl picks the loader: a path that is not a URL loads as a File,
                    // a URL loads as a string. Every branch below and setDataUi use the same test.
                    if (!Utils.isValidUrl(pathProfile)) {
                        Picasso.with(this).load(new File(pathProfile)).into(imgFront);
                    } else {
                        Picasso.with(this).load(pathProfile).into(imgFront);
                    }

                    imgUrlFront= pathProfile;
                }
                else {
                    ll_imgback.setVisibility(View.VISIBLE);
                    photoBack.setVisibility(View.GONE);
                    back_img = new File(pathProfile);
                    if (!Utils.isValidUrl(pathProfile)) {
                        Picasso.with(this).load(new File(pathProfile)).into(imgBack);
                    } else {
                        Picasso.with(this).load(pathProfile).into(imgBack);
                    }

                    imgUrlBack = pathProfile;
                }

            } else if (requestCode == 2) {
                // The stream is decoded only to confirm the pick is a readable image. The bitmap
                // is then discarded; if decoding gives null, nothing changes.
                Uri selectedImageUri = data.getData();

                try {
                    InputStream inputStream = getContentResolver().openInputStream(selectedImageUri);

                    Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, null);
                    inputStream.close();
                    if (bitmap != null) {
                        // The DATA column gives the file path behind the content Uri.
                        // Utils.readablePath then adjusts it using the Uri, and front_img or
                        // back_img is built from the result.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(selectedImageUri, filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                        pathProfile = cursor.getString(columnIndex);
                        pathProfile = Utils.readablePath(this, selectedImageUri, pathProfile);

                        cursor.close();
                        if(isFrontImage)
                        {

                            ll_imgfront.setVisibility(View.VISIBLE);
                            photoFront.setVisibility(View.GONE);
                            front_img = new File(pathProfile);
                            if (!Utils.isValidUrl(pathProfile)) {
                                Picasso.with(this).load(new File(pathProfile)).into(imgFront);
                            } else {
                                Picasso.with(this).load(pathProfile).into(imgFront);
                            }

                            imgUrlFront= pathProfile;
                        }
                        else {

                            ll_imgback.setVisibility(View.VISIBLE);
                            photoBack.setVisibility(View.GONE);
                            back_img = new File(pathProfile);
                            if (!Utils.isValidUrl(pathProfile)) {
                                Picasso.with(this).load(new File(pathProfile)).into(imgBack);
                            } else {
                                Picasso.with(this).load(pathProfile).into(imgBack);
                            }
                            imgUrlBack= pathProfile;
                        }
                    }

                } catch (Exception ex) {
                    // Any failure, including a null cursor or an unreadable Uri, is printed and
                    // leaves the previous image in place.
                    ex.printStackTrace();
                }
            } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {

                // The crop screen replies with an image-path extra; a null path ends handling with
                // no change.
                pathProfile = data.getStringExtra("image-path");
                if (pathProfile == null) {
                    return;
                }
                if(isFrontImage)
                {

                    ll_imgfront.setVisibility(View.VISIBLE);
                    photoFront.setVisibility(View.GONE);
                    front_img = new File(pathProfile);
                    if (!Utils.isValidUrl(pathProfile)) {
                        Picasso.with(this).load(new File(pathProfile)).into(imgFront);
                    } else {
                        Picasso.with(this).load(pathProfile).into(imgFront);
                    }

                    imgUrlFront= pathProfile;
                }
                else {

                    ll_imgback.setVisibility(View.VISIBLE);
                    photoBack.setVisibility(View.GONE);
                    back_img = new File(pathProfile);
                    if (!Utils.isValidUrl(pathProfile)) {
                        Picasso.with(this).load(new File(pathProfile)).into(imgBack);
                    } else {
                        Picasso.with(this).load(pathProfile).into(imgBack);
                    }
                    imgUrlBack= pathProfile;
                }
            }
        }

        else if (requestCode == REQUEST_CODE_FOR_RETAKE) {

            // This branch sits outside the RESULT_OK check, so it runs only when the viewer
            // returns another result code. Its isretake, texttype and imgurl extras decide which
            // side is replaced.
            isRetake = data.getBooleanExtra("isretake",false);
            if(isRetake){

                textType = data.getStringExtra("texttype");
                pathProfile  = data.getStringExtra("imgurl");

                // Any texttype other than FRONT, including BACK, replaces the back image.
                if(textType.equals("FRONT")){

                    front_img = new File(pathProfile);
                    if (!Utils.isValidUrl(pathProfile)) {
                        Picasso.with(this).load(new File(pathProfile)).into(imgFront);
                    } else {
                        Picasso.with(this).load(pathProfile).into(imgFront);
                    }
                    imgUrlFront = pathProfile;
                }
                else {

                    back_img = new File(pathProfile);
                    if (!Utils.isValidUrl(pathProfile)) {
                        Picasso.with(this).load(new File(pathProfile)).into(imgBack);

                    } else {
                        Picasso.with(this).load(pathProfile).into(imgBack);
                    }
                    imgUrlBack = pathProfile;
                }
            }
    }
    }


    /**
     * Sends pathProfile to the crop screen with a 3:3 (square) aspect and scaling off. The cropped
     * path comes back as image-path under REQUEST_CODE_CROP_IMAGE.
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
     * Copies in chunks of up to 1024 bytes until read returns -1: 2500 bytes arrive as writes of
     * 1024, 1024 and 452. Neither stream is closed or flushed here, so the caller owns both.
     */
    public static void copyStream(InputStream input, OutputStream output)
            throws IOException {

        byte[] buffer = new byte[1024];
        int bytesRead;
        while ((bytesRead = input.read(buffer)) != -1) {
            output.write(buffer, 0, bytesRead);
        }
    }

    /**
     * Starts GetInsuranceCard on the serial executor, so it runs after any task queued there
     * earlier. The task reaches the activity only through a WeakReference.
     */
    public void loadInsuranceCard() {
        new GetInsuranceCard(new WeakReference<>(this)).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    /**
     * Copies a loaded card into the inputs and previews, and keeps its id and image sources for
     * later saves and viewer launches. It does not set front_img or back_img, so a save without
     * new pictures sends them as null.
     */
    public void setDataUi(InsuranceCard_Data datas) {

        txtInsuaranceprovider.setText(datas.provider);
        txtPolicynumber.setText(datas.policy_number);
        txtContactnumber.setText(datas.contact_number);
        txtNameoncard.setText(datas.name_on_card);

        // String.valueOf turns the loaded id into the text later sent as insuranceCardId, so 42
        // becomes "42".
        insurance_id = String.valueOf(datas.insurance_id);

        // A null image keeps the previous source. An empty string is copied, but the isEmpty
        // checks below treat it as no image.
        if (datas.front_img!= null) {
            imgUrlFront = datas.front_img;
        }

        if (datas.back_img != null) {
            imgUrlBack = datas.back_img;
        }

        if (!TextUtils.isEmpty(datas.front_img)) {

            // Called from onPostExecute on the main thread, where runOnUiThread runs the block at
            // once.
            runOnUiThread(new Runnable() {
                public void run() {
                    ll_imgfront.setVisibility(View.VISIBLE);
                    txtFront.setVisibility(View.VISIBLE);
                }
            });

            if (!Utils.isValidUrl(datas.front_img)) {
                Picasso.with(this).load(new File(datas.front_img)).into(imgFront);
            } else {
                Picasso.with(this).load(datas.front_img).into(imgFront);
            }
        }

        else {

            // With no front image, the label and the add-photo prompt are shown instead.
            txtFront.setVisibility(View.VISIBLE);
            photoFront.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(datas.back_img)) {

            runOnUiThread(new Runnable() {
                public void run() {
                    ll_imgback.setVisibility(View.VISIBLE);
                    txtBack.setVisibility(View.VISIBLE);
                }
            });

            if (!Utils.isValidUrl(datas.back_img)) {
                Picasso.with(this).load(new File(datas.back_img)).into(imgBack);
            } else {
                Picasso.with(this).load(datas.back_img).into(imgBack);
            }
        }

        else {
            // With no back image, the label and the add-photo prompt are shown instead.
            txtBack.setVisibility(View.VISIBLE);
            photoBack.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Loads the insurance card data
     */
    private static class GetInsuranceCard extends AsyncTask<Void, Void, Void> {

        /**
         * doInBackground writes error and msg, and onPostExecute reads them; AsyncTask orders
         * those calls, so no locking is needed.
         */
        private boolean error;
        private String msg;
        private WeakReference<Add_Insurance_Card> reference;
        private Dialog mProgressDialog;
        private GetProfile getProfile;
        String deviceType;
        String uniqueId;
        String email;

        /**
         * Builds the progress dialog through the activity's showDialog while the reference is
         * still live. It is shown in onPreExecute and dismissed in onPostExecute.
         */
        public GetInsuranceCard(WeakReference<Add_Insurance_Card> reference) {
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
                ParsedResponse response = null;

                // Push path: is_typepush picks the request. Type 0 sends "0" as the target id,
                // types 1 and 2 send pushcardId, and createduserId is always the first argument.
                if(reference.get().isFromNotification){

                    if(reference.get().is_typepush.equals("0")){
                        response = Soap.apiGetInsuranceCard(reference.get().createduserId,reference.get().mSessionManager.getUserId(), "0","0",reference.get());
                    }
                    else if(reference.get().is_typepush.equals("1")){
                        response = Soap.apiGetInsuranceCard(reference.get().createduserId,reference.get().mSessionManager.getUserId(), reference.get().pushcardId,"1",reference.get());
                    }
                    else if(reference.get().is_typepush.equals("2")){
                        response = Soap.apiGetInsuranceCard(reference.get().createduserId,reference.get().mSessionManager.getUserId(), reference.get().pushcardId,"2",reference.get());
                    }
                }

                else {
                    // Session path: the first argument is the card owner's userId for a shared
                    // card and "0" for the user's own. The target is "0", personId or petId for
                    // isType 0, 1 or 2.
                    if (reference.get().mSessionManager.isSharedCard())
                    {
                        if (reference.get().isType == 0 ) {
                            response = Soap.apiGetInsuranceCard( String.valueOf(reference.get().mSessionManager.getCardData().userId), reference.get().mSessionManager.getUserId(),"0" , String.valueOf(reference.get().isType),reference.get());
                        }
                        else if (reference.get().isType == 1 ) {
                            response = Soap.apiGetInsuranceCard( String.valueOf(reference.get().mSessionManager.getCardData().userId), reference.get().mSessionManager.getUserId(), String.valueOf(reference.get().mSessionManager.getCardData().personId), String.valueOf(reference.get().isType),reference.get());
                        }
                        else if (reference.get().isType == 2) {
                            response = Soap.apiGetInsuranceCard( String.valueOf(reference.get().mSessionManager.getCardData().userId), reference.get().mSessionManager.getUserId(), String.valueOf(reference.get().mSessionManager.getCardData().petId), String.valueOf(reference.get().isType),reference.get());
                        }
                    }
                    else {
                        if (reference.get().isType == 0 ) {
                            response = Soap.apiGetInsuranceCard( "0", reference.get().mSessionManager.getUserId(),"0" , String.valueOf(reference.get().isType),reference.get());
                        }
                        else if (reference.get().isType == 1 ) {
                            response = Soap.apiGetInsuranceCard( "0", reference.get().mSessionManager.getUserId(), String.valueOf(reference.get().mSessionManager.getCardData().personId), String.valueOf(reference.get().isType),reference.get());
                        }
                        else if (reference.get().isType == 2) {
                            response = Soap.apiGetInsuranceCard( "0", reference.get().mSessionManager.getUserId(), String.valueOf(reference.get().mSessionManager.getCardData().petId), String.valueOf(reference.get().isType),reference.get());
                        }
                    }
                }

                // No branch matched (an unknown type) or the call returned null; either case is
                // reported as a loading error.
                if (response == null) {
                    error = true;
                    msg = reference.get().getString(R.string.err_prblm_loading_data);
                    return null;
                }
                error = response.error;

                if (!error) {
                    // The error flag decides how the result object is cast: card data on success,
                    // an error message string otherwise.
                    reference.get().insuranceCardData = (InsuranceCard_Data) response.o;
                } else {
                    msg = (String) response.o;
                }

            } catch (IOException | JSONException e) {
                // Only I/O and JSON failures are caught; their message becomes the toast text.
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            mProgressDialog.dismiss();
            // insuranceCardData starts as an empty object, so this renders whatever the field
            // holds, including its initial values when the request failed.
            if (reference.get().insuranceCardData != null){
                reference.get().setDataUi(reference.get().insuranceCardData);
            }
            if (error) {
                Toast.makeText(reference.get(), msg, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Saves the insurance card
     */

    private class PostInsuranceCard extends AsyncTask<Void, Void, Void> {
        /**
         * Inner, non-static task: it reads the activity's push ids, isType, session data and image
         * files directly at run time.
         */
        private boolean error;
        private String msg;
        private ProfileModel profileModel;
        ArrayList<String> arr;
        ArrayList<ReminderData> timearr;
        String userId;
        String personId;
        String petId;
        String provider;
        String name_on_card;
        String contact_number;
        String policy_number;
        String insuranceCardId;
        private Dialog mProgressDialog;
        ArrayList<String> removeimgarr;

        /**
         * Takes a copy of the form values at click time and builds the progress dialog on the main
         * thread.
         */
        public PostInsuranceCard(String userId, String personId,String petId, String provider, String name_on_card, String contact_number, String policy_number,String insuranceCardId) {
            this.userId = userId;
            this.personId = personId;
            this.petId = petId;
            this.provider = provider;
            this.name_on_card = name_on_card;
            this.contact_number = contact_number;
            this.policy_number = policy_number;
            this.insuranceCardId = insuranceCardId;
            mProgressDialog = showDialog(Add_Insurance_Card.this);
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

                // Push path: type 0 sends "0" for person and empty for pet, type 1 sends
                // pushcardId as the person, and type 2 sends pushcardId as the pet. createduserId
                // goes in the owner slot.
                if(isFromNotification)
                {
                    if(is_typepush.equals("0"))
                    {
                        response = Soap.apiAddInsuranceCard("",createduserId,userId,  "0" ,"",provider,name_on_card,contact_number,policy_number,insuranceCardId,front_img,back_img, Add_Insurance_Card.this);
                    }

                    else if(is_typepush.equals("1")) {
                        response = Soap.apiAddInsuranceCard( "",createduserId,userId, pushcardId,"",provider,name_on_card,contact_number,policy_number,insuranceCardId,front_img,back_img, Add_Insurance_Card.this );
                    }
                    else if(is_typepush.equals("2")) {
                        response = Soap.apiAddInsuranceCard( "",createduserId,userId, "",pushcardId,provider,name_on_card,contact_number,policy_number,insuranceCardId,front_img,back_img, Add_Insurance_Card.this );
                    }
                }

                else {

                    // cardid is sent as an empty string when the session card has none.
                    String cardid = "";

                    mSessionManager.isSharedCard();
                    if(mSessionManager.getCardData().cardid !=null)
                        cardid = String.valueOf(mSessionManager.getCardData().cardid);

                    // The second argument is the owner id for a shared card and "0" otherwise.
                    // Person and pet go in separate slots: type 0 sends "0" and empty, type 1
                    // personId and empty, type 2 empty and petId. front_img and back_img may be
                    // null when an existing card is saved without new pictures.
                    if (mSessionManager.isSharedCard()) {

                        if (isType == 0) {
                            response = Soap.apiAddInsuranceCard(cardid, String.valueOf(mSessionManager.getCardData().userId), userId, "0" ,"",provider,name_on_card,contact_number,policy_number,insuranceCardId,front_img,back_img, Add_Insurance_Card.this);
                        }

                        else if (isType == 1) {
                            response = Soap.apiAddInsuranceCard(cardid, String.valueOf(mSessionManager.getCardData().userId), userId, personId ,"",provider,name_on_card,contact_number,policy_number,insuranceCardId,front_img,back_img, Add_Insurance_Card.this);
                        }
                        else if (isType == 2) {
                            response = Soap.apiAddInsuranceCard(cardid, String.valueOf(mSessionManager.getCardData().userId), userId, "" ,petId,provider,name_on_card,contact_number,policy_number,insuranceCardId,front_img,back_img, Add_Insurance_Card.this);
                        }
                    } else {

                        if (isType == 0) {
                            response = Soap.apiAddInsuranceCard(cardid,"0", userId, "0" ,"",provider,name_on_card,contact_number,policy_number,insuranceCardId,front_img,back_img, Add_Insurance_Card.this);
                        } else if (isType == 1) {
                            response = Soap.apiAddInsuranceCard(cardid,"0", userId, personId,"",provider,name_on_card,contact_number,policy_number,insuranceCardId,front_img,back_img, Add_Insurance_Card.this );
                        }
                        else if (isType == 2) {
                            response = Soap.apiAddInsuranceCard(cardid,"0", userId, "" ,petId,provider,name_on_card,contact_number,policy_number,insuranceCardId,front_img,back_img, Add_Insurance_Card.this);
                        }
                    }
                }

                // No branch matched or the call returned null; reported as an error and shown as a
                // toast.
                if (response == null) {
                    error = true;
                    msg = getString(R.string.err_prblm_loading_data);
                    return null;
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
        protected void onPostExecute(Void s) {
            super.onPostExecute(s);
            mProgressDialog.dismiss();

            // On success, reminders are scheduled first, then the screen either closes or shows
            // the success dialog.
            if (!error) {
                startAlert();

                if(!TextUtils.isEmpty(medicationId)){
                 finish();
                }

                else {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(Add_Insurance_Card.this);
                    dialog.setTitle("Key of Life");
                    dialog.setMessage(getString(R.string.successMedication));
                    dialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // CLEAR_TOP returns to an ActivityCardAll already in the task and
                            // removes the screens above it; this screen then finishes.
                            Intent intent = new Intent(Add_Insurance_Card.this,ActivityCardAll.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                    | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(intent);
                            finish();
                        }
                    });

                    dialog.show();
                }
            }
            else {
                // Server or network failure: the message is shown, and the form stays open with
                // its values, so Save can be pressed again.
                Toast.makeText(Add_Insurance_Card.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Shows a progress dialog while it runs. In onPostExecute, the screen finishes when error is
     * false; otherwise msg is shown in an alert.
     */
    private class DeleteInsuranceCard extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        private Dialog mProgressDialog;
        String medicationId;

        /**
         * Keeps the id passed from the delete confirmation and builds the progress dialog on the
         * main thread.
         */
        DeleteInsuranceCard(String medicationId) {
            this.medicationId = medicationId;
            mProgressDialog = showDialog(Add_Insurance_Card.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }


        @Override
        protected Void doInBackground(Void... voids) {
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            if (!error) {
                finish();
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(Add_Insurance_Card.this);
                builder.setTitle("Key of Life");
                builder.setMessage(msg);
                builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }
}
