/*
 * Lays out the record sections as buttons in a grid. On most of them a tap is followed, 400 ms
 * later, by the matching detail screen, launched through one shared Handler. A double tap on any
 * of those buttons, or on the main layout, clears every pending launch, opens DashBoard_Activity
 * and finishes this screen. The settings icon and the medical-condition button use plain click
 * listeners instead. initUI must run before btnlstner, because the listeners are attached to the
 * fields it fills.
 */
package com.meldatra.app;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.meldatra.app.utils.OnSwipeTouchListener;

public class Dashboard_back_Activity extends BaseActivity {

    TextView btn_basicInformation,btn_medical_condition,btn_visits,btn_madications,
    btn_lab_result,btn_allergies,btn_surgeries,btn_immunizations,btn_emergency_codition,btnShare;
    ImageView imgmenu,imgsetting;
    LinearLayout llmain;
    /**
     * Shared by every section button. removeCallbacksAndMessages(null) therefore cancels a pending
     * launch no matter which button queued it.
     */
    Handler handler=new Handler();



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dashboard_back_activity);
        initUI();

        btnlstner();

    }

    @Override
    public void finish() {
        // a section tapped just before must not open once the screen is gone
        handler.removeCallbacksAndMessages(null);
        super.finish();
    }

    private void initUI() {
        btn_basicInformation=findViewById(R.id.btn_basicInformation);
        btn_medical_condition=findViewById(R.id.btn_medical_condition);
        btn_visits=findViewById(R.id.btn_visits);
        btn_madications=findViewById(R.id.btn_madications);
        btn_lab_result=findViewById(R.id.btn_lab_result);
        btn_allergies=findViewById(R.id.btn_allergies);
        btn_surgeries=findViewById(R.id.btn_surgeries);
        btn_immunizations=findViewById(R.id.btn_immunizations);
        btn_emergency_codition=findViewById(R.id.btn_emergency_codition);
        btnShare=findViewById(R.id.btnShare);

        llmain=findViewById(R.id.llmain);
        imgsetting=findViewById(R.id.imgsetting);
        imgmenu=findViewById(R.id.imgmenu);
    }

    /**
     * Each section gets its own OnSwipeTouchListener, built with the inherited context field, and
     * overrides its onClick and onDoubleClick callbacks.
     */
    @SuppressLint("ClickableViewAccessibility")
    private void btnlstner() {

        btn_basicInformation.setOnTouchListener(new OnSwipeTouchListener(context) {
            public void onClick() {


                // The launch waits 400 ms. If onDoubleClick fires within that time, its
                // removeCallbacksAndMessages drops the queued Runnable before it starts the
                // screen.
                int delay = 400; //milliseconds
                super.onClick();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Dashboard_back_Activity.this, PersonBasicInformation_Activity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_in_bottom);
                    }
                }, delay);

            }

            // Cancels any queued section launch first, so the switch to DashBoard_Activity is not
            // followed by a stray detail screen. The middle animations run after this screen
            // finishes.
            public void onDoubleClick() {
                super.onDoubleClick();
                handler.removeCallbacksAndMessages(null);
                Intent intent = new Intent(Dashboard_back_Activity.this, DashBoard_Activity.class);
                Dashboard_back_Activity.this.startActivity(intent);
                Dashboard_back_Activity.this.finish();
                overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
            }
        });

        // Same delayed-tap and double-tap pattern, opening Lab_results_Activity.
        btn_lab_result.setOnTouchListener(new OnSwipeTouchListener(context) {

            public void onClick() {

                int delay = 400;
                super.onClick();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(Dashboard_back_Activity.this, Lab_results_Activity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_in_bottom);
                    }
                }, delay);
            }

            public void onDoubleClick() {
                super.onDoubleClick();
                handler.removeCallbacksAndMessages(null);

                Intent intent = new Intent(Dashboard_back_Activity.this, DashBoard_Activity.class);
                Dashboard_back_Activity.this.startActivity(intent);
                Dashboard_back_Activity.this.finish();
                overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
            }
        });

        // Same pattern for visits, opening MedicalVisit_Activity.
        btn_visits.setOnTouchListener(new OnSwipeTouchListener(context) {
            public void onClick() {
                int delay = 400;
                super.onClick();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(Dashboard_back_Activity.this, MedicalVisit_Activity.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_in_bottom);
                    }
                }, delay);
            }

            public void onDoubleClick() {
                super.onDoubleClick();
                handler.removeCallbacksAndMessages(null);

                Intent intent = new Intent(Dashboard_back_Activity.this, DashBoard_Activity.class);
                Dashboard_back_Activity.this.startActivity(intent);
                Dashboard_back_Activity.this.finish();
                overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
            }
        });

        // Same pattern for allergies, opening Activity_Alergy.
        btn_allergies.setOnTouchListener(new OnSwipeTouchListener(context) {
            public void onClick() {
                int delay = 400;
                super.onClick();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(Dashboard_back_Activity.this, Activity_Alergy.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_in_bottom);
                    }
                }, delay);
            }

            public void onDoubleClick() {
                super.onDoubleClick();
                handler.removeCallbacksAndMessages(null);

                Intent intent = new Intent(Dashboard_back_Activity.this, DashBoard_Activity.class);
                Dashboard_back_Activity.this.startActivity(intent);
                Dashboard_back_Activity.this.finish();
                overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
            }
        });

        // Same pattern for surgeries, opening Activity_Surgery.
        btn_surgeries.setOnTouchListener(new OnSwipeTouchListener(context) {
            public void onClick() {
                int delay = 400;
                super.onClick();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Dashboard_back_Activity.this, Activity_Surgery.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_in_bottom);
                    }
                }, delay);
            }

            public void onDoubleClick() {
                super.onDoubleClick();
                handler.removeCallbacksAndMessages(null);

                Intent intent = new Intent(Dashboard_back_Activity.this, DashBoard_Activity.class);
                Dashboard_back_Activity.this.startActivity(intent);
                Dashboard_back_Activity.this.finish();
                overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
            }
        });

        // Same pattern for immunizations, opening Activity_Immunization.
        btn_immunizations.setOnTouchListener(new OnSwipeTouchListener(context) {
            public void onClick() {
                int delay = 400;
                super.onClick();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(Dashboard_back_Activity.this, Activity_Immunization.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_in_bottom);
                    }
                }, delay);
            }

            public void onDoubleClick() {
                super.onDoubleClick();
                handler.removeCallbacksAndMessages(null);

                Intent intent = new Intent(Dashboard_back_Activity.this, DashBoard_Activity.class);
                Dashboard_back_Activity.this.startActivity(intent);
                Dashboard_back_Activity.this.finish();
                overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
            }
        });

        // Same pattern for emergency contacts, opening Activity_EmergencyContact.
        btn_emergency_codition.setOnTouchListener(new OnSwipeTouchListener(context) {
            public void onClick() {
                int delay = 400;
                super.onClick();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        Intent intent = new Intent(Dashboard_back_Activity.this, Activity_EmergencyContact.class);
                        startActivity(intent);
                        overridePendingTransition(R.anim.slide_in_top, R.anim.slide_in_bottom);
                    }
                }, delay);
            }

            public void onDoubleClick() {
                super.onDoubleClick();
                handler.removeCallbacksAndMessages(null);

                Intent intent = new Intent(Dashboard_back_Activity.this, DashBoard_Activity.class);
                Dashboard_back_Activity.this.startActivity(intent);
                Dashboard_back_Activity.this.finish();
                overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
            }
        });
        // Same pattern for medications, opening Activity_Medication.
        btn_madications.setOnTouchListener(new OnSwipeTouchListener(context) {
            public void onClick() {
                int delay = 400;
                super.onClick();
               handler.postDelayed(new Runnable() {
                   @Override
                   public void run() {

                       Intent intent = new Intent(Dashboard_back_Activity.this, Activity_Medication.class);
                       startActivity(intent);
                       overridePendingTransition(R.anim.slide_in_top, R.anim.slide_in_bottom);
                   }
               }, delay);
            }

            public void onDoubleClick() {
                super.onDoubleClick();
                handler.removeCallbacksAndMessages(null);

                Intent intent = new Intent(Dashboard_back_Activity.this, DashBoard_Activity.class);
                Dashboard_back_Activity.this.startActivity(intent);
                Dashboard_back_Activity.this.finish();
                overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
            }
        });
        // The layout overrides only onDoubleClick, so taps on the background queue no launch but a
        // double tap still switches screens.
        llmain.setOnTouchListener(new OnSwipeTouchListener(context) {

        public void onDoubleClick() {
            super.onDoubleClick();
            handler.removeCallbacksAndMessages(null);

            Intent intent = new Intent(Dashboard_back_Activity.this, DashBoard_Activity.class);
            Dashboard_back_Activity.this.startActivity(intent);
            Dashboard_back_Activity.this.finish();
            overridePendingTransition(R.anim.from_middle, R.anim.to_middle);
        }
    });

        // Opens settings and finishes this screen. The finish override clears any section launch
        // still queued from a tap just before.
        imgsetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(Dashboard_back_Activity.this,Activity_Setting.class);
                startActivity(intent);
                finish();
            }
        });
        // Opens at once through a plain click listener, with no 400 ms delay and no double-tap
        // switch, and this screen stays open underneath.
        btn_medical_condition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent =new Intent(Dashboard_back_Activity.this,Activity_MedicalCondition.class);
                startActivity(intent);
            }
        });

}}
