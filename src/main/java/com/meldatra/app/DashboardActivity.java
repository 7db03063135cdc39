/*
 * Shows health-record cards for the signed-in user and for users who shared profiles with them, as
 * pages in a ViewPager. On creation, ShareProfileApi fills profileList, which the pager adapter
 * also holds. One second later the page whose userId matches the launch extra, if any, is
 * selected. Card buttons go through onButtonClicked to detail screens started with request code
 * 102, and their return runs ProfileGetApi to refresh entry 0. Button 10 either checks the
 * subscription to pick a sharing screen or removes a shared card. The Play billing service is
 * bound in onCreate, kept in mService and unbound in onDestroy.
 */
package com.meldatra.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.IInAppBillingService;
import com.meldatra.app.adapter.DashBoardViewPagerAdapter;
import com.meldatra.app.interfaces.OnButtonClicked;
import com.meldatra.app.model.GetProfile;
import com.meldatra.app.model.SubscriptionData;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pager adapter's OnButtonClicked callback and as the click listener for the settings
 * text and the right menu icon. The right menu icon falls through the switch in onClick and does
 * nothing.
 */
public class DashboardActivity extends BaseActivity implements OnButtonClicked,  View.OnClickListener{
    private DashBoardViewPagerAdapter dashBoardViewPagerAdapter;
    private ViewPager viewPager;
    /**
     * Same list object as the one handed to the adapter. Each task edits it in onPostExecute on
     * the main thread and then calls notifyDataSetChanged, so the pager never sees a change it was
     * not told about.
     */
    private ArrayList<GetProfile> profileList = new ArrayList<>();
    /**
     * Written only when a subscription check succeeds. A later failed check leaves the previous
     * value in place, and CheckUserSubscription reads that value.
     */
    private SubscriptionData subscriptionData;
    // for google play store
    private IInAppBillingService mService;

    /**
     * The caller must be an Activity because of the casts below. NEW_TASK with CLEAR_TASK makes
     * this screen the root of a fresh task. The caller is finished with no transition animation.
     */
    public static void startActivity(Context context) {
        Intent intent = new Intent(context, DashboardActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ((Activity) context).overridePendingTransition(0, 0);
        ((Activity) context).finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dashbord);
        // link all views
        initUI();
        // Google play payment methods
        bindPaymentService();
    }

    /**
     * Runs only after ShareProfileApi has loaded the list. It scrolls to the first profile whose
     * userId equals the userId extra. It returns without change when there are no extras, when the
     * id is empty or when nothing matches.
     */
    private void setDataFromNotification() {
        if (getIntent() == null || getIntent().getExtras() == null) {
            return;
        }

        for (int i=0; i<profileList.size(); i++) {
            GetProfile profile = profileList.get(i);
            String userId = getIntent().getStringExtra(General.userId);

            if (!TextUtils.isEmpty(userId) && profile.userId.equals(userId)) {
                viewPager.setCurrentItem(i, true);
                dashBoardViewPagerAdapter.notifyDataSetChanged();
                return;
            }
        }

    }

    /**
     * The adapter takes this activity both as context and as its button callback. The list stays
     * empty until the ShareProfileApi started here finishes.
     */
    private void initUI() {
        findViewById(R.id.ivRightMenu).setOnClickListener(this);
        findViewById(R.id.txt_setting).setOnClickListener(this);

        viewPager = findViewById(R.id.viewPager);
        dashBoardViewPagerAdapter = new DashBoardViewPagerAdapter(this, profileList, this);
        viewPager.setAdapter(dashBoardViewPagerAdapter);

        new ShareProfileApi().execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Ids 1 to 9 open a detail screen for the tapped card's userId. Id 10 starts a task instead of
     * an intent. Any other id does nothing, because intent stays null.
     */
    @Override
    public void onButtonClicked(int buttonId, String userId) {

        Intent intent = null;
        switch (buttonId) {
            case 1:
                intent = new Intent(this, PersonBasicInformation_Activity.class);
                break;
            case 2:
                intent = new Intent(this, Activity_Medication.class);
                break;
            case 3:
                intent = new Intent(this, MedicalVisit_Activity.class);
                break;
            case 4:
                intent = new Intent(this, Lab_results_Activity.class);
                break;
            case 5:
                intent = new Intent(this, Activity_MedicalCondition.class);
                break;
            case 6:
                intent = new Intent(this, Activity_Alergy.class);
                break;
            case 7:
                intent = new Intent(this, Activity_Surgery.class);
                break;
            case 8:
                intent = new Intent(this, Activity_Immunization.class);
                break;
            case 9:
                intent = new Intent(this, Activity_EmergencyContact.class);
                break;
            case 10:
                // own card: go to sharing, shared card: remove it
                if (mSessionManager.getUserId().equals(userId)) {
                    new CheckUserSubscription(mSessionManager.getUserId()).execute();
                } else {
                    new RemoveSharedCardApi(userId).execute();
                }
                break;
        }

        if (intent != null) {
            intent.putExtra(General.userId, userId);
            // Request code 102 is the one onActivityResult checks before reloading the profile.
            startActivityForResult(intent, 102);
            overridePendingTransition(R.anim.slide_in_top, R.anim.slide_in_bottom);
        }
    }

    /**
     * Needs mService already connected, because it is dereferenced without a check. Returns true
     * only when RESPONSE_CODE is 0 and the purchaseToken left after the loop is non-empty. A
     * RemoteException or JSONException makes it return false.
     */
    private boolean isCheckItemPurchaseOrNot(String item) {
        boolean isSubscribe = false;
        try {
            Bundle ownedItems = mService.getPurchases(3, getPackageName(), "subs", item);
            if (ownedItems.getInt("RESPONSE_CODE") == 0) {
                ArrayList<String> purchaseDataList = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                String purchaseData = "",orderId="";
                if (purchaseDataList != null && purchaseDataList.size() >= 0) {
                    // Each pass overwrites purchaseData and orderId. With two purchases, only the
                    // second one's token decides the result.
                    for (String _val : purchaseDataList) {
                        JSONObject jsonObject = new JSONObject(_val);
                        purchaseData = jsonObject.getString("purchaseToken");
                        orderId = jsonObject.getString("orderId");
                        Log.e("SubScribe --- ", "isCheckItemPurchaseOrNot --purchaseToken --" + item);
                        Log.e("SubScribe --- ", "isCheckItemPurchaseOrNot -- orderId --" + orderId);
                    }
                }
                if (!TextUtils.isEmpty(purchaseData)) {
                    isSubscribe = true;
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return isSubscribe;
    }

    /**
     * setPackage makes the intent target the Play Store app. Binding is asynchronous, so mService
     * stays null until onServiceConnected runs.
     */
    private void bindPaymentService() {
        Intent serviceIntent =
                new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }


    /**
     * Keeps mService in step with the connection: set on connect, cleared on disconnect.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name,
                                       IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only while a connection is live, since mService is non-null only between connect
        // and disconnect.
        if (mService != null) {
            unbindService(mServiceConn);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case  R.id.txt_setting:
                startActivity(new Intent(this, Activity_Setting.class));
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Reloads for every 102 return whatever the resultCode, so edits made in a detail screen
        // show on the card.
        if (requestCode == 102) {
            new ProfileGetApi().execute();
        }
    }

    /**
     * Fetches the session user's profile again and puts it at index 0 of profileList. On failure
     * it shows a toast.
     */
    private class ProfileGetApi extends AsyncTask<Void, Void, Void> {
        String email, deviceType, uniqueId;
        private boolean error;
        private String msg;
        private GetProfile getProfile;
        /**
         * Built when the task is constructed, which happens on the main thread.
         */
        private Dialog mProgressDialog=showDialog(DashboardActivity.this);

        public ProfileGetApi() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Skips showing the dialog while the activity is finishing. onPostExecute still calls
            // dismiss.
            if (!DashboardActivity.this.isFinishing())
                mProgressDialog.show();

        }

        @Override
        protected Void doInBackground(Void... nullObjects) {
            try {

                ParsedResponse parsedResponse = Soap.apigetProfile(DashboardActivity.this, "", mSessionManager.getUserId(), "");
                error = parsedResponse.error;
                if (!error) {
                    getProfile = (GetProfile) parsedResponse.o;
                    // This flag is set on the refreshed profile before it reaches the adapter.
                    getProfile.isShowProfile = false;

                } else {
                    msg = ((String) parsedResponse.o);
                }
            } catch (IOException | JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aBoolean) {
            super.onPostExecute(aBoolean);
            mProgressDialog.dismiss();

            if (!error) {
                // Expects profileList to hold at least one entry, because remove(0) on an empty
                // list throws.
                profileList.remove(0);
                profileList.add(0, getProfile);
                dashBoardViewPagerAdapter.notifyDataSetChanged();

            } else {
                Toast.makeText(DashboardActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

        }
    }
    /**
     * Loads every profile card for the session user and replaces profileList with the result. It
     * then schedules selection of the card named by the launch extra.
     */
    private class ShareProfileApi extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        private Dialog mProgressDialog=showDialog(DashboardActivity.this);
        private ArrayList<GetProfile> loaded;

        ShareProfileApi() {

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... nullObjects) {
            try {
                ParsedResponse parsedResponse = Soap.getShareProfile(DashboardActivity.this,
                        mSessionManager.getUserId());
                error = parsedResponse.error;
                if (!error) {
                    loaded = (ArrayList<GetProfile>) parsedResponse.o;
                }
                if (error) {
                    msg = ((String) parsedResponse.o);
                }
            } catch (IOException | JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aBoolean) {
            super.onPostExecute(aBoolean);
            mProgressDialog.dismiss();
            // Replaces the list only when data arrived. On error, loaded stays null and the
            // current cards remain.
            if (loaded != null) {
                profileList.clear();
                profileList.addAll(loaded);
            }
            if (!error) {

                dashBoardViewPagerAdapter.notifyDataSetChanged();
                // setDataFromNotification runs 1000 ms later on the main thread, after the adapter
                // has been told about the new list.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setDataFromNotification();
                    }
                }, 1000);
            } else {
                Toast.makeText(DashboardActivity.this, msg, Toast.LENGTH_SHORT).show();
            }

        }
    }

    /**
     * Asks the server to drop a card that another user shared. The card leaves profileList only
     * after the user taps OK on the result dialog.
     */
    private class RemoveSharedCardApi extends AsyncTask<Void, Void, Void> {

        private boolean error;
        private String msg;
        private Dialog mProgressDialog=showDialog(DashboardActivity.this);
        private ParsedResponse oResponse;
        String userId;

        public RemoveSharedCardApi(String userId) {
            this.userId = userId;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                oResponse = Soap.apiRemoveSharedCard(
                        mSessionManager.getUserId(), userId, DashboardActivity.this);
                error = oResponse.error;
                // The response payload is used as the message in both cases: it is the dialog text
                // on success and the toast text on failure.
                msg = ((String) oResponse.o);
            } catch (IOException | JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            if (!error) {
                new AlertDialog.Builder(DashboardActivity.this)
                        .setTitle(R.string.app_name)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // The loop breaks right after remove, so iteration never continues
                                // over the changed list, which would throw
                                // ConcurrentModificationException. Only the first card with this
                                // userId is removed.
                                for (GetProfile profile : profileList) {
                                    if (profile.userId.equals(userId)) {
                                        profileList.remove(profile);
                                        break;
                                    }
                                }
                                dashBoardViewPagerAdapter.notifyDataSetChanged();
                            }
                        })
                        .show();
            } else {
                Toast.makeText(DashboardActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
            mProgressDialog.dismiss();
        }
    }

    /**
     * Picks the sharing screen from the user's subscription state. With no data or an expired
     * subscription the user goes to the subscribe screen, otherwise to the share screen.
     */
    private class CheckUserSubscription extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private String msg;
        private ParsedResponse response;
        private Dialog mProgressDialog=showDialog(DashboardActivity.this);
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
                response = Soap.checkUserSubscription(userId, DashboardActivity.this);
                error = response.error;

                if (!error)
                    subscriptionData = (SubscriptionData) response.o;

            } catch (IOException | JSONException e) {
                error = true;
                msg = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aBoolean) {
            super.onPostExecute(aBoolean);

            // Example: isExpired 1 leads to ShareSubscribeActivity, and isExpired 0 leads to
            // ActivityShareNew. A failed first check leaves subscriptionData null and so also goes
            // to the subscribe screen.
            if (subscriptionData == null || subscriptionData.isExpired != 0) {
                ShareSubscribeActivity.startActivity(DashboardActivity.this);
            } else {
                ActivityShareNew.startActivity(DashboardActivity.this);
            }
            mProgressDialog.dismiss();
        }
    }

}
