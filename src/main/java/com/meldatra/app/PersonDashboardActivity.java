/*
 * Shows a ViewPager over a one-element list holding the card from the "Your_Cards" extra and acts
 * on the button numbers the pager adapter reports through onButtonClicked. Record buttons open the
 * matching screen with openScreen. Button 10 checks the signed-in user's subscription to choose
 * between the subscribe and share screens, and button 15 asks for confirmation before
 * RemoveCardApi unshares or deletes the card. getPagerAdapter, onButtonClicked and deleteOwnCard
 * are the points PetDashboardActivity overrides; subscriptionData is written by
 * CheckUserSubscription and read in its onPostExecute.
 */
package com.meldatra.app;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.meldatra.app.adapter.PersonViewPagerAdapter;
import com.meldatra.app.interfaces.OnButtonClicked;
import com.meldatra.app.model.SubscriptionData;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/** The dashboard of the card tapped in ActivityCardAll (extra "Your_Cards"): a person's card (is_type 0 or 1). */
public class PersonDashboardActivity extends BaseActivity implements OnButtonClicked {
    protected Your_Cards card;
    protected ArrayList<Your_Cards> cardList = new ArrayList<>();
    private SubscriptionData subscriptionData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_card_dashboard);

        // The caller must put the card in the extras as a Serializable; it becomes the only
        // element of cardList, the list the pager adapter is built from.
        card = (Your_Cards) getIntent().getExtras().getSerializable("Your_Cards");
        cardList.add(card);

        findViewById(R.id.txt_back).setOnClickListener(this);
        findViewById(R.id.txt_setting).setOnClickListener(this);
        ViewPager viewPager = findViewById(R.id.viewPager);
        // getPagerAdapter is called here, after cardList is filled, so an override already sees
        // the card.
        viewPager.setAdapter(getPagerAdapter());
    }

    protected PagerAdapter getPagerAdapter() {
        return new PersonViewPagerAdapter(this, cardList, this);
    }

    @Override
    public void onClick(View v) {
        // Only the settings view is handled here; any other click goes to BaseActivity, which
        // handles the back views.
        if (v.getId() == R.id.txt_setting) {
            startActivity(new Intent(this, Activity_Setting.class));
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onButtonClicked(int buttonId, String userId) {
        // Numbers with no case here, such as 11, 12 and 14, do nothing on this dashboard.
        switch (buttonId) {
            case 1:
                openScreen(PersonBasicInformation_Activity.class, userId);
                break;
            case 2:
                openScreen(Activity_Medication.class, userId);
                break;
            case 3:
                openScreen(MedicalVisit_Activity.class, userId);
                break;
            case 4:
                openScreen(Lab_results_Activity.class, userId);
                break;
            case 5:
                openScreen(Activity_MedicalCondition.class, userId);
                break;
            case 6:
                openScreen(Activity_Alergy.class, userId);
                break;
            case 7:
                openScreen(Activity_Surgery.class, userId);
                break;
            case 8:
                openScreen(Activity_Immunization.class, userId);
                break;
            case 9:
                openScreen(Activity_EmergencyContact.class, userId);
                break;
            case 13:
                openScreen(Activity_InsuranceCard.class, userId);
                break;
            case 10:
                // The subscription checked is always the signed-in user's, not the userId the
                // button reported.
                new CheckUserSubscription(mSessionManager.getUserId()).execute();
                break;
            case 15:
                // Only the Remove button starts the removal; Cancel just closes the dialog.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Key of Life");
                builder.setMessage(R.string.confrmremovecard);
                builder.setPositiveButton("Remove", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        new RemoveCardApi().execute();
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

    protected void openScreen(Class<?> screen, String userId) {
        Intent intent = new Intent(this, screen);
        // Each record screen gets the reported userId under General.userId.
        intent.putExtra(General.userId, userId);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_in_bottom);
    }

    /** Deletes the user's own card; a card shared with the user is removed from the share instead. */
    protected ParsedResponse deleteOwnCard(int userId) throws IOException, JSONException {
        // personId is held as a string on the card and parsed to an int for the call.
        return Soap.apiDeletePerson(userId, Integer.parseInt(card.personId), this);
    }

    /**
     * Its dialog is built when the task object is created on the UI thread, so it is ready to show
     * in onPreExecute.
     */
    private class RemoveCardApi extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        private Dialog mProgressDialog = showDialog(PersonDashboardActivity.this);

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ParsedResponse response;
                // A non-null share_id means the card reached this user through a share, so the
                // share is deleted for the signed-in user; otherwise deleteOwnCard picks the
                // person delete call or, in the pet dashboard, the pet one.
                if (card.share_id != null) {
                    response = Soap.apiDeleteShareCard(mSessionManager.getUserId(),
                            String.valueOf(card.share_id), PersonDashboardActivity.this);
                } else {
                    response = deleteOwnCard(Integer.parseInt(mSessionManager.getUserId()));
                }
                error = response.error;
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
                // After a removal the card list screen is opened again, since this card is gone
                // for the user.
                ActivityCardAll.startActivity(PersonDashboardActivity.this);
            } else {
                // Failures use an alert rather than a toast, carrying the server or exception
                // message.
                AlertDialog.Builder builder = new AlertDialog.Builder(PersonDashboardActivity.this);
                builder.setTitle("Key of Life");
                builder.setMessage(msg);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Stores the parsed subscription in the activity's subscriptionData field, which onPostExecute
     * then checks.
     */
    private class CheckUserSubscription extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private ParsedResponse response;
        private Dialog mProgressDialog = showDialog(PersonDashboardActivity.this);
        String userId;

        CheckUserSubscription(String userId) {
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... nullObjects) {
            try {
                response = Soap.checkUserSubscription(userId, PersonDashboardActivity.this);
                error = response.error;

                if (!error)
                    subscriptionData = (SubscriptionData) response.o;

            } catch (IOException | JSONException e) {
                // A failed call leaves subscriptionData as it was, but error is set, so the
                // subscribe screen is still chosen.
                error = true;
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aBoolean) {
            super.onPostExecute(aBoolean);

            // Only a successful check with data whose isExpired is 0 opens the share screen; an
            // error, no data or any other isExpired value opens the subscribe screen.
            if (error || subscriptionData == null || subscriptionData.isExpired != 0) {
                ShareSubscribeActivity.startActivity(PersonDashboardActivity.this);
            } else {
                ActivityShareNew.startActivity(PersonDashboardActivity.this);
            }
            mProgressDialog.dismiss();
        }
    }
}
