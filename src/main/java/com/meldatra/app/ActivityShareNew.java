/*
 * Lets the user invite someone by email to share the current card with one chosen permission:
 * read, read-write, or share with others. The three permission options act like radio buttons that
 * can also be cleared, and they are tracked as 0/1 int flags. The invite button first checks the
 * email and the chosen permission. It then runs a background task that sends the card type, card
 * id, user id, email and the three flags to the server. On success an alert is shown whose OK
 * button opens the card list; on failure a toast is shown.
 */
package com.meldatra.app;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;
import com.meldatra.app.utils.Utils;

import java.io.IOException;

import org.json.JSONException;

/**
 * Description: Screen for share activity
 */
public class ActivityShareNew extends BaseActivity implements View.OnClickListener {
    private ImageView imgRead, imgReadWrite, imgShareOther;
    private EditText etEmail;
    /**
     * Permission flags, each 0 or 1. The click handler keeps at most one of them at 1, and the
     * invite request sends them as "0" or "1" strings.
     */
    int read, readWrite, shareother;
    private TextView txtRead, txtReadWrite, txtShareOther;

    /**
     * Casts the context to AppCompatActivity in order to set the slide animation, so callers must
     * pass an AppCompatActivity or a ClassCastException follows.
     */
    public static void startActivity(Context context) {
        context.startActivity(new Intent(context, ActivityShareNew.class));
        ((AppCompatActivity) context).overridePendingTransition(R.anim.slide_in_top, R.anim.slide_in_bottom);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_new);
        // Starts with no permission chosen, so isValid rejects an invite until one is picked.
        read = 0;
        readWrite = 0;
        shareother = 0;
        initUI();
    }

    private void initUI() {
        etEmail = findViewById(R.id.etEmail);
        imgRead = findViewById(R.id.imgRead);
        imgReadWrite = findViewById(R.id.imgReadWrite);
        imgShareOther = findViewById(R.id.imgShrewithother);
        txtRead = findViewById(R.id.txtRead);
        txtReadWrite = findViewById(R.id.txtReadWrite);
        txtShareOther = findViewById(R.id.txtShareOther);

        findViewById(R.id.btnInvite).setOnClickListener(this);
        findViewById(R.id.tvBack).setOnClickListener(this);
        ((TextView) findViewById(R.id.tvBack)).setText(getString(R.string.text_back));
        imgRead.setOnClickListener(this);
        imgReadWrite.setOnClickListener(this);
        imgShareOther.setOnClickListener(this);
        txtShareOther.setOnClickListener(this);
        txtReadWrite.setOnClickListener(this);
        txtRead.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Every click goes to the base class first; the switch then handles this screen's own
        // views.
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnInvite:
                if (isValid()) {
                    new InviteToShareApi().execute();
                }
                break;
            case R.id.imgRead:
            case R.id.txtRead:
                // Selecting read sets read to 1 and zeroes the other two flags and icons, and
                // tapping it again zeroes all three. Only this icon needs resetting in the else
                // branch, because the other two are already unchecked while read is 1.
                if (read == 0) {
                    read = 1;
                    imgRead.setBackgroundResource(R.drawable.checked);
                    imgReadWrite.setBackgroundResource(R.drawable.uncheck);
                    readWrite = 0;
                    shareother = 0;
                    imgShareOther.setBackgroundResource(R.drawable.uncheck);
                } else {
                    read = 0;
                    shareother = 0;
                    readWrite = 0;
                    imgRead.setBackgroundResource(R.drawable.uncheck);
                }
                break;
            case R.id.imgReadWrite:
            case R.id.txtReadWrite:
                if (readWrite == 0) {
                    readWrite = 1;
                    imgReadWrite.setBackgroundResource(R.drawable.checked);
                    imgRead.setBackgroundResource(R.drawable.uncheck);
                    shareother = 0;
                    imgShareOther.setBackgroundResource(R.drawable.uncheck);
                    read = 0;
                } else {
                    readWrite = 0;
                    shareother = 0;
                    read = 0;
                    imgReadWrite.setBackgroundResource(R.drawable.uncheck);
                }
                break;
            case R.id.imgShrewithother:
            case R.id.txtShareOther:
                if (shareother == 0) {
                    shareother = 1;
                    imgShareOther.setBackgroundResource(R.drawable.checked);
                    imgRead.setBackgroundResource(R.drawable.uncheck);
                    imgReadWrite.setBackgroundResource(R.drawable.uncheck);
                    readWrite = 0;
                    read = 0;
                } else {
                    shareother = 0;
                    readWrite = 0;
                    read = 0;
                    imgShareOther.setBackgroundResource(R.drawable.uncheck);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Returns false and shows an alert when the input is bad. The email checks run first, but the
     * permission check overwrites errMsg. With an empty email and no option chosen, the alert
     * therefore shows the permission message, and the email error appears only once a permission
     * is set.
     */
    private boolean isValid() {
        String errMsg = null;
        if (TextUtils.isEmpty(etEmail.getText().toString().trim()))
            errMsg = getString(R.string.ememail);
        else if (!Utils.isValidEmail(etEmail.getText().toString().trim()))
            errMsg = getString(R.string.val_valid_email);

        if (read != 1 && readWrite != 1 && shareother != 1) {
            errMsg = getString(R.string.addpermisson);
        }

        if (!TextUtils.isEmpty(errMsg)) {
            new AlertDialog.Builder(this).setTitle(R.string.app_name)
                    .setMessage(errMsg)
                    .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    })
                    .show();
            return false;
        }
        return true;
    }

    /**
     * Sends the invite off the main thread. The progress dialog is built when onClick creates the
     * task object, is shown in onPreExecute, and is dismissed in onPostExecute whichever way the
     * call ended.
     */
    private class InviteToShareApi extends AsyncTask<Void, Void, Void> {
        private boolean error;
        private Dialog mProgressDialog = showDialog(ActivityShareNew.this);
        private ParsedResponse response;
        private String msg;
        String userId;
        int push;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // Card type and card id come from the session's current card, and the three flags
                // become strings; for example, choosing read-write sends "0", "1", "0".
                response = Soap.apiInviteToShare(String.valueOf(mSessionManager.getCardData().is_type), String.valueOf(mSessionManager.getCardData().cardid), mSessionManager.getUserId(), etEmail.getText().toString().trim(), read + "", readWrite + "", shareother + "", ActivityShareNew.this);
                error = response.error;
                msg = (String) response.o;
            } catch (IOException | JSONException e) {
                error = true;
                msg = e.getMessage();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // On success the server's message is shown and OK opens the card list screen. On error
            // only a toast appears and the user stays on this screen.
            if (!error) {
                new AlertDialog.Builder(ActivityShareNew.this)
                        .setTitle(R.string.app_name)
                        .setMessage(msg)
                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                ActivityCardAll.startActivity(ActivityShareNew.this);
                            }
                        })
                        .show();
            } else {
                Toast.makeText(ActivityShareNew.this, msg, Toast.LENGTH_SHORT).show();
            }
            mProgressDialog.dismiss();
        }
    }
}
