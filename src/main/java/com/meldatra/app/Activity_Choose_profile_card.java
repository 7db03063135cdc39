/*
 * Lets the user choose whether the new profile card is for a pet or a person, and opens the
 * matching creation screen. initUi must run before btnlstner, because btnlstner sets listeners on
 * the two images that initUi finds.
 */
package com.meldatra.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

public class Activity_Choose_profile_card extends BaseActivity {

    private ImageView imgPet, imgPerson;
    private boolean isNewCard=false;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_choose_profile_card);
        initUi();
        btnlstner();

        }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void btnlstner() {

        imgPet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Choose_profile_card.this, Create_Pet_Profile_Activity.class);
                startActivity(intent);
            }
        });
        imgPerson.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Activity_Choose_profile_card.this, CreateProfile_Activity.class);
                // The person screen is told it is building a profile, while the pet screen is
                // started with no extras.
                intent.putExtra("isProfileBuild",true);
                startActivity(intent);
            }
        });

    }

    private void initUi() {
        imgPerson = findViewById(R.id.imgPerson);
        imgPet = findViewById(R.id.imgPet);
    }
}
