/*
 * Collects a person's profile (first and last name, birthday, gender, marital status, ethnicity,
 * age group and an optional photo) and submits it in a background task. onCreate binds the views,
 * reads the stored user id and wires click listeners; each selector opens a bottom wheel dialog
 * that writes its choice into a TextView. A photo goes from camera or gallery through
 * onActivityResult to the CropImage screen, and the cropped file ends up in the static cmpImage,
 * which the upload task reads. The next button reads every field, rebuilds the birthday in
 * yyyy-MM-dd, validates, then runs ProfileApi, whose endpoint depends on the isProfileBuild intent
 * extra.
 */
package com.meldatra.app;

import android.Manifest;
import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.meldatra.app.adapter.SizeDropDownAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.LoginModel;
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
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONException;

import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static android.util.TypedValue.COMPLEX_UNIT_DIP;

public class CreateProfile_Activity extends BaseActivity {

    EditText edtfirstname, edtlastname, edtethanicity;
    TextView txtCreateProfile, editBirthday, genderSpin, mariSpinner, ageSpinner;
    ImageView addPhoto;
    /**
     * Items for the gender wheel; the popup path uses genderArray, which holds the same two values
     * in the same order.
     */
    String[] gender = {"MALE", "FEMALE"};
    /**
     * Items for the marital wheel, in SINGLE, MARRIED order; marryArray built in iniUI holds them
     * in the opposite order.
     */
    String[] marital_status = {"SINGLE", "MARRIED"};
    List<String> genderArray, marryArray,ageArry;
    PopupWindow genderPopup, marryPopup;
    LinearLayout btnnextProfile;
    /**
     * strgender and strmerried are taken from the selector TextViews when next is tapped; day
     * holds the picker's day of month zero-padded to two digits, e.g. 5 becomes "05".
     */
    String strgender, strmerried, day;
    /**
     * Read from default SharedPreferences in getvalues; it is "" when nothing is stored under
     * General.userId.
     */
    String userId;
    /**
     * Request codes passed to ActivityCompat.requestPermissions; onRequestPermissionsResult reacts
     * to PERMISSION_CAMERA and PERMISSION_READ_STORAGE only.
     */
    private static final int PERMISSION_CAMERA = 2;
    private static final int PERMISSION_READ_STORAGE = 4;
    public static final int PERMISSION_WRITE_STORAGE = 3;
    private String userChoosenTask;
    /**
     * Suffix added to the current time in milliseconds, so each capture gets its own file, e.g.
     * 12345temp_profile_pic_camera.png.
     */
    public static final String TEMP_PHOTO_FILE_NAME = "temp_profile_pic_camera.png";
    private static final int REQUEST_CAMERA_FOR_RESULT = 100;
    private static final int REQUEST_GALLERY_FOR_RESULT = 101;
    /**
     * cmpImage is static, so it outlives any one activity instance; it is set to the cropped photo
     * and passed to the upload, and onCreate resets it to null so a new screen starts with no
     * photo.
     */
    public static File imgFile, cmpImage;
    /**
     * dob is always in yyyy-MM-dd form, set by the date picker and rebuilt from the displayed text
     * on submit; genderwheel, marritalstatuswheel, ethanicityitem and agegroup hold the last item
     * reported by each wheel's listener.
     */
    String month, dob, firstname, lastname, ethnicity, genderwheel, marritalstatuswheel, ethanicityitem, age, agegroup;
    private int mYear, mMonth, mDay, mHour, mMinute;
    VerifyModel verifyModel;
    private ArrayList<VerifyModel> trendArrayList = new ArrayList<>();
    private int REQUEST_CAMERA = 0, SELECT_FILE = 1;
    TextView txt_addphoto;
    /**
     * Age group labels, in the order shown on the age wheel and copied into ageArry.
     */
    String[] ageGroup = {"BABY","TODDLER","PRESCHOOL","GRADESCHOOLER","TEEN","YOUNG ADULT","ADULT"};
    private boolean result;
    /**
     * Output location handed to the camera app through MediaStore.EXTRA_OUTPUT.
     */
    private Uri fileUri;
    File destination;
    private static final String[] ethnicityArray = {"Hispanic and Latino Americans", "Americans", "Mexicans", "White Americans", "Asian Hispanic and Latino Americans", "American ancestry", "Mexican American", "German American", "White Hispanic", "European American", "Black Hispanic", "Chinese American", "Italian American", "Japanese Americans", "scots irish", "American Jews", "Arab Americans", "Mestizo", "Irish American", "Vietnamese American", "Cuban American", "English Americans", "Korean American", "West Indian American", "African American", "White people", "Native American", "Asian American", "Pacific Islander American", "Indian American", "puerto rican",};
    Typeface light;
    private boolean isCamera = true;
    /**
     * Carries the image path through each step: the camera file or gallery path goes into the crop
     * request, and the crop result comes back into it.
     */
    private String pathProfile;
    private static final int REQUEST_CODE_CROP_IMAGE = 102;
    private static final String TAG = PersonBasicInformation_Activity.class.getSimpleName();
    /**
     * Comes from the "isProfileBuild" intent extra and defaults to false; it selects the Soap
     * endpoint and decides whether the stored login gets marked as having a profile.
     */
    private boolean isProfileBuild = false;
    /**
     * File the camera writes into; it is saved in onSaveInstanceState because the activity may be
     * recreated while the camera app is in front.
     */
    private File mFileTempMedia;
    private static final int REQUEST_CODE_TAKE_PICTURE = 6;

    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read each
     * pass; neither stream is closed here, so closing is up to the caller.
     */
    public static void copyStream(InputStream inputStream, OutputStream outputStream) throws IOException {
        byte[] bArr = new byte[1024];
        while (true) {
            int read = inputStream.read(bArr);
            if (read != -1) {
                outputStream.write(bArr, 0, read);
            } else {
                return;
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_profile_activity);
        // Clears the photo left over from an earlier visit, since the static field would otherwise
        // still point at the old file.
        cmpImage = null;
        // The extra is read only when the intent carries extras; otherwise isProfileBuild stays
        // false.
        if (getIntent().getExtras() != null) {
            isProfileBuild = getIntent().getBooleanExtra("isProfileBuild", false);
        }
        // The views must be bound before btnlstner attaches listeners to them, and getvalues fills
        // userId before any submit can run.
        iniUI();
        getvalues();
        btnlstner();

    }

    /**
     * Binds every view and fills the lists behind the gender popup and the age entries; marryArray
     * is ordered MARRIED, SINGLE.
     */
    private void iniUI() {
        edtfirstname = findViewById(R.id.edtfirstname);
        edtlastname = findViewById(R.id.edtlastname);
        txtCreateProfile = findViewById(R.id.txtCreateProfile);
        editBirthday = findViewById(R.id.editBirthday);
        genderSpin = findViewById(R.id.genderSpin);
        mariSpinner = findViewById(R.id.mariSpinner);
        edtethanicity = findViewById(R.id.edtethinicity);
        addPhoto = findViewById(R.id.imgphoto);
        txt_addphoto = findViewById(R.id.txt_addphoto);
        ageSpinner = findViewById(R.id.ageSpin);
        btnnextProfile = findViewById(R.id.btnnextProfile);
        genderArray = new ArrayList<>();
        genderArray.add("MALE");
        genderArray.add("FEMALE");
        ageArry = new ArrayList<>();
        ageArry.addAll(Arrays.asList(ageGroup));


        marryArray = new ArrayList<>();
        marryArray.add("MARRIED");
        marryArray.add("SINGLE");

    }

    /**
     * Each selector TextView opens its own wheel dialog, the birthday field opens the date picker,
     * and the photo view opens the source chooser.
     */
    private void btnlstner() {
        genderSpin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                genderallwheel();
            }
        });

        mariSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                maritalstatusallwheel();
            }
        });

        ageSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                ageGroupwheel();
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
                selectImage();
            }
        });

        btnnextProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Snapshots every field at tap time; these values are what ProfileApi receives,
                // not later edits.
                firstname = edtfirstname.getText().toString();
                lastname = edtlastname.getText().toString();
                ethnicity = edtethanicity.getText().toString();
                strgender = genderSpin.getText().toString();
                strmerried = mariSpinner.getText().toString();
                age = ageSpinner.getText().toString();


                // Converts the displayed birthday back to the server format, e.g. "Mar 05,2001"
                // becomes "2001-03-05"; if parsing fails, dob keeps whatever the date picker last
                // set.
                if (!TextUtils.isEmpty(editBirthday.getText().toString())) {
                    try {

                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MMM dd,yyyy");
                        SimpleDateFormat simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
                        Date myDate = simpleDateFormat.parse(editBirthday.getText().toString());
                        dob = simpleDateFormat1.format(myDate);

                    } catch (ParseException e) {

                        e.printStackTrace();

                    }
                }
                // Validation covers first name, last name and birthday only, so gender, marital
                // status, ethnicity and age may go out empty.
                if (isValidInput()) {

                    // SERIAL_EXECUTOR runs tasks one after another, so repeated taps queue
                    // separate uploads instead of running them in parallel.
                    new ProfileApi(userId, firstname, lastname, dob, strgender, strmerried, ethnicity, age).executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                }

            }
        });
    }


    /**
     * Choices are matched by their label text, so renaming an option also means changing its
     * equals check; when a permission is missing, the request goes out and the action resumes in
     * onRequestPermissionsResult.
     */
    private void selectImage() {
        final CharSequence[] options = {"Take Photo", "Choose from Gallery", "Cancel"};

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
     * Request code 2 is a literal matched by the gallery branch of onActivityResult; the two
     * values must stay equal.
     */
    private void chooseFromGallery() {
        final Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        intent.setType("image/*");
        startActivityForResult(intent, 2);
    }

    /**
     * Both read and write storage must be granted before the gallery opens; below API 23
     * permissions come with installation, so it returns true straight away.
     */
    private boolean isReadPermissionGranted() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true;
            } else {
                ActivityCompat.requestPermissions(this, new String[]{READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE}, PERMISSION_READ_STORAGE);
                return false;
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true;
        }
    }

    /**
     * Needs both camera and write storage; if either is missing, it asks for both under
     * PERMISSION_CAMERA and returns false so the caller does not start the camera yet.
     */
    public boolean isCameraPermissionGranted() {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED && checkSelfPermission(WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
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
     * Only the first grant result is checked, i.e. camera or read storage; for example, camera
     * granted with write denied still calls takePicture.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_CAMERA: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takePicture();
                }
                break;
            }
            case PERMISSION_READ_STORAGE: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    chooseFromGallery();
                }
                break;
            }
        }
    }

    /**
     * Picks where the camera writes: shared external storage only before API 24 with media
     * mounted, otherwise the app's private files directory, with a timestamped name.
     */
    private void takePicture() {

        final String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) { // only the file:// Uri below needs shared storage

            mFileTempMedia = new File(Environment
                    .getExternalStorageDirectory(), System
                    .currentTimeMillis() + TEMP_PHOTO_FILE_NAME);

        } else {
            mFileTempMedia = new File(getFilesDir(), System
                    .currentTimeMillis() + TEMP_PHOTO_FILE_NAME);

        }
        Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        cameraIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    fileUri = Uri.fromFile(mFileTempMedia);

                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }
                fileUri = FileProvider.getUriForFile(this,
                        "com.meldatra.provider", mFileTempMedia);
            } else {
                if (Environment.MEDIA_MOUNTED.equals(state)) {
                    fileUri = Uri.fromFile(mFileTempMedia);
                } else {
                    fileUri = InternalStorageContentProvider.CONTENT_URI;
                }

            }
            // The extras ask the camera to write full size to fileUri; the result arrives in
            // onActivityResult under REQUEST_CODE_TAKE_PICTURE.
            cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
            cameraIntent.putExtra("return-data", true);
            cameraIntent.putExtra("android.intent.extra.screenOrientation", 1);
            startActivityForResult(cameraIntent, REQUEST_CODE_TAKE_PICTURE);
        } catch (Exception error) {
            Log.d("CAMERA", "cannot take picture", error);
        }
    }

    /**
     * File is Serializable, so the camera target survives recreation; onRestoreInstanceState reads
     * it back so the camera result can still find the photo.
     */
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

    /**
     * Results other than RESULT_OK are ignored, so a cancelled camera, gallery or crop leaves the
     * current photo as it was.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CODE_TAKE_PICTURE) {
                // The camera returns no path of its own; the photo is the file chosen in
                // takePicture, which is then sent for cropping.
                pathProfile = mFileTempMedia.getPath();
                startCropImage();
            } else if (requestCode == 2) {
                Uri selectedImageURI = data.getData();
                try {
                    InputStream imageStream = getContentResolver().openInputStream(selectedImageURI);
                    // The bitmap is decoded only to confirm the pick is a readable image; only the
                    // path goes forward, and nothing happens when decoding yields null.
                    Bitmap bitmap = BitmapFactory.decodeStream(imageStream, null, null);
                    imageStream.close();
                    if (bitmap != null) {
                        // Looks up the MediaStore DATA column for the picked Uri, then lets
                        // Utils.readablePath produce a path from the Uri and that column value
                        // before cropping; any exception is printed and the pick is dropped.
                        String[] filePathColumn = {MediaStore.Images.Media.DATA};
                        Cursor cursor = getContentResolver().query(
                                selectedImageURI, filePathColumn, null, null, null);
                        cursor.moveToFirst();

                        pathProfile = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));

                        if (!TextUtils.isEmpty(pathProfile)) {

                        }
                        pathProfile = Utils.readablePath(this, selectedImageURI, pathProfile);
                        startCropImage();
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (requestCode == REQUEST_CODE_CROP_IMAGE) {
                // CropImage returns the cropped file path in "image-path"; with no path the method
                // returns and the previous photo stays.
                pathProfile = data.getStringExtra("image-path");
                if (!TextUtils.isEmpty(pathProfile)) {

                }
                if (pathProfile == null) {
                    return;
                } else {

                    // The cropped file becomes the upload photo, is shown circular via Picasso
                    // with CircleTransform, and the "add photo" hint is hidden.
                    cmpImage = new File(pathProfile);
                    Picasso.with(this).load(cmpImage).transform(new CircleTransform()).into(addPhoto);
                    txt_addphoto.setVisibility(View.GONE);
                }


            }

        }
    }

    /**
     * Sends pathProfile to CropImage with a 3:3 (square) aspect and scaling off; the result
     * returns under REQUEST_CODE_CROP_IMAGE.
     */
    private void startCropImage() {
        Intent intent = new Intent(CreateProfile_Activity.this, CropImage.class);
        intent.putExtra("image-path", pathProfile);
        intent.putExtra("scale", false);
        intent.putExtra("aspectX", 3);
        intent.putExtra("aspectY", 3);
        startActivityForResult(intent, REQUEST_CODE_CROP_IMAGE);
    }

    /**
     * Hides the keyboard and opens a date picker that starts on today; both the display text and
     * dob are set in the callback.
     */
    private void selectdate() {
        Utils.hideKeyboard(this);
        final Calendar mcalendar = Calendar.getInstance();
        DatePickerDialog datePickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker datePicker, int year, int month, int day) {
                // The picker's month is zero-based; e.g. month 2, day 5, year 2001 gives month
                // "03", day "05", dob "2001-03-05" and display "Mar 05,2001".
                int monthPlusOne = (month + 1);
                String strMonth = String.valueOf(monthPlusOne);
                String strDay = String.valueOf(day);
                String strYear = String.valueOf(year);

                // month < 9 is the same test as monthPlusOne < 10, so only single-digit months get
                // a leading zero.
                if (month < 9) {
                    CreateProfile_Activity.this.month = "0".concat(strMonth);
                } else {
                    CreateProfile_Activity.this.month = String.valueOf(monthPlusOne);
                }
                if (day < 10) {
                    CreateProfile_Activity.this.day = "0".concat(strDay);
                } else {
                    CreateProfile_Activity.this.day = String.valueOf(day);
                }
                mcalendar.set(Calendar.YEAR, year);
                mcalendar.set(Calendar.MONTH, month);
                mcalendar.set(Calendar.DATE, day);
                // Display text uses Locale.UK so month names are English whatever the device
                // language.
                SimpleDateFormat df = new SimpleDateFormat("MMM dd,yyyy", Locale.UK);
                editBirthday.setText(df.format(mcalendar.getTime()));
                dob = strYear.concat("-").concat(CreateProfile_Activity.this.month).concat("-").concat(CreateProfile_Activity.this.day);


            }
        }, mcalendar.get(Calendar.YEAR), mcalendar.get(Calendar.MONTH), mcalendar.get(Calendar.DATE));
        datePickerDialog.show();

        // The maximum date is set after show and stops the user picking a future birthday.
        datePickerDialog.getDatePicker().setMaxDate(System.currentTimeMillis());
    }

    /**
     * Checks the fields in order and stops at the first empty one, showing a single alert for it,
     * so the user sees one message at a time; whitespace-only input counts as empty.
     */
    protected boolean isValidInput() {
        if (TextUtils.isEmpty(edtfirstname.getText().toString().trim())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Key of Life");
            builder.setMessage(getString(R.string.val_firstname));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return false;
        } else if (TextUtils.isEmpty(edtlastname.getText().toString().trim())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Key of Life");
            builder.setMessage(getString(R.string.val_lastname));
            builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            builder.show();
            return false;
        } else if (TextUtils.isEmpty(editBirthday.getText().toString().trim())) {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle("Key of Life");
            builder.setMessage(getString(R.string.val_DOB));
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

    /**
     * Draws the whole source bitmap scaled into a fixed 50×50 pixel bitmap clipped to a circle
     * centred at (24.5, 24.5) with radius 25; anything outside the circle stays transparent.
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
                new Rect(0, 0, targetWidth,
                        targetHeight), null);
        return targetBitmap;
    }

    public void getvalues() {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);

        userId = preferences.getString(General.userId, "");


    }


    /**
     * Draws a filled oval the size of the input, then draws the input with SRC_IN so its pixels
     * survive only inside the oval; a non-square input gives an ellipse.
     */
    private Bitmap getCircleBitmap(Bitmap bitmap) {
        final Bitmap output = Bitmap.createBitmap(bitmap.getWidth(),
                bitmap.getHeight(), Bitmap.Config.ARGB_8888);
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

        // The input bitmap is recycled, so callers must not use it after this returns.
        bitmap.recycle();

        return output;
    }

    /**
     * Uploads the profile: the constructor copies the values and builds the loading dialog on the
     * UI thread, onPreExecute shows it, doInBackground makes the Soap call, and onPostExecute
     * closes it and reports the result.
     */
    private class ProfileApi extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        String userId, firstname, lastname, dob, strgender, strmarried, ethanicity, age;
        private ProfileModel profileModel;
        String path;
        private Dialog mProgressDialog;

        public ProfileApi(String userId, String firstname, String lastname, String dob, String strgender, String strmarried, String ethanicity, String age) {
            this.userId = userId;
            this.firstname = firstname;
            this.lastname = lastname;
            this.dob = dob;
            this.age = age;
            this.strgender = strgender;
            this.strmarried = strmarried;
            this.ethanicity = ethanicity;

            // The dialog is created here, on the calling (UI) thread, so onPreExecute only has to
            // show it.
            mProgressDialog = showDialog(CreateProfile_Activity.this);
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
                mSessionManager.getLogin();


                // isProfileBuild chooses between Soap.apiProfile and Soap.apiMainUserProfile; both
                // receive cmpImage, which is null when no photo was cropped.
                if (isProfileBuild) {
                    parsedResponse = Soap.apiProfile(userId, firstname, lastname, dob, strgender, strmerried, ethanicity, cmpImage, "", "", "", "", age, CreateProfile_Activity.this);
                } else {
                    parsedResponse = Soap.apiMainUserProfile(userId, firstname, lastname, dob, strgender, strmerried, ethanicity, cmpImage, "", "", "", age, CreateProfile_Activity.this);
                }
                // On success the response object is a ProfileModel, otherwise a String message;
                // IOException and JSONException are also turned into an error with the exception
                // message.
                error = parsedResponse.error;
                if (!error) {
                    profileModel = (ProfileModel) parsedResponse.o;
                } else
                    msg = (String) parsedResponse.o;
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
            if (!error) {
                // Only the main-user path marks the saved login as having a profile ("1") and
                // writes it back, and only while a session is logged in.
                if (!isProfileBuild && mSessionManager.isLoggedIn()) {
                    LoginModel login = mSessionManager.getLogin();
                    login.isProfileBuild = "1";
                    mSessionManager.saveLoginData(login);
                }
                AlertDialog.Builder builder = new AlertDialog.Builder(CreateProfile_Activity.this);
                builder.setTitle("Key of Life");
                builder.setMessage(getString(R.string.success));
                // The success dialog's OK button moves on to ActivityCardAll; a failure shows only
                // a short toast with msg.
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        ActivityCardAll.startActivity(CreateProfile_Activity.this);
                    }
                });
                builder.show();
            } else {
                Toast.makeText(CreateProfile_Activity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Builds a loading dialog with a transparent window background that cannot be closed by back
     * or an outside tap; the caller decides when to show and dismiss it.
     */
    public Dialog showDialog(Context context) {
        Dialog mDialog = new Dialog(context);
        mDialog.setContentView(R.layout.dialog_loading);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        return mDialog;
    }

    /**
     * Shows a drop-down list under genderSpin that matches its width once laid out (falling back
     * to wrap content before measurement); with outside touch and focus enabled, a tap outside
     * closes it.
     */
    private void showGenderPopup() {
        LayoutInflater layoutInflater = (LayoutInflater) getBaseContext()
                .getSystemService(LAYOUT_INFLATER_SERVICE);
        View popupView = layoutInflater.inflate(R.layout.dropdown_popup, null);
        genderPopup = new PopupWindow(popupView);
        int displayWidth = genderSpin.getWidth();
        if (displayWidth > 0) {
            genderPopup.setWidth(displayWidth);
        } else {
            genderPopup.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        genderPopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        genderPopup.setBackgroundDrawable(new ColorDrawable(
                Color.parseColor("#00000000")));
        genderPopup.setOutsideTouchable(true);
        genderPopup.setTouchable(true);
        genderPopup.setFocusable(true);

        SizeDropDownAdapter gender_adapter = new SizeDropDownAdapter(CreateProfile_Activity.this, genderArray);
        ListView cust_list = popupView.findViewById(R.id.listView);
        cust_list.setAdapter(gender_adapter);
        cust_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    final int position, long id) {

                // The tapped position indexes genderArray, the same list given to the adapter, so
                // text and row always match.
                genderSpin.setText(genderArray.get(position));
                genderSpin.setInputType(InputType.TYPE_TEXT_FLAG_CAP_WORDS);

                genderPopup.dismiss();
            }
        });
        // Anchored 2 pixels below the selector.
        genderPopup.showAsDropDown(genderSpin, 0, 2);
    }

    /**
     * Opens a bottom sheet wheel of MALE/FEMALE with one padding row (offset 1) and index 1
     * preselected; the listener records each reported item, and Done writes it to genderSpin.
     */
    private void genderallwheel() {
        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view_new, null);
        WheelView wv = outerView.findViewById(R.id.wheel_view_wv);
        TextView cancel_text = outerView.findViewById(R.id.txt_cancel);
        TextView done_text = outerView.findViewById(R.id.txt_done);
        wv.setOffset(1);
        wv.setItems(Arrays.asList(gender));
        wv.setSelection(1);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
                // genderwheel is a field, so it keeps the item from a previous opening until the
                // listener reports a new one.
                genderwheel = item;
            }
        });


        final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(outerView);
        int heightInDp = 250;
        // Converts 250 dp to pixels for this screen, e.g. 500 px at a density of 2.0.
        int heightInPx = (int) TypedValue.applyDimension(COMPLEX_UNIT_DIP, heightInDp, getResources().getDisplayMetrics());
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        // Full width at the computed height; together with BOTTOM gravity this makes the dialog a
        // bottom sheet.
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, heightInPx);
        dialog.show();
        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        done_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the listener's last item if there is one, otherwise whatever the wheel
                // reports as selected.
                if (genderwheel != null) {
                    genderSpin.setText(genderwheel);
                    dialog.dismiss();
                } else {
                    genderSpin.setText(wv.getSelectedItem());
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Same wheel dialog as the gender one, filled from ethnicityArray; Done writes the choice into
     * the ethnicity field.
     */
    private void ethancityallwheel() {
        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view_new, null);
        WheelView wv = outerView.findViewById(R.id.wheel_view_wv);
        TextView cancel_text = outerView.findViewById(R.id.txt_cancel);
        TextView done_text = outerView.findViewById(R.id.txt_done);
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


        final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(outerView);
        int heightInDp = 250;
        int heightInPx = (int) TypedValue.applyDimension(COMPLEX_UNIT_DIP, heightInDp, getResources().getDisplayMetrics());
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, heightInPx);
        dialog.show();
        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();

            }
        });
        done_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // ethanicityitem persists between openings like the other wheel fields; without a
                // reported item, the wheel's current selection is used.
                if (ethanicityitem != null) {
                    edtethanicity.setText(ethanicityitem);
                    dialog.dismiss();
                } else {
                    edtethanicity.setText(wv.getSelectedItem());
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Same wheel dialog over marital_status; Done writes the recorded item, or the wheel's current
     * selection, into mariSpinner.
     */
    private void maritalstatusallwheel() {
        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view_new, null);
        WheelView wv = outerView.findViewById(R.id.wheel_view_wv);
        TextView cancel_text = outerView.findViewById(R.id.txt_cancel);
        TextView done_text = outerView.findViewById(R.id.txt_done);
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

        final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(outerView);
        int heightInDp = 250;
        int heightInPx = (int) TypedValue.applyDimension(COMPLEX_UNIT_DIP, heightInDp, getResources().getDisplayMetrics());
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, heightInPx);
        dialog.show();
        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();


            }
        });
        done_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (marritalstatuswheel != null) {
                    mariSpinner.setText(marritalstatuswheel);
                    dialog.dismiss();
                } else {
                    mariSpinner.setText(wv.getSelectedItem());
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * Same wheel dialog over ageGroup; the chosen label goes into ageSpinner, which is sent as the
     * age value on submit.
     */
    private void ageGroupwheel() {
        View outerView = LayoutInflater.from(this).inflate(R.layout.wheel_view_new, null);
        WheelView wv = outerView.findViewById(R.id.wheel_view_wv);
        TextView cancel_text = outerView.findViewById(R.id.txt_cancel);
        TextView done_text = outerView.findViewById(R.id.txt_done);
        wv.setOffset(1);
        wv.setItems(Arrays.asList(ageGroup));
        wv.setSelection(1);
        wv.setOnWheelViewListener(new WheelView.OnWheelViewListener() {
            @Override
            public void onSelected(int selectedIndex, String item) {
                Log.d(TAG, "[Dialog]selectedIndex: " + selectedIndex + ", item: " + item);
                agegroup = item;
            }
        });


        final Dialog dialog = new Dialog(this, R.style.full_screen_dialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(outerView);
        int heightInDp = 250;
        int heightInPx = (int) TypedValue.applyDimension(COMPLEX_UNIT_DIP, heightInDp, getResources().getDisplayMetrics());
        dialog.getWindow().setGravity(Gravity.BOTTOM);
        dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, heightInPx);
        dialog.show();
        cancel_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();


            }
        });
        done_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // agegroup also keeps its value from earlier openings until the listener reports a
                // new item.
                if (agegroup != null) {
                    ageSpinner.setText(agegroup);
                    dialog.dismiss();
                } else {
                    ageSpinner.setText(wv.getSelectedItem());
                    dialog.dismiss();
                }
            }
        });
    }

}
