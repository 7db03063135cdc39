/*
 * Shared base for the app's screens: onCreate sets context and mSessionManager, showDialog builds
 * the blocking loading dialog the background tasks use, and onClick sends both back views to
 * onBackPressed. Subclasses register views with this class as the click listener; when they handle
 * more ids they override onClick and pass the rest to super.
 */
package com.meldatra.app;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import com.meldatra.app.utils.SessionManager;

public class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    public SessionManager mSessionManager;
    protected Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Both fields are set before super.onCreate, so they are ready for anything that runs
        // during it and for subclass code after it.
        context = this;
        mSessionManager = new SessionManager(this);
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the loading dialog. The caller shows and dismisses it.
     *
     * @param context the context the dialog belongs to
     * @return an unshown, not cancelable loading dialog
     */
    public Dialog showDialog(Context context) {
        Dialog mProgressDialog = new Dialog(context);
        mProgressDialog.setContentView(R.layout.dialog_loading);
        if (mProgressDialog.getWindow() != null) {
            mProgressDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        return mProgressDialog;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.txt_back || id == R.id.tvBack) {
            onBackPressed();
        }
    }
}
