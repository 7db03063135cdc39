/*
 * Confirmation screen shown after a reset link is sent. It reads the email from the intent extras,
 * puts it into the reset_link_sent text, hides the two other texts, and offers a button that
 * returns to the home screen.
 */
package com.meldatra.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class ResponseScreen_Activity extends BaseActivity {

    TextView txtB_You, txtB_We, txtResendLink;
    Button btnReturnHome;
    String email;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.responsesingup_activity);
        // The starting intent must carry extras with an "email" entry, because getExtras() returns
        // null when an intent has no extras.
        email = getIntent().getExtras().getString("email");

        txtB_You = findViewById(R.id.txtB_You);
        txtB_We = findViewById(R.id.txtB_We);
        txtResendLink = findViewById(R.id.txtResendLink);
        btnReturnHome = findViewById(R.id.btnReturnHome);

        txtB_You.setText(getString(R.string.reset_link_sent, email));
        txtB_We.setVisibility(View.GONE);
        txtResendLink.setVisibility(View.GONE);

        btnReturnHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ResponseScreen_Activity.this, Home_Activity.class);
                // With CLEAR_TOP, an existing Home_Activity in the task has everything above it
                // removed, and finish also closes this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }
}
