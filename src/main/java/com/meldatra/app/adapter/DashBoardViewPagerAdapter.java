/*
 * Builds one swipeable page per GetProfile for a ViewPager, showing a person's health details on
 * one face of a FlipViews card and a set of option buttons on the other. instantiateItem inflates
 * the page, fills the text fields, restores the face stored in the profile's isShowProfile flag
 * and wires up the listeners. Option button clicks go to the OnButtonClicked callback as a numeric
 * code plus the profile's userId. Double taps or the view-detail link flip the card and write the
 * new face back into the model, so a page that is rebuilt later opens on the same side. The
 * context must be a DashboardActivity, because its session manager is read while binding.
 */
package com.meldatra.app.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.meldatra.app.DashboardActivity;
import com.meldatra.app.R;
import com.meldatra.app.interfaces.OnButtonClicked;
import com.meldatra.app.model.GetProfile;
import com.meldatra.app.utils.CircleTransform;
import com.meldatra.app.view.FlipViews;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * Holds the caller's profile list by reference, so changes to it are shown after
 * notifyDataSetChanged; getItemPosition makes every page rebuild from it.
 */
public class DashBoardViewPagerAdapter extends PagerAdapter {

    private Context context;
    private ArrayList<GetProfile> profileList;
    /**
     * May be null: each button handler checks it before calling, and clicks are then ignored.
     */
    private OnButtonClicked onButtonClicked;

    public DashBoardViewPagerAdapter(Context context, ArrayList<GetProfile> profileList, OnButtonClicked onButtonClicked) {
        this.context = context;
        this.profileList = profileList;
        this.onButtonClicked = onButtonClicked;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated without a parent and attached by hand at the end of the method, as ViewPager
        // expects from instantiateItem.
        View layout = LayoutInflater.from(context).inflate(R.layout.item_dashboard_profile, null);


        final ImageView imgProfile = layout.findViewById(R.id.imgProfile);
        final TextView txtName = layout.findViewById(R.id.txtname);
        final TextView txtDob = layout.findViewById(R.id.txtDob);
        final TextView txtBlood = layout.findViewById(R.id.txtBlood);
        final TextView txtWeight = layout.findViewById(R.id.txtweight);
        final TextView txtHeight = layout.findViewById(R.id.txtHeight);
        final TextView txtPhysician = layout.findViewById(R.id.txtPhysician);
        final TextView txtMedicalCondition = layout.findViewById(R.id.tvMedicalCondition);
        final TextView txtAllergy = layout.findViewById(R.id.txtAllergy);
        final FlipViews llFlipView = layout.findViewById(R.id.llFlipView);
        final LinearLayout llProfile = layout.findViewById(R.id.llProfile);
        final LinearLayout llOption = layout.findViewById(R.id.llOption);
        final LinearLayout llMain = layout.findViewById(R.id.llmain);
        final LinearLayout llViewDetail = layout.findViewById(R.id.llViewDetail);
        final TextView btnBasicInformation = layout.findViewById(R.id.btn_basicInformation);
        final TextView btnMedicalCondition = layout.findViewById(R.id.btn_medical_condition);
        final TextView btnVisits = layout.findViewById(R.id.btn_visits);
        final TextView btnMedications = layout.findViewById(R.id.btn_madications);
        final TextView btnLabResult = layout.findViewById(R.id.btn_lab_result);
        final TextView btnAllergies = layout.findViewById(R.id.btn_allergies);
        final TextView btnSurgeries = layout.findViewById(R.id.btn_surgeries);
        final TextView btnImmunizations = layout.findViewById(R.id.btn_immunizations);
        final TextView btnEmergencyCondition = layout.findViewById(R.id.btn_emergency_codition);
        final TextView btnShare = layout.findViewById(R.id.btnShare);

        final GetProfile profile = profileList.get(position);

        // Compares the logged-in user's id with the profile owner's id. On the user's own profile
        // the push setting is copied into the session and the last button reads share; on anyone
        // else's profile it reads remove. isPush must hold an integer string: 1 turns
        // notifications on, any other number turns them off, and non-numeric text throws
        // NumberFormatException.
        if (((DashboardActivity) context).mSessionManager.getUserId().equals(profile.userId)) {
            ((DashboardActivity) context).mSessionManager.enableNotification(Integer.parseInt(profile.isPush) == 1);
            btnShare.setText(context.getString(R.string.share));
        } else {
            btnShare.setText(context.getString(R.string.remove));
        }

        // Without an image URL the layout's default image stays.
        if (!TextUtils.isEmpty(profile.image))
            Picasso.with(context).load(profile.image).transform(new CircleTransform()).into(imgProfile);
        // Both name parts must be non-null; they are joined with a single space.
        txtName.setText(profile.firstName.concat(" ").concat(profile.lastName));
        // The stored date is parsed as year-month-day and shown as abbreviated month, two-digit
        // day, a comma and the year, in the default locale. A value that does not parse leaves the
        // field blank instead of failing the page.
        if (!TextUtils.isEmpty(profile.dob)) {
            DateFormat input = new SimpleDateFormat("yyyy-MM-dd");
            DateFormat output = new SimpleDateFormat("MMM dd,yyyy");
            Date date = null;
            try {
                date = input.parse(profile.dob);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                txtDob.setText(output.format(date));
            }
        }

        txtBlood.setText(profile.blood);
        // Adds the unit only when it is missing, so 150 is shown as 150 LBS, and a value that
        // already contains LBS is shown unchanged.
        if (!TextUtils.isEmpty(profile.weight)) {
            if (!profile.weight.contains("LBS")) {
                txtWeight.setText(profile.weight.concat(" LBS"));
            } else txtWeight.setText(profile.weight);
        }
        txtHeight.setText(profile.height);
        // Lists are joined with a bare comma, so entries A and B show as A,B; each list must be
        // non-null.
        txtPhysician.setText(TextUtils.join(",", profile.physician));
        txtMedicalCondition.setText(TextUtils.join(",", profile.medicationConditions));
        txtAllergy.setText(TextUtils.join(",", profile.allergies));
        txtAllergy.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // When the model says the profile face is hidden, the card is turned to its other face at
        // once, without animation, and the matching panel visibility follows.
        if (!profile.isShowProfile) {
            llFlipView.flipTheViewWithoutAnimation();
        }
        llOption.setVisibility(profile.isShowProfile ? View.GONE : View.VISIBLE);
        llProfile.setVisibility(profile.isShowProfile ? View.VISIBLE : View.GONE);

        // The view-detail link always moves to the profile face. The flag is written first, so a
        // later rebuild of this page keeps that face.
        llViewDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                profile.isShowProfile = true;
                flipViews(llFlipView);
            }
        });

        // Each touch listener feeds events to its own GestureDetector. It returns true even for
        // the first down event, which keeps the rest of the gesture coming to this view so a
        // second tap can be seen as a double tap.
        llMain.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    profile.isShowProfile = true;
                    flipViews(llFlipView);
                    return true;
                }

            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // A double tap on the option panel flips to the profile face, the same as the main area.
        llOption.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    profile.isShowProfile = true;
                    flipViews(llFlipView);
                    return true;
                }

            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });

        // A double tap on the profile panel is the only path back to the options face, and it
        // clears the flag.
        llProfile.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    profile.isShowProfile = false;
                    flipViews(llFlipView);
                    return true;
                }

            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });


        // Option buttons send fixed codes to the callback: 1 basic information, 2 medications, 3
        // visits, 4 lab results, 5 medical condition, 6 allergies, 7 surgeries, 8 immunizations, 9
        // emergency, 10 share or remove. The receiver decides what each code does.
        btnBasicInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null) {
                    onButtonClicked.onButtonClicked(1, profile.userId);
                }
            }
        });

        btnMedications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null) {
                    onButtonClicked.onButtonClicked(2, profile.userId);
                }
            }
        });
        btnVisits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null) {
                    onButtonClicked.onButtonClicked(3, profile.userId);
                }
            }
        });

        btnLabResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null) {
                    onButtonClicked.onButtonClicked(4, profile.userId);
                }
            }
        });

        btnMedicalCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null) {
                    onButtonClicked.onButtonClicked(5, profile.userId);
                }
            }
        });

        btnAllergies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null) {
                    onButtonClicked.onButtonClicked(6, profile.userId);
                }
            }
        });

        btnSurgeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null) {
                    onButtonClicked.onButtonClicked(7, profile.userId);
                }
            }
        });

        btnImmunizations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null) {
                    onButtonClicked.onButtonClicked(8, profile.userId);
                }
            }
        });

        btnEmergencyCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null) {
                    onButtonClicked.onButtonClicked(9, profile.userId);
                }
            }
        });

        // Code 10 is sent whether the label reads share or remove, so the receiver has only the
        // userId to tell the two cases apart.
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null) {
                    onButtonClicked.onButtonClicked(10, profile.userId);
                }
            }
        });

        // The inflated view itself is returned as the page key, which isViewFromObject relies on.
        container.addView(layout);
        return layout;
    }

    /**
     * Enables flipping, then animates the flip over 1000 ms.
     */
    private void flipViews(FlipViews llFlipView) {
        llFlipView.setFlipDuration(1000);
        llFlipView.setFlipEnabled(true);
        llFlipView.flipTheView();
    }

    @Override
    public int getCount() {
        return profileList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page key and the page view are the same object, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((FlipViews) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // Returning POSITION_NONE makes ViewPager destroy and recreate every page on
        // notifyDataSetChanged, so edited profiles and list changes are redrawn from the model.
        return POSITION_NONE;
    }
}
