/*
 * Landing screen with two buttons, one opening Login_Activity and the other Signup_Activity, both
 * drawn with the light asset font. Each screen is started on top without finishing this one, so
 * back returns here.
 */
package com.meldatra.app;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

public class Home_Activity extends BaseActivity {

    Button btnLogin;
    Typeface btnLoginFont,btnCreateFont;
    boolean isfromsetting=false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_activity);


        getIntent().getExtras();

        btnLogin=findViewById(R.id.btnLogin);
        btnLoginFont = Typeface.createFromAsset(getAssets(), "Light.otf");
        btnLogin.setTypeface(btnLoginFont);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home_Activity.this, Login_Activity.class);
                startActivity(intent);
            }
        });


        Button btnCreAcc;
        btnCreAcc=findViewById(R.id.btnCreAcc);
        // The same light font file is loaded a second time into a separate field for this button.
        btnCreateFont = Typeface.createFromAsset(getAssets(), "Light.otf");
        btnCreAcc.setTypeface(btnCreateFont);

        btnCreAcc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(Home_Activity.this, Signup_Activity.class);
                startActivity(intent);
            }
        });




    }
}
