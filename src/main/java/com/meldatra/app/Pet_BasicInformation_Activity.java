/*
 * Loads the profile of one pet card into the form inherited from Create_Pet_Profile_Activity and,
 * when the card is editable, sends the edited form back. onCreate works out the owner, the pet and
 * the card from notification extras or from the session's stored card, then starts
 * GetPetProfileApi; the save button starts EditPetProfileApi. Unlike the person screen there is
 * one load call and one edit call, with no is_type branch. Both tasks run on the serial executor,
 * so a save cannot overlap the load.
 */
package com.meldatra.app;

import android.app.Dialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.meldatra.app.model.PetGetProfile;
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
 * Basic information of a pet card (is_type 2).
 * The form, pickers, photo and proof flow are Create_Pet_Profile_Activity's; here the profile is loaded and saved with the edit call.
 */
public class Pet_BasicInformation_Activity extends Create_Pet_Profile_Activity {

    /**
     * sharedUserId is "0" for the signed-in user's own card and the owner's id for a shared one;
     * cardid is "" when there is none.
     */
    private String ownerId, sharedUserId, cardid, petId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        txtCreateProfile.setText(R.string.basic_information);

        boolean readOnly;
        boolean isFromNotification = getIntent().getBooleanExtra("from_notification", false);
        if (isFromNotification) {
            petId = getIntent().getStringExtra("pushcardId");
            ownerId = getIntent().getStringExtra("createduserId");
            String read_and_write = getIntent().getStringExtra("read_and_write");
            // A notification whose creator is the signed-in user refers to their own pet;
            // otherwise it refers to one shared by that creator.
            sharedUserId = ownerId.equals(mSessionManager.getUserId()) ? "0" : ownerId;
            cardid = "";
            // Only "0" locks the form; any other value or a missing extra keeps it editable.
            readOnly = "0".equals(read_and_write);
        } else {
            Your_Cards card = mSessionManager.getCardData();
            petId = String.valueOf(card.petId);
            ownerId = mSessionManager.isSharedCard() ? String.valueOf(card.userId) : mSessionManager.getUserId();
            sharedUserId = mSessionManager.isSharedCard() ? String.valueOf(card.userId) : "0";
            cardid = card.cardid != null ? String.valueOf(card.cardid) : "";
            // read_only is honoured only on shared cards.
            readOnly = mSessionManager.isSharedCard() && card.read_only == 1;
        }

        if (readOnly) {
            // Besides the text inputs, the photo and all proof controls are disabled, so neither
            // image can be replaced or removed.
            for (View view : new View[]{edtfirstname, editBirthday, genderSpin, edtBreed, edtethanicity, edtTagchip, edt_weight, edt_neuter, edt_behavior, edtMarking, addPhoto, txtAddproof, imgProof, imgCancel}) {
                view.setEnabled(false);
            }
            btnnextProfile.setVisibility(View.GONE);
        } else {
            btnnextProfile.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Nothing is sent unless the inherited isValidInput check passes.
                    if (isValidInput()) {
                        new EditPetProfileApi().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
                    }
                }
            });
        }
        // The load runs in both modes, so a locked form still shows the pet's data.
        new GetPetProfileApi().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private void setProfile(PetGetProfile petGetProfile) {
        edtfirstname.setText(petGetProfile.first_name);
        genderSpin.setText(petGetProfile.gender);
        edtBreed.setText(petGetProfile.breed);
        edtTagchip.setText(petGetProfile.tag_or_chip);
        edt_weight.setText(petGetProfile.weight);
        edt_neuter.setText(petGetProfile.spray_or_neuter);
        edt_behavior.setText(petGetProfile.behavior);
        edtMarking.setText(petGetProfile.markings);
        // dob keeps the raw "yyyy-MM-dd" text that the save sends back; only the field shows it
        // reformatted, for example "Mar 07,1990".
        dob = petGetProfile.dob;
        if (!TextUtils.isEmpty(dob)) {
            try {
                // Unparsable text leaves the birthday field unchanged, while dob still keeps it.
                editBirthday.setText(new SimpleDateFormat("MMM dd,yyyy", Locale.UK).format(new SimpleDateFormat("yyyy-MM-dd").parse(dob)));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(petGetProfile.image)) {
            Picasso.with(this).load(petGetProfile.image).transform(new CircleTransform()).into(addPhoto);
            txt_addphoto.setVisibility(View.GONE);
        }
        // A stored proof image fills the proof frame and hides the add-proof prompt; without one
        // the prompt stays.
        if (!TextUtils.isEmpty(petGetProfile.proof_image)) {
            Picasso.with(this).load(petGetProfile.proof_image).into(imgProof);
            txtAddproof.setVisibility(View.GONE);
            flProof.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The dialog is built at construction on the UI thread, shown in onPreExecute and dismissed in
     * onPostExecute; results are set in doInBackground and read on the UI thread afterwards.
     */
    private class GetPetProfileApi extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        private PetGetProfile petGetProfile;
        private Dialog mProgressDialog;

        GetPetProfileApi() {
            mProgressDialog = showDialog(Pet_BasicInformation_Activity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // ownerId, petId and cardid come from onCreate, which runs before this task is
                // started.
                ParsedResponse parsedResponse = Soap.apigetPetProfile(Pet_BasicInformation_Activity.this, ownerId, petId, cardid);
                error = parsedResponse.error;
                if (!error) {
                    petGetProfile = (PetGetProfile) parsedResponse.o;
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
                setProfile(petGetProfile);
            } else {
                Toast.makeText(Pet_BasicInformation_Activity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * The constructor copies the form text on the UI thread, since doInBackground runs on a worker
     * thread; dob, cmpImage and proofImage are read from the inherited fields at send time.
     */
    private class EditPetProfileApi extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        private Dialog mProgressDialog;
        private String firstname, strgender, breed, tagchip, behavior, weight, neuter, marking;

        EditPetProfileApi() {
            firstname = edtfirstname.getText().toString();
            strgender = genderSpin.getText().toString();
            breed = edtBreed.getText().toString();
            tagchip = edtTagchip.getText().toString();
            behavior = edt_behavior.getText().toString();
            weight = edt_weight.getText().toString();
            neuter = edt_neuter.getText().toString();
            marking = edtMarking.getText().toString();
            mProgressDialog = showDialog(Pet_BasicInformation_Activity.this);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ParsedResponse parsedResponse = Soap.apiEditPetProfile(cardid, sharedUserId, mSessionManager.getUserId(), petId, firstname, dob, strgender, breed, tagchip, behavior, weight, neuter, marking, cmpImage, proofImage, Pet_BasicInformation_Activity.this);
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
                // On success the screen closes; on failure it stays open with the edits kept.
                finish();
            } else {
                Toast.makeText(Pet_BasicInformation_Activity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
