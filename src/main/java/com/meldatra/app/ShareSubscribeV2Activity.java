/*
 * Sells the "share_card" subscription through the bound IInAppBillingService, then registers the
 * purchase token with the app's server and opens ActivityShareNew. onCreate binds the Play Store
 * billing service, and mServiceConn keeps the binder in mService until disconnect or onDestroy.
 * The confirm button opens a dialog whose Confirm calls setupPayment, which fetches the
 * subscription details, obtains a buy intent and launches it. onActivityResult reads the purchase
 * JSON from the result and starts UserSubscription, which calls Soap.userSubscription in the
 * background and then either tracks an AppsFlyer event and moves on or shows the error.
 */
package com.meldatra.app;

import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.android.vending.billing.IInAppBillingService;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;
import com.meldatra.app.utils.Utils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareSubscribeV2Activity extends BaseActivity {

    /**
     * Success value of RESPONSE_CODE in the billing Bundles and the result Intent.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Ties the launched buy intent to its result in onActivityResult.
     */
    private static final int REQUEST_CODE = 101;
    /**
     * Null until onServiceConnected; if the user confirms before that, setupPayment does nothing.
     */
    private IInAppBillingService mService;

    /**
     * The cast needs an AppCompatActivity Context; any other Context throws after the new screen
     * has already been started.
     */
    public static void startActivity(Context mContext) {
        Intent mIntent = new Intent(mContext, ShareSubscribeV2Activity.class);
        mContext.startActivity(mIntent);
        ((AppCompatActivity) mContext).overridePendingTransition(R.anim.slide_in_top, R.anim.slide_in_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_subscribe_updated);
        initUI();
        bindPaymentService();
    }

    private void initUI() {
        findViewById(R.id.btnGet).setOnClickListener(this);
        findViewById(R.id.tvBack).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        super.onClick(view);
        int id = view.getId();

        // Only btnGet has its own handling here; other clicks, tvBack included, rely on the base
        // class handler called above.
        if (R.id.btnGet == id) {
            showConfirmMessage();
        }
    }

    /**
     * Confirm goes straight to setupPayment; Cancel only closes the dialog.
     */
    private void showConfirmMessage() {
        new AlertDialog.Builder(this).setTitle(R.string.confirm_subscription).
                setMessage(R.string.confirm_message).
                setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        setupPayment();
                    }
                }).
                setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                }).show();
    }

    private void bindPaymentService() {
        Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        serviceIntent.setPackage("com.android.vending");
        // BIND_AUTO_CREATE starts the Play Store billing service if needed; the binder arrives
        // later in mServiceConn.
        bindService(serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
    }

    /**
     * Queries "subs" details for "share_card" with billing API version 3, takes the productId and
     * obtains a buy intent for it, then launches Play's purchase screen under REQUEST_CODE. Any
     * null Bundle, null list or non-OK code stops silently; RemoteException, SendIntentException
     * and JSONException are only printed.
     */
    private void setupPayment() {
        try {
            ArrayList skuList = new ArrayList();
            skuList.add("share_card");
            Bundle querySkus = new Bundle();
            querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
            Bundle skuDetails = null;
            if (mService != null)
                skuDetails = mService.getSkuDetails(3, this.getPackageName(), "subs", querySkus);
            if (skuDetails != null) {
                int response = skuDetails.getInt("RESPONSE_CODE");
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    ArrayList responseList = skuDetails.getStringArrayList("DETAILS_LIST");
                    if (responseList != null) {
                        String sku = "";
                        String price = "";
                        // After the loop sku comes from the last DETAILS_LIST entry.
                        for (Object thisResponse : responseList) {
                            JSONObject object = new JSONObject(thisResponse.toString());
                            sku = object.getString("productId");
                            price = object.getString("price");
                        }

                        // Requests a buy intent for that product id with no developer payload.
                        Bundle buyIntentBundle = mService.getBuyIntent(3, getPackageName(), sku, "subs", null);
                        if (buyIntentBundle != null) {
                            int response1 = buyIntentBundle.getInt("RESPONSE_CODE");
                            if (response1 == BILLING_RESPONSE_RESULT_OK) {
                                PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                                // The three zeros pass no flag mask, no flag values and no extra
                                // flags.
                                if (pendingIntent != null)
                                    startIntentSenderForResult(pendingIntent.getIntentSender(),
                                            REQUEST_CODE, new Intent(), 0,
                                            0, 0);
                            }
                        }
                    }
                }
            }

        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (IntentSender.SendIntentException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Only a RESULT_OK return for REQUEST_CODE is read; a missing RESPONSE_CODE extra defaults to
     * 0, which counts as success.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                int response = data.getIntExtra("RESPONSE_CODE", 0);
                String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
                String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    try {
                        JSONObject jo = new JSONObject(purchaseData);
                        // The purchase token read here is what UserSubscription receives as its
                        // sku.
                        String sku = jo.getString("purchaseToken");

                        String orderId = jo.getString("orderId");
                        String productId = jo.getString("productId");

                        new UserSubscription(mSessionManager.getUserId(), sku).execute();
                    } catch (JSONException e) {
                        // Malformed purchase data or a missing key ends here without a server
                        // call.
                        e.printStackTrace();
                    }
                }
            }
        }
    }


    /**
     * Keeps mService in step with the binding so setupPayment and onDestroy can test it for null.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };

    /**
     * Single-use task; its progress dialog is created when the task is constructed and dismissed
     * after either outcome in onPostExecute.
     */
    private class UserSubscription extends AsyncTask<Void, Void, Void> {
        private ParsedResponse p;
        private boolean error;
        private String msg;
        private Dialog mProgressDialog = showDialog(ShareSubscribeV2Activity.this);
        String sku, userId;

        UserSubscription(String userId, String sku) {
            this.userId = userId;
            this.sku = sku;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                // Runs off the main thread; p.o is cast to String and becomes the message shown on
                // error.
                p = Soap.userSubscription(userId, sku, ShareSubscribeV2Activity.this);
                error = p.error;
                msg = (String) p.o;
            } catch (IOException | JSONException e) {
                // IO and JSON failures are reported through the same alert as server errors.
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Success finishes this screen and opens ActivityShareNew; failure keeps it open
            // behind an alert showing msg.
            if (!error) {
                HashMap<String, Object> values = new HashMap<>();
                values.put("af_description", "Subscrption completed");
                Utils.trackAppsFlyerEvents(ShareSubscribeV2Activity.this, "af_purchase", values);
                ShareSubscribeV2Activity.this.finish();
                ActivityShareNew.startActivity(ShareSubscribeV2Activity.this);
            } else {
                new AlertDialog.Builder(ShareSubscribeV2Activity.this).setTitle(R.string.app_name)
                        .setMessage(msg).setPositiveButton(android.R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                            }
                        }).show();
            }
            mProgressDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Unbinds only while bound; a disconnect that cleared mService skips it.
        if (mService != null)
            unbindService(mServiceConn);
        super.onDestroy();
    }
}
