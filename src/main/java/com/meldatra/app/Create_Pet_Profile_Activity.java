/*
 * Collects a pet profile from a form and sends it to a server in the background. Text fields, a
 * gender wheel dialog and a date picker fill the activity's fields. The profile photo and the
 * proof image each follow the same path: a camera or gallery pick gated by runtime permissions,
 * then the CropImage activity. The cropped file then lands in the static cmpImage or proofImage,
 * depending on isProfilePic. Pressing next validates the name and birthday, then ProfileApi calls
 * Soap.apiPetProfile off the UI thread. On success it opens ActivityCardAll; otherwise it shows
 * the error text in a toast.
 */
package com.meldatra.app;

import android.Manifest;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.meldatra.app.adapter.SizeDropDownAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.ProfileModel;
import com.meldatra.app.model.VerifyModel;
import com.meldatra.app.utils.CircleTransform;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;
import com.meldatra.app.utils.Utils;
import com.meldatra.app.view.InternalStorageContentProvider;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

public class Create_Pet_Profile_Activity extends BaseActivity {
    private static final String TAG = PersonBasicInformation_Activity.class.getSimpleName();

    EditText edt_behavior, edtMarking, edtfirstname;
    TextView txtCreateProfile, editBirthday, genderSpin, mariSpinner, txtAddproof;
    EditText edt_weight, edt_neuter, edtTagchip, edtBreed, edtethanicity;
    ImageView addPhoto,imgCancel,imgProof;
    LinearLayout btnnextProfile;
    TextView txt_addphoto;
    public static File imgFile;

    private boolean result;

    Typeface light;
    String marritalstatuswheel, ethanicityitem, genderwheel;
    String firstname, lastname;
    /**
     * Static, so the value outlives a single activity instance; onCreate clears it, the imgCancel
     * handler nulls it, and a crop result with isProfilePic false sets it. ProfileApi reads it
     * when uploading.
     */
    public static File proofImage;
    /**
     * Static cropped profile photo, set when a crop finishes with isProfilePic true; null means
     * the request is sent without a photo file.
     */
    public static File cmpImage;
    /**
     * Path of the image currently moving through the pick and crop chain; it is overwritten at
     * each step (camera temp file, gallery path, then the cropped path).
     */
    private String pathProfile;
    List<String> genderArray;
    List<String> marryArray;
    PopupWindow genderPopup, marryPopup;
    FrameLayout flProof;
    /**
     * Request codes for onActivityResult; the gallery intent uses PERMISSION_CAMERA (2) as its
     * code instead of REQUEST_GALLERY_FOR_RESULT, so the result handler branches on 2 for gallery
     * picks.
     */
    private static final int REQUEST_GALLERY_FOR_RESULT = 101;
    private static final int REQUEST_CAMERA_FOR_RESULT = 100;
    private static final int REQUEST_CODE_CROP_IMAGE = 102;

    private Uri fileUri;
    /**
     * Items shown by the gender wheel dialog; genderArray below holds the same values for the list
     * popup.
     */
    String[] gender = {"MALE", "FEMALE",};
    String[] marital_status = {"SINGLE", "MARRIED",};
    private static final int PERMISSION_CAMERA = 2;
    public static final int PERMISSION_WRITE_STORAGE = 3;
    private static final int PERMISSION_READ_STORAGE = 4;

    /**
     * Suffix of the camera output file; takePicture prefixes it with the current time in
     * milliseconds, so each capture gets a distinct name.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_profile_pic_camera.png";
    private boolean isCamera = true;
    /**
     * Items for the ethnicity wheel dialog opened by ethancityallwheel.
     */
    private static final String[] ethnicityArray = new String[]{"Hispanic and Latino Americans", "Americans", "Mexicans", "White Americans", "Asian Hispanic and Latino Americans", "American ancestry", "Mexican American", "German American", "White Hispanic", "European American", "Black Hispanic", "Chinese American", "Italian American", "Japanese Americans", "scots irish", "American Jews", "Arab Americans", "Mestizo", "Irish American", "Vietnamese American", "Cuban American", "English Americans", "Korean American", "West Indian American", "African American", "White people", "Native American", "Asian American", "Pacific Islander American", "Indian American", "puerto rican"};

    private int mYear;
    private int mMonth;
    private int mDay;
    String dob;
    String userId;
    VerifyModel verifyModel;
    private ArrayList<VerifyModel> trendArrayList = new ArrayList<>();
    File destination;
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;

    /**
     * Target file the camera app writes into; saved in onSaveInstanceState so its path is still
     * known if the activity is recreated while the camera is in front.
     */
    private File mFileTempMedia;
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;
    private String userChoosenTask;
    /**
     * Chooses which slot the next crop result fills: true for the profile photo, false for the
     * proof image. Each image button sets it just before selectImage.
     */
    private boolean isProfilePic = true;


    /**
     * Copies until read returns -1, 1024 bytes at a time, writing only the bytesRead actually
     * filled. Neither stream is closed or flushed here; the caller owns both.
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
        setContentView(R.layout.create_pet_profile_activity);
        // Clear the static images left over from any earlier instance, so a new form never submits
        // a previous pet's photo.
        cmpImage = null;
        proofImage = null;
        // Views must be bound before btnlstner attaches listeners to them, and userId must be
        // loaded before any submit can happen.
        iniUI();
        getvalues();
        btnlstner();
    }

    private void iniUI() {
        edtfirstname = findViewById(R.id.edtfirstname);
        txtCreateProfile = findViewById(R.id.txtCreateProfile);
        editBirthday = findViewById(R.id.editBirthday);
        edtBreed = findViewById(R.id.edt_breed);
        genderSpin = findViewById(R.id.genderSpin);
        edtTagchip = findViewById(R.id.edt_tag_chip);
        edt_weight = findViewById(R.id.edt_weight);
        edt_neuter = findViewById(R.id.edt_neuter);
        edtethanicity = findViewById(R.id.edtethinicity);
        addPhoto = findViewById(R.id.imgphoto);
        txt_addphoto = findViewById(R.id.txt_addphoto);
        btnnextProfile = findViewById(R.id.btnnextProfile);
        edt_behavior = findViewById(R.id.edt_behavior);
        edtMarking = findViewById(R.id.edt_markings);
        flProof = findViewById(R.id.flProof);
        txtAddproof = findViewById(R.id.txtAddProof);
        imgCancel = findViewById(R.id.imgCancel);
        imgProof = findViewById(R.id.imgProof);

        // Backing list for showGenderPopup; the wheel dialog uses the gender array instead.
        genderArray = new ArrayList<>();
        genderArray.add("MALE");
        genderArray.add("FEMALE");

        marryArray = new ArrayList<>();
        marryArray.add("MARRIED");
        marryArray.add("SINGLE");

    }

    private void btnlstner() {
        // Keeps the unit suffix only while the field is not being edited. On blur "12" becomes "12
        // LBS"; on focus "12 LBS" becomes "12" again. Text without the suffix is cleared on focus.
        // Because the text is read at submit time, the value sent usually carries the " LBS"
        // suffix.
        edt_weight.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (!hasFocus && !TextUtils.isEmpty(edt_weight.getText().toString())) {
                    String amt = edt_weight.getText().toString().concat(" LBS");
                    edt_weight.setText(amt);
                }
                if (hasFocus && !TextUtils.isEmpty(edt_weight.getText().toString())) {
                    String amt = edt_weight.getText().toString();
                    if (amt.contains(" LBS")) {
                        amt = amt.replace(" LBS", "");
                    } else {
                        amt = "";
                    }
                    edt_weight.setText(amt);
                }
            }
        });

        genderSpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderallwheel();
            }
        });
        editBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectdate();
            }
        });
        addPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mark the next crop result as the profile photo before opening the source
                // chooser.
                isProfilePic = true;
                selectImage();
            }
        });
        txtAddproof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Both the add-proof text and the proof thumbnail route the next crop result to
                // proofImage.
                isProfilePic = false;
                selectImage();
            }
        });
        imgProof.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isProfilePic = false;
                selectImage();
            }
        });
        imgCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removing the proof hides its frame, shows the add link again and drops the file,
                // so ProfileApi sends proofImage as null.
                flProof.setVisibility(View.GONE);
                txtAddproof.setVisibility(View.VISIBLE);
                proofImage = null;
            }
        });

        btnnextProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                firstname = edtfirstname.getText().toString();

                // Read into the activity field strgender, which is declared further down next to
                // month and day.
                strgender = genderSpin.getText().toString();

                // Only the first failing check shows an alert; the upload runs only when name and
                // birthday are both present. SERIAL_EXECUTOR runs queued tasks one after another,
                // so repeated taps queue uploads instead of running them in parallel.
                if (isValidInput()) {
                    new ProfileApi(userId, firstname, dob, strgender, edtBreed.getText().toString(), edtTagchip.getText().toString(), edt_behavior.getText().toString(), edt_weight.getText().toString(), edt_neuter.getText().toString(), edtMarking.getText().toString(), cmpImage, Create_Pet_Profile_Activity.this).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }
            }
        });
    }

    /// camera

    private void selectImage() {
        // Options are matched by their label text in the click handler, so renaming a label here
        // also requires changing the comparison below.
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(Create_Pet_Profile_Activity.this);
        builder.setTitle("Add Photo!");
        builder.setItems(options, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                if (options[item].equals("Take Photo")) {
                    // When permission is missing, the check starts a request and returns false;
                    // the action then resumes from onRequestPermissionsResult if the user grants
                    // it.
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
        // ACTION_PICK on the external images collection; the chosen item's content Uri comes back
        // in onActivityResult through data.getData().
        Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        i.setType("image/*");
        startActivityForResult(i, PERMISSION_CAMERA);
    }

    private boolean isReadPermissionGranted() {
        // Below Android M, permissions are granted at install time, so only M and above check at
        // runtime. Both read and write storage must be held; if either is missing, both are
        // requested under PERMISSION_READ_STORAGE.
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

    public boolean isCameraPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Same pattern for capture: camera plus write storage, requested together under
            // PERMISSION_CAMERA.
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA, android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, PERMISSION_CAMERA);
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only grantResults[0] is checked. That is CAMERA for the camera request and
        // READ_EXTERNAL_STORAGE for the storage request, since that is the order in which the
        // permissions were asked for.
        switch (requestCode) {
            case PERMISSION_CAMERA:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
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

    private void takePicture() {
        Intent mIntent = null;

        final String state = Environment.getExternalStorageState();
        // Picks the capture file location. Before Android N, with shared storage mounted, it goes
        // to the external storage root; otherwise it goes to the app's private files directory.
        if (Environment.MEDIA_MOUNTED.equals(state) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // only the file:// Uri below needs shared storage
            mFileTempMedia = new File(Environment.getExternalStorageDirectory(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        } else {
            mFileTempMedia = new File(this.getFilesDir(), System.currentTimeMillis() + TEMP_PHOTO_FILE_NAME);
        }

        mIntent = new Intent("android.media.action.IMAGE_CAPTURE");
        mIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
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
            // EXTRA_OUTPUT makes the camera write the full image into fileUri. The result intent
            // then carries no image, which is why onActivityResult reads mFileTempMedia instead of
            // data.
            mIntent.putExtra(MediaStore.EXTRA_OUTPUT,
                    fileUri);
            mIntent.putExtra("return-data",
                    true);
            mIntent.putExtra("android.intent.extra.screenOrientation", 1);
            // Any exception, such as no camera app installed or a provider that cannot map the
            // file, is only logged, and no picture flow starts.
            startActivityForResult(mIntent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception e) {
            Log.d("CAMERA", "cannot take picture", e);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // File is Serializable, so the capture target survives process death or rotation while the
        // camera app is open.
        outState.putSerializable("temp_file", mFileTempMedia);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Restores the capture target so the REQUEST_CODE_TAKE_PICTURE branch has a file to read
        // after recreation.
        mFileTempMedia = (File) savedInstanceState.getSerializable("temp_file");
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled or failed results fall through with no change to the form.
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // The camera wrote into mFileTempMedia, so its path goes straight to the crop
                // step.
                pathProfile = mFileTempMedia.getPath();
                startCropImage();

            } else if (requestCode == PERMISSION_CAMERA) {

                Uri contentURI = data.getData();
                try {
                    // Decoding the whole stream serves only as a check that the pick is a readable
                    // image; a null bitmap skips cropping silently.
                    InputStream inputStream = getContentResolver().openInputStream(contentURI);
                    Bitmap bp = BitmapFactory.decodeStream(inputStream, null, null);
                    inputStream.close();
                    if (bp != null) {
                        String[] projection = {MediaStore.Images.Media.DATA};
                        // The path is taken from the MediaStore DATA column and passed through
                        // Utils.readablePath together with the Uri, and the result becomes the
                        // crop input.
                        Cursor cursor = getContentResolver().query(contentURI, projection, null, null, null);
                        cursor.moveToFirst();

                        int columnIndex = cursor.getColumnIndex(projection[0]);

                        pathProfile = cursor.getString(columnIndex);
                        pathProfile = Utils.readablePath(this, contentURI, pathProfile);
                        boolean empty = TextUtils.isEmpty(pathProfile);
                        startCropImage();
                        cursor.close();
                    }
                } catch (Exception e) {
                    // Any failure while reading the pick, such as an unopenable stream or a failed
                    // query, is printed and leaves the form unchanged.
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
                // CropImage returns the cropped file's path under the same "image-path" key it was
                // given; a missing path ends handling here.
                pathProfile = data.getStringExtra("image-path");
                boolean empty = TextUtils.isEmpty(pathProfile);
                if (pathProfile == null) {
                    return;
                }

                if (isProfilePic) {

                    cmpImage = new File(pathProfile);
                    // Picasso loads the file asynchronously and CircleTransform draws it as a
                    // circle in the photo slot; the placeholder text is hidden once a photo
                    // exists.
                    Picasso.with(Create_Pet_Profile_Activity.this).load(cmpImage).transform(new CircleTransform()).into(addPhoto);
                    txt_addphoto.setVisibility(View.GONE);
                }else {
                    proofImage = new File(pathProfile);
                    txtAddproof.setVisibility(View.GONE);
                    // The proof frame becomes visible so its thumbnail and imgCancel can be used.
                    flProof.setVisibility(View.VISIBLE);
                    Picasso.with(Create_Pet_Profile_Activity.this).load(proofImage).into(imgProof);
                }

            }
        }
    }

    private void startCropImage() {
        Intent intent = new Intent(this, CropImage.class);
        intent.putExtra("image-path", pathProfile);
        intent.putExtra("scale", false);
        // Equal aspect values ask the crop screen for a square selection; "scale" false is passed
        // as given.
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /// select date
    private void selectdate() {
        Utils.hideKeyboard(Create_Pet_Profile_Activity.this);
        final Calendar mcurrentDate = Calendar.getInstance();
        DatePickerDialog mDatePicker;

        // Launch Date Picker Dialog
        mDatePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            public void onDateSet(DatePicker datepicker, int selectedyear, int selectedmonth, int selectedday) {
                // selectedmonth is zero-based, so 1 is added for display. selectedmonth < 9 covers
                // January to September (1 to 9), which get a leading zero.
                String monthyear = String.valueOf(selectedmonth + 1);
                String day = String.valueOf(selectedday);
                String year = String.valueOf(selectedyear);

                if ((selectedmonth) < 9) {
                    month = "0" + monthyear;
                } else {
                    month = String.valueOf(selectedmonth + 1);
                }

                // Days 1 to 9 are zero-padded. For example, 5 March 2020 gives month "03" and day
                // "05", so dob is "2020-03-05".
                if (selectedday < 10) {
                    Create_Pet_Profile_Activity.this.day = "0" + day;
                } else {
                    Create_Pet_Profile_Activity.this.day = String.valueOf(selectedday);
                }
                mcurrentDate.set(Calendar.YEAR, selectedyear);
                mcurrentDate.set(Calendar.MONTH, selectedmonth);
                mcurrentDate.set(Calendar.DAY_OF_MONTH, selectedday);
                // The label uses UK month abbreviations, so the same date shows as "Mar 05,2020",
                // while dob keeps the yyyy-MM-dd form sent to the server.
                SimpleDateFormat inFormat = new SimpleDateFormat("MMM dd,yyyy", Locale.UK);
                editBirthday.setText(inFormat.format(mcurrentDate.getTime()));
                dob = year + "-" + month + "-" + Create_Pet_Profile_Activity.this.day;

            }
        }, mcurrentDate.get(Calendar.YEAR), mcurrentDate.get(Calendar.MONTH), mcurrentDate.get(Calendar.DAY_OF_MONTH));
        mDatePicker.show();
        // Today is the upper bound, so a future birth date cannot be picked; the dialog opens on
        // today's date.
        mDatePicker.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    protected boolean isValidInput() {

        // Whitespace-only names count as empty. The birthday is checked through the label text,
        // which only the date picker fills.
        if (TextUtils.isEmpty(edtfirstname.getText().toString().trim())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Create_Pet_Profile_Activity.this);
            builder.setTitle("Key of Life");
            builder.setMessage(getString(R.string.val_firstname));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();

                }
            });
            builder.show();
            return false;
        } else if (TextUtils.isEmpty(editBirthday.getText().toString().trim())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(Create_Pet_Profile_Activity.this);
            builder.setTitle("Key of Life");
            builder.setMessage(getString(R.string.val_DOB));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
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
     * Zero-padded scratch values written by the date listener and used to build dob.
     */
    String month, day;
    String strgender, strmerried, ethnicity;

    /**
     * Produces a fixed 50x50 ARGB image. The circle is centred at (24.5, 24.5) with radius 25, and
     * the whole source is scaled into the 50x50 box under that clip, so non-square sources are
     * stretched.
     */
    public Bitmap getRoundedShape(Bitmap scaleBitmapImage) {

        int targetWidth = 50;
        int targetHeight = 50;
        Bitmap targetBitmap = Bitmap.createBitmap(targetWidth,
                targetHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(targetBitmap);
        Path path = new Path();
        path.addCircle(((float) targetWidth - 1) / 2,
                ((float) targetHeight - 1) / 2,
                (Math.min(((float) targetWidth),
                        ((float) targetHeight)) / 2),
                Path.Direction.CCW);

        canvas.clipPath(path);
        Bitmap sourceBitmap = scaleBitmapImage;
        canvas.drawBitmap(sourceBitmap,
                new Rect(0, 0, sourceBitmap.getWidth(),
                        sourceBitmap.getHeight()),
                new Rect(0, 0, targetWidth, targetHeight), null);
        return targetBitmap;
    }

    public void getvalues() {
        // userId comes from the default shared preferences under General.userId; an absent key
        // gives "", which is passed to the server unchanged.
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        userId = prefs.getString(General.userId, "");
    }

    /**
     * One-shot upload task. The loading dialog is built in the constructor on the UI thread, shown
     * in onPreExecute and dismissed in onPostExecute. error and msg carry the outcome from the
     * background thread to the UI thread.
     */
    private class ProfileApi extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        private Dialog mProgressDialog;
        String userId, firstname, lastname, dob, strgender, strmarried, ethanicity, path;
        private ProfileModel profileModel;

        /**
         * Only userId, firstname, dob and strgender are kept from the arguments. The other form
         * values are read again from the widgets and the static image fields inside
         * doInBackground.
         */
        public ProfileApi(String userId, String firstname, String dob, String strgender, String breed, String tagchip, String behavior, String weight, String neuter, String marking, File cmpImage, Context context) {

            this.userId = userId;
            this.firstname = firstname;
            this.lastname = lastname;
            this.dob = dob;
            this.strgender = strgender;
            this.strmarried = strmarried;
            this.ethanicity = ethanicity;
            mProgressDialog = showDialog(Create_Pet_Profile_Activity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Runs on a worker thread and reads the text of the activity's EditTexts directly.
                // The second argument is passed as an empty string, and both static image files
                // (each possibly null) go with the request.
                ParsedResponse pResponse = Soap.apiPetProfile(userId, "", firstname, dob, strgender, edtBreed.getText().toString(), edtTagchip.getText().toString(), edt_behavior.getText().toString(), edt_weight.getText().toString(), edt_neuter.getText().toString(), edtMarking.getText().toString(), cmpImage, proofImage, Create_Pet_Profile_Activity.this);
                // On success pResponse.o is cast to ProfileModel; on failure it is cast to String
                // and holds the message shown to the user.
                error = pResponse.error;
                if (!error) {
                    profileModel = (ProfileModel) pResponse.o;

                } else {
                    msg = (String) pResponse.o;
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
                // On success the next screen opens and this activity stays on the back stack; on
                // failure the user stays on the form with the data still entered.
                ActivityCardAll.startActivity(Create_Pet_Profile_Activity.this);
            } else {
                Toast.makeText(Create_Pet_Profile_Activity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    ///for roundimage
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        // Draws an opaque oval across the full bitmap size, then paints the source with SRC_IN, so
        // only pixels inside the oval survive and the corners stay transparent.
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        final Canvas canvas = new Canvas(output);
        final int color = Color.RED;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        final RectF rectF = new RectF(rect);
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawOval(rectF, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        // The input bitmap is recycled here, so callers must not use it after this returns.
        bitmap.recycle();
        return output;
    }

    /**
     * Builds a loading dialog that neither the back key nor outside taps can dismiss, with a
     * transparent window background so only the layout's own content shows. It is returned
     * unshown.
     */
    public Dialog showDialog(Context context) {
        Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_loading);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /// popup window----------------------------------

    private void showGenderPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext().getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.dropdown_popup, null);
        genderPopup = new PopupWindow(popupView);

        // The popup matches the field's width once it has been laid out; before layout, getWidth
        // is 0 and the popup wraps its content.
        int width = genderSpin.getWidth();
        if (width > 0) {
            genderPopup.setWidth(width);
        } else {
            genderPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        genderPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        // A background drawable plus a focusable, outside-touchable window lets taps outside or
        // the back key close the popup.
        genderPopup.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#00000000")));
        genderPopup.setOutsideTouchable(true);
        genderPopup.setTouchable(true);
        genderPopup.setFocusable(true);

        SizeDropDownAdapter customDropDownAdapter = new SizeDropDownAdapter(this, genderArray);
        ListView lv = popupView.findViewById(R.id.listView);
        lv.setAdapter(customDropDownAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The chosen entry is copied into the field by list position, so genderArray order
                // must match the adapter's rows.
                genderSpin.setText(genderArray.get(position));
                genderSpin.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);
                genderPopup.dismiss();
            }
        });
        // The popup is anchored to the field's bottom-left corner, 2 pixels lower.
        genderPopup.showAsDropDown(genderSpin, 0, 2);

    }


    private void genderallwheel() {

        final View myView = LayoutInflater.from(Create_Pet_Profile_Activity.this).inflate(R.layout.wheel_view_new, null);
        final WheelView wv = myView.findViewById(R.id.wheel_view_wv);
        TextView txtcancel = myView.findViewById(R.id.txt_cancel);
        TextView txtDone = myView.findViewById(R.id.txt_done);

        // Offset 1 and selection 1 are passed to the wheel as given; the listener records each
        // item the wheel reports in genderwheel.
        wv.setOffset(1);
        wv.setItems(Arrays.asList(gender));
        wv.setSelection(1);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
                genderwheel = item;
            }
        });
        // Bottom sheet style dialog, full width and 250dp tall. applyDimension turns 250dp into
        // pixels, e.g. 750 px at density 3.0.
        final Dialog di = new Dialog(Create_Pet_Profile_Activity.this, R.style.full_screen_dialog);

        di.requestWindowFeature(Window.FEATURE_NO_TITLE);
        di.setContentView(myView);

        // fixed dialog height of 250dp
        int dialogheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());

        //set the new height for your dialog
        Window window = di.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, dialogheight);

        di.show();

        txtcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                di.dismiss();
            }
        });

        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done writes genderwheel into the field when marritalstatuswheel is non-null;
                // otherwise it takes the wheel's current item. Either way the dialog closes.
                if (marritalstatuswheel != null) {
                    genderSpin.setText(genderwheel);
                    di.dismiss();
                } else {
                    genderSpin.setText(wv.getSelectedItem());
                    di.dismiss();
                }

            }
        });

    }

    /**
     * Same bottom wheel dialog as the gender picker, filled with ethnicityArray; selections are
     * tracked in ethanicityitem.
     */
    private void ethancityallwheel() {

        final View myView = LayoutInflater.from(Create_Pet_Profile_Activity.this).inflate(R.layout.wheel_view_new, null);
        final WheelView wv = myView.findViewById(R.id.wheel_view_wv);
        TextView txtcancel = myView.findViewById(R.id.txt_cancel);
        TextView txtDone = myView.findViewById(R.id.txt_done);

        wv.setOffset(1);
        wv.setItems(Arrays.asList(ethnicityArray));
        wv.setSelection(1);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
                ethanicityitem = item;
            }
        });

        final Dialog di = new Dialog(Create_Pet_Profile_Activity.this, R.style.full_screen_dialog);

        di.requestWindowFeature(Window.FEATURE_NO_TITLE);
        di.setContentView(myView);

        // fixed dialog height of 250dp
        int dialogheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());

        //set the new height for your dialog
        Window window = di.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, dialogheight);

        di.show();

        txtcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                di.dismiss();
            }
        });

        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Done chooses between ethanicityitem and the wheel's current item by the same
                // marritalstatuswheel test as the gender dialog, then fills edtethanicity and
                // closes.
                if (marritalstatuswheel != null) {
                    edtethanicity.setText(ethanicityitem);
                    di.dismiss();
                } else {
                    edtethanicity.setText(wv.getSelectedItem());
                    di.dismiss();
                }

            }
        });

    }


    /**
     * Wheel dialog for marital_status; each selection is stored in marritalstatuswheel, the field
     * that the Done handlers of the gender and ethnicity dialogs test.
     */
    private void maritalstatusallwheel() {

        final View myView = LayoutInflater.from(Create_Pet_Profile_Activity.this).inflate(R.layout.wheel_view_new, null);
        final WheelView wv = myView.findViewById(R.id.wheel_view_wv);
        TextView txtcancel = myView.findViewById(R.id.txt_cancel);
        TextView txtDone = myView.findViewById(R.id.txt_done);

        wv.setOffset(1);
        wv.setItems(Arrays.asList(marital_status));
        wv.setSelection(1);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
                marritalstatuswheel = item;
            }
        });

        // Same full-width, 250dp bottom dialog as the other wheels; Cancel dismisses it.
        final Dialog di = new Dialog(Create_Pet_Profile_Activity.this, R.style.full_screen_dialog);

        di.requestWindowFeature(Window.FEATURE_NO_TITLE);
        di.setContentView(myView);

        // fixed dialog height of 250dp
        int dialogheight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 250, getResources().getDisplayMetrics());

        //set the new height for your dialog
        Window window = di.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, dialogheight);

        di.show();

        txtcancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                di.dismiss();
            }
        });

        txtDone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

    }

}
