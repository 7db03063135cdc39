/*
 * Builds one ViewPager page per Your_Cards profile: each page is inflated fresh, filled from the
 * profile at its position, and wired so that a double tap on the main, option or profile area, or
 * a tap on the view-detail area, flips the card through flipViews. Each option button reports a
 * fixed action code plus the profile's userId to the OnButtonClicked callback. The list is held by
 * reference, so getCount and the pages follow whatever it holds when the pager asks. Because
 * getItemPosition always returns POSITION_NONE, every notifyDataSetChanged rebuilds all pages
 * instead of keeping existing ones.
 */
package com.meldatra.app.adapter;

import android.content.Context;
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

import com.meldatra.app.R;
import com.meldatra.app.interfaces.OnButtonClicked;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.CircleTransform;
import com.meldatra.app.view.FlipViews;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PetDashBoardViewPagerAdapter extends PagerAdapter {

    private Context context;
    /**
     * Kept by reference from the constructor; getCount reads its size on each call, so edits to
     * this list show up once the pager is told the data changed.
     */
    private ArrayList<Your_Cards> profileList;
    /**
     * May be null; every button handler checks it before calling, so a null callback turns the
     * buttons into no-ops.
     */
    private OnButtonClicked onButtonClicked;


    public PetDashBoardViewPagerAdapter(Context context, ArrayList<Your_Cards> profileList, OnButtonClicked onButtonClicked) {
        this.context = context;
        this.profileList = profileList;
        this.onButtonClicked = onButtonClicked;
    }

    /**
     * Inflates a new page on every call, with no view reuse, then attaches it to the container and
     * returns that same view as the page key matched by isViewFromObject.
     */
    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_pet_dashboard_profile, null);

        final ImageView imgProfile = view.findViewById(R.id.imgProfile);
        final TextView txtName = view.findViewById(R.id.txtname);
        final TextView txtDob = view.findViewById(R.id.txtDob);
        final TextView txtBreed = view.findViewById(R.id.txtBreed);
        final TextView txtWeight = view.findViewById(R.id.txtweight);
        final TextView txtMarkings = view.findViewById(R.id.txtMarkings);
        final TextView txtPhysician = view.findViewById(R.id.txtPhysician);
        final TextView tvMedicalCondition = view.findViewById(R.id.tvMedicalCondition);
        final TextView txtAllergy = view.findViewById(R.id.txtAllergy);
        final FlipViews llFlipView = view.findViewById(R.id.llFlipView);
        final LinearLayout llProfile = view.findViewById(R.id.llProfile);
        final LinearLayout llOption = view.findViewById(R.id.llOption);
        final LinearLayout llMain = view.findViewById(R.id.llmain);
        final LinearLayout llViewDetail = view.findViewById(R.id.llViewDetail);
        final TextView btnRemove = view.findViewById(R.id.btnRemove);
        final TextView btnBasicInformation = view.findViewById(R.id.btn_basicInformation);
        final TextView btnMedicalCondition = view.findViewById(R.id.btn_medical_condition);
        final TextView btnMedications = view.findViewById(R.id.btn_madications);
        final TextView btnLabsRadiology = view.findViewById(R.id.btn_labsRadiology);
        final TextView btnAllergies = view.findViewById(R.id.btn_allergies);
        final TextView btnSurgeries = view.findViewById(R.id.btn_surgeries);
        final TextView btnSpecialDiet = view.findViewById(R.id.btn_special_diet);
        final TextView btnVaccinations = view.findViewById(R.id.btn_vaccinations);
        final TextView btnShare = view.findViewById(R.id.btnShare);
        final TextView btnInsuranceCard = view.findViewById(R.id.btn_insurance_card);
        final TextView btnVetVisits = view.findViewById(R.id.btn_vetvits);

        // position must be within 0..getCount()-1, or get throws IndexOutOfBoundsException; the
        // pager only asks for positions below getCount.
        final Your_Cards profile = profileList.get(position);

        {
            // Remove is hidden only when is_type is 0 and share_id is set; every other combination
            // leaves it as inflated.
            if (profile.is_type == 0) {
                if (profile.share_id != null) {
                    btnRemove.setVisibility(View.GONE);
                }
            }

            // Share is hidden only for a card with a share_id whose share_to_other is 0;
            // share_to_other 1 with a share_id, or no share_id at all, leaves it as inflated.
            if (profile.share_id != null) {
                if (profile.share_to_other == 0) {
                    btnShare.setVisibility(View.GONE);
                }
            }

            // A null or empty image falls back to the user_male drawable; both branches pass
            // through CircleTransform before loading into imgProfile.
            if (!TextUtils.isEmpty(profile.image)) {
                Picasso.with(context).load(profile.image).transform(new CircleTransform()).into(imgProfile);
            } else {
                Picasso.with(context).load(R.drawable.user_male).transform(new CircleTransform()).into(imgProfile);
            }

            txtName.setText(profile.firstName);

            // Example: dob "2019-03-07" parses and, in an English locale, shows as "Mar 07,2019";
            // text that does not fit yyyy-MM-dd is logged and shown unchanged, and an empty dob
            // leaves txtDob as inflated.
            if (!TextUtils.isEmpty(profile.dob)) {
                Date date = null;
                DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                DateFormat date_format = new SimpleDateFormat("MMM dd,yyyy");
                try {
                    date = dateFormat.parse(profile.dob);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                txtDob.setText(date != null ? date_format.format(date) : profile.dob);
            }

            txtBreed.setText(profile.breed);

            // Appends " LBS" unless the text already contains "LBS": "12" shows "12 LBS" and "12
            // LBS" shows as is; the check is case-sensitive.
            if (!TextUtils.isEmpty(profile.weight)) {
                if (!profile.weight.contains("LBS")) {
                    txtWeight.setText(profile.weight.concat(" LBS"));
                } else {
                    txtWeight.setText(profile.weight);
                }
            }

            txtMarkings.setText(profile.markings);
            // Each list is joined with a bare comma, so ["A", "B"] shows "A,B"; join iterates the
            // list, so physician, medicationConditions and allergies must be non-null.
            txtPhysician.setText(TextUtils.join(",", profile.physician));
            tvMedicalCondition.setText(TextUtils.join(",", profile.medicationConditions));
            txtAllergy.setText(TextUtils.join(",", profile.allergies));

            // Tapping the detail area flips the card the same way a double tap does.
            llViewDetail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    flipViews(llFlipView);
                }
            });

            // Each touch area owns its own GestureDetector, created once per listener, which turns
            // a double tap into a flip; onTouch returns true for every event, so the area's own
            // onTouchEvent and click handling never run.
            llMain.setOnTouchListener(new View.OnTouchListener() {
                private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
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

            // Same double-tap flip for the options area.
            llOption.setOnTouchListener(new View.OnTouchListener() {
                private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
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

            // Same double-tap flip for the profile area.
            llProfile.setOnTouchListener(new View.OnTouchListener() {
                private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {

                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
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

            // Each button sends one fixed code with the userId: 1 basic information, 2
            // medications, 15 remove, 11 special diet, 14 vet visits, 5 medical condition, 6
            // allergies, 7 surgeries, 12 vaccinations, 13 insurance card, 4 labs and radiology, 10
            // share; the receiver must use the same numbers.
            btnBasicInformation.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onButtonClicked != null) {
                        // profile is captured when the page is built, so a click reports that
                        // profile's userId as text, e.g. userId 42 sends "42".
                        onButtonClicked.onButtonClicked(1, String.valueOf(profile.userId));
                    }
                }
            });

            btnMedications.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onButtonClicked != null) {
                        onButtonClicked.onButtonClicked(2, String.valueOf(profile.userId));
                    }
                }
            });

            btnRemove.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onButtonClicked != null) {
                        onButtonClicked.onButtonClicked(15, String.valueOf(profile.userId));
                    }
                }
            });

            btnSpecialDiet.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onButtonClicked != null) {
                        onButtonClicked.onButtonClicked(11, String.valueOf(profile.userId));
                    }
                }
            });

            btnVetVisits.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onButtonClicked != null) {
                        onButtonClicked.onButtonClicked(14, String.valueOf(profile.userId));
                    }
                }
            });

            btnMedicalCondition.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onButtonClicked != null) {
                        onButtonClicked.onButtonClicked(5, String.valueOf(profile.userId));
                    }
                }
            });

            btnAllergies.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onButtonClicked != null) {
                        onButtonClicked.onButtonClicked(6, String.valueOf(profile.userId));
                    }
                }
            });

            btnSurgeries.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onButtonClicked != null) {
                        onButtonClicked.onButtonClicked(7, String.valueOf(profile.userId));
                    }
                }
            });

            btnVaccinations.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onButtonClicked != null) {
                        onButtonClicked.onButtonClicked(12, String.valueOf(profile.userId));
                    }
                }
            });

            btnInsuranceCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onButtonClicked != null) {
                        onButtonClicked.onButtonClicked(13, String.valueOf(profile.userId));
                    }
                }
            });

            btnLabsRadiology.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onButtonClicked != null) {
                        onButtonClicked.onButtonClicked(4, String.valueOf(profile.userId));
                    }
                }
            });

            btnShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onButtonClicked != null) {
                        onButtonClicked.onButtonClicked(10, String.valueOf(profile.userId));
                    }
                }
            });

        }

        // PagerAdapter expects instantiateItem to attach the page itself; destroyItem removes it
        // again when the page leaves the pager's window.
        container.addView(view);
        return view;
    }

    /**
     * Re-applies the duration of 1000 and the enabled state on every call before flipping, so both
     * are set no matter which trigger fires first.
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
    public boolean isViewFromObject(View view, Object o) {
        return view == o;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((FlipViews) object);
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

}
