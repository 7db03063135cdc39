/*
 * Loads the profile of one person card into the form inherited from CreateProfile_Activity and,
 * when the card is editable, sends the edited form back. onCreate works out who owns the card and
 * which card it is, from the extras of a notification or from the card stored in the session, then
 * starts GetProfileApi; the save button starts EditProfileApi. Both tasks run on AsyncTask's
 * serial executor, so a save cannot overlap the load. blood, weight and height are not on this
 * form: they come from the loaded profile and are sent back as they were.
 */
package com.meldatra.app;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.meldatra.app.model.GetProfile;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.CircleTransform;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.json.JSONException;

/**
 * Basic information of a person card: the main profile (is_type 0) or an added person (is_type 1).
 * The form, pickers and photo flow are CreateProfile_Activity's; here the profile is loaded and saved with the edit calls.
 */
public class PersonBasicInformation_Activity extends CreateProfile_Activity {

    /**
     * is_type "0" selects the main-user calls and any other value the added-person calls;
     * sharedUserId is "0" when the signed-in user owns the card and the owner's id otherwise;
     * cardid is "" when there is none.
     */
    private String is_type, ownerId, sharedUserId, cardid, personId;
    /**
     * These start empty, so if the load fails a later save sends empty strings for all three.
     */
    private String blood = "", weight = "", height = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtCreateProfile.setText(R.string.basic_information);

        boolean readOnly;
        boolean isFromNotification = getIntent().getBooleanExtra("from_notification", false);
        if (isFromNotification) {
            is_type = getIntent().getStringExtra("is_type");
            personId = getIntent().getStringExtra("pushcardId");
            ownerId = getIntent().getStringExtra("createduserId");
            String read_and_write = getIntent().getStringExtra("read_and_write");
            // A notification created by the signed-in user refers to their own card ("0"); any
            // other creator means a card shared by that creator.
            sharedUserId = ownerId.equals(mSessionManager.getUserId()) ? "0" : ownerId;
            cardid = "";
            // Only "0" locks the form; any other value, including a missing extra, leaves it
            // editable.
            readOnly = "0".equals(read_and_write);
        } else {
            Your_Cards card = mSessionManager.getCardData();
            is_type = String.valueOf(card.is_type);
            personId = card.personId;
            ownerId = mSessionManager.isSharedCard() ? String.valueOf(card.userId) : mSessionManager.getUserId();
            sharedUserId = mSessionManager.isSharedCard() ? String.valueOf(card.userId) : "0";
            cardid = card.cardid != null ? String.valueOf(card.cardid) : "";
            // read_only counts only for shared cards; the user's own cards are always editable.
            readOnly = mSessionManager.isSharedCard() && card.read_only == 1;
        }

        if (readOnly) {
            // Locks every input and the photo and hides the save button; the profile is still
            // loaded below, so the locked fields show its values.
            for (View view : new View[]{edtfirstname, edtlastname, editBirthday, genderSpin, mariSpinner, ageSpinner, edtethanicity, addPhoto}) {
                view.setEnabled(false);
            }
            btnnextProfile.setVisibility(View.GONE);
        } else {
            btnnextProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is sent unless the inherited isValidInput check passes.
                    if (isValidInput()) {
                        new EditProfileApi().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }
            });
        }
        new GetProfileApi().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void setProfile(GetProfile getProfile) {
        edtfirstname.setText(getProfile.firstName);
        edtlastname.setText(getProfile.lastName);
        genderSpin.setText(getProfile.gender);
        mariSpinner.setText(getProfile.marital);
        ageSpinner.setText(getProfile.age);
        edtethanicity.setText(getProfile.ethnicity);
        blood = getProfile.blood;
        weight = getProfile.weight;
        height = getProfile.height;
        // dob keeps the server's raw text, which is what the save sends back; only the field shows
        // it reformatted.
        dob = getProfile.dob;
        if (!TextUtils.isEmpty(dob)) {
            try {
                // For example "1990-03-07" is shown as "Mar 07,1990"; text that does not parse
                // leaves the field as it was, while dob still holds it.
                editBirthday.setText(new SimpleDateFormat("MMM dd,yyyy", Locale.UK).format(new SimpleDateFormat("yyyy-MM-dd").parse(dob)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        // With no image URL the add-photo prompt stays visible.
        if (!TextUtils.isEmpty(getProfile.image)) {
            Picasso.with(this).load(getProfile.image).transform(new CircleTransform()).into(addPhoto);
            txt_addphoto.setVisibility(View.GONE);
        }
    }

    /**
     * The dialog is built in the constructor on the UI thread, shown in onPreExecute and dismissed
     * in onPostExecute; error, msg and getProfile are written in doInBackground and read only
     * afterwards on the UI thread.
     */
    private class GetProfileApi extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        private GetProfile getProfile;
        private Dialog mProgressDialog;

        GetProfileApi() {
            mProgressDialog = showDialog(PersonBasicInformation_Activity.this);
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
                // The main profile is fetched by owner id alone; an added person also needs
                // personId and cardid.
                if (is_type.equals("0")) {
                    parsedResponse = Soap.apigetMainUserProfile(PersonBasicInformation_Activity.this, ownerId);
                } else {
                    parsedResponse = Soap.apigetProfile(PersonBasicInformation_Activity.this, ownerId, personId, cardid);
                }
                error = parsedResponse.error;
                if (!error) {
                    getProfile = (GetProfile) parsedResponse.o;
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
            if (!error) {
                setProfile(getProfile);
            } else {
                Toast.makeText(PersonBasicInformation_Activity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The constructor copies the form text on the UI thread, because doInBackground runs on a
     * worker thread and must not touch the views.
     */
    private class EditProfileApi extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        private Dialog mProgressDialog;
        private String firstname, lastname, strgender, strmarried, ethnicity, age;

        EditProfileApi() {
            firstname = edtfirstname.getText().toString();
            lastname = edtlastname.getText().toString();
            strgender = genderSpin.getText().toString();
            strmarried = mariSpinner.getText().toString();
            ethnicity = edtethanicity.getText().toString();
            age = ageSpinner.getText().toString();
            mProgressDialog = showDialog(PersonBasicInformation_Activity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                String userId = mSessionManager.getUserId();
                ParsedResponse parsedResponse;
                if (is_type.equals("0")) {
                    // The two edit calls take the same values, except that apiEditProfile also
                    // takes personId, just before age.
                    parsedResponse = Soap.apiEditMainUserProfile(cardid, sharedUserId, userId, firstname, lastname, dob, strgender, strmarried, ethnicity, cmpImage, blood, weight, height, age, PersonBasicInformation_Activity.this);
                } else {
                    parsedResponse = Soap.apiEditProfile(cardid, sharedUserId, userId, firstname, lastname, dob, strgender, strmarried, ethnicity, cmpImage, blood, weight, height, personId, age, PersonBasicInformation_Activity.this);
                }
                error = parsedResponse.error;
                if (error) {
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
            if (!error) {
                // On success the screen closes; on failure it stays open with the user's edits in
                // place.
                finish();
            } else {
                Toast.makeText(PersonBasicInformation_Activity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
