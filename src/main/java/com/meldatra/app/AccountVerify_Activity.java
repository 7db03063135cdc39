/*
 * Shows the account-created screen, binds its button and text views, and sends the user to
 * CreateProfile_Activity when the build-profile button is pressed.
 */
package com.meldatra.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class AccountVerify_Activity extends BaseActivity{

    Button btnBuildPro;
    TextView txtNAcc,txtB_Real,txtBNow;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.create_complete_activity);
        initUI();
        btnlstner();
    }
    private void btnlstner(){
        btnBuildPro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(AccountVerify_Activity.this, CreateProfile_Activity.class);
                // The extra is sent as false on this path, so CreateProfile_Activity receives
                // isProfileBuild = false when opened from here.
                intent.putExtra("isProfileBuild", false);
                startActivity(intent);
                // finish() removes this screen from the back stack, so pressing Back on the
                // profile screen does not return here.
                finish();
            }
        });

    }
    private void  initUI(){
        btnBuildPro = findViewById(R.id.btnBuildPro);
        txtNAcc = findViewById(R.id.txtNAcc);
        txtB_Real = findViewById(R.id.txtB_Real);
        txtBNow = findViewById(R.id.txtBNow);
    }
}
