/*
 * Builds one ViewPager page per Your_Cards profile, showing a health-profile card that can be
 * flipped to reveal more. instantiateItem inflates the page, fills name, date of birth, blood,
 * weight, height, physician, condition and allergy text, and shows insurance images only when a
 * card has them. Double-taps on four layouts and a tap on the view-detail row all route to
 * flipViews. Each action button reports a fixed integer code plus the profile's userId through the
 * OnButtonClicked callback. The page view itself serves as the ViewPager key object, and
 * POSITION_NONE makes the pager rebuild pages after a data change.
 */
package com.meldatra.app.adapter;

import android.annotation.SuppressLint;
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

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.meldatra.app.R;
import com.meldatra.app.interfaces.OnButtonClicked;
import com.meldatra.app.model.Share_Cards;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.CircleTransform;
import com.meldatra.app.view.FlipViews;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class PersonViewPagerAdapter extends PagerAdapter {
    /**
     * Used both for inflating pages and for Picasso and GestureDetector setup inside
     * instantiateItem.
     */
    private Context context;
    /**
     * Backing list read by index in instantiateItem and by size in getCount; the adapter keeps the
     * caller's list reference, so callers should call notifyDataSetChanged after changing it.
     */
    private ArrayList<Your_Cards> profileList;
    /**
     * May be null; every button listener checks it before reporting a click, so a null callback
     * simply makes the buttons do nothing.
     */
    private OnButtonClicked onButtonClicked;
    private ArrayList<Share_Cards> share_CardsList;

    /**
     * Stores the list and callback without copying or validating them; a null list would fail
     * later in getCount.
     */
    public PersonViewPagerAdapter(Context context, ArrayList<Your_Cards> profileLists, OnButtonClicked onButtonClicked) {
        this.context = context;
        this.profileList = profileLists;
        this.onButtonClicked = onButtonClicked;
    }

    /**
     * Creates and attaches the page for one position; each page gets its own listeners that
     * capture that position's profile, so clicks report the right userId even after swiping.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Inflated with a null parent so nothing is attached yet; the view is added to the
        // container only at the end of this method.
        View contentView = LayoutInflater.from(context).inflate(R.layout.item_dashboard_profile, null);
        final ImageView imgProfile = contentView.findViewById(R.id.imgProfile);
        TextView txtName = contentView.findViewById(R.id.txtname);
        TextView txtDob = contentView.findViewById(R.id.txtDob);
        TextView txtBlood = contentView.findViewById(R.id.txtBlood);
        TextView txtWeight = contentView.findViewById(R.id.txtweight);
        TextView txtHeight = contentView.findViewById(R.id.txtHeight);
        TextView txtPhysician = contentView.findViewById(R.id.txtPhysician);
        TextView tvMedicalCondition = contentView.findViewById(R.id.tvMedicalCondition);
        TextView txtAllergy = contentView.findViewById(R.id.txtAllergy);
        final FlipViews flipViews = contentView.findViewById(R.id.llFlipView);
        final LinearLayout llProfile = contentView.findViewById(R.id.llProfile);
        final LinearLayout llProfileScroll = contentView.findViewById(R.id.llProfilescroll);
        final LinearLayout llOption = contentView.findViewById(R.id.llOption);
        final LinearLayout llMain = contentView.findViewById(R.id.llmain);
        LinearLayout llViewDetail = contentView.findViewById(R.id.llViewDetail);
        LinearLayout llInsurance = contentView.findViewById(R.id.ll_insurance);
        ImageView img_ins_back = contentView.findViewById(R.id.img_insBack);
        ImageView img_ins_front = contentView.findViewById(R.id.img_insFront);
        TextView btnBasicInformation = contentView.findViewById(R.id.btn_basicInformation);
        TextView btnMedicalCondition = contentView.findViewById(R.id.btn_medical_condition);
        TextView btnVisits = contentView.findViewById(R.id.btn_visits);
        TextView btnMedications = contentView.findViewById(R.id.btn_madications);
        TextView btnLabResult = contentView.findViewById(R.id.btn_lab_result);
        TextView btnAllergies = contentView.findViewById(R.id.btn_allergies);
        TextView btnSurgeries = contentView.findViewById(R.id.btn_surgeries);
        TextView btnImmunizations = contentView.findViewById(R.id.btn_immunizations);
        TextView btnEmergencyCondition = contentView.findViewById(R.id.btn_emergency_codition);
        TextView btnShare = contentView.findViewById(R.id.btnShare);
        TextView btnRemove = contentView.findViewById(R.id.btnRemove);
        TextView btnInsuranceCard = contentView.findViewById(R.id.btn_insurance_card);
        // Declared final because the anonymous click listeners below read its userId.
        final Your_Cards profile = profileList.get(position);
        // Remove is hidden only when is_type is 0 and there is no share_id; every other
        // combination leaves it visible.
        if (profile.is_type == 0 && profile.share_id == null) {
            btnRemove.setVisibility(View.GONE);
        }

        // Share is hidden for a card that carries a share_id but has share_to_other set to 0.
        if (profile.share_id != null && profile.share_to_other == 0) {
            btnShare.setVisibility(View.GONE);
        }
        // Falls back to the bundled user_male drawable when the image URL is null or empty; both
        // paths are cropped with CircleTransform.
        if (!TextUtils.isEmpty(profile.image))
            Picasso.with(context).load(profile.image).transform(new CircleTransform()).into(imgProfile);
        else
            Picasso.with(context).load(R.drawable.user_male).transform(new CircleTransform()).into(imgProfile);

        // With an empty or null lastName only firstName is shown, avoiding a trailing space.
        if (!TextUtils.isEmpty(profile.lastName))
            txtName.setText(profile.firstName.concat(" ").concat(profile.lastName));
        else
            txtName.setText(profile.firstName);

        // Reformats a yyyy-MM-dd value into "MMM dd,yyyy" form; if parsing fails the exception is
        // printed and txtDob keeps its layout default.
        if (!TextUtils.isEmpty(profile.dob)) {
            SimpleDateFormat currentDateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat newDateFormat = new SimpleDateFormat("MMM dd,yyyy");

            Date currentFormatedDate = null;
            try {
                currentFormatedDate = currentDateFormat.parse(profile.dob);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (currentFormatedDate != null) {
                txtDob.setText(newDateFormat.format(currentFormatedDate));
            }
        }
        txtBlood.setText(profile.blood);
        // Appends " LBS" unless the text already contains that uppercase unit, so "150" becomes
        // "150 LBS" while "150 LBS" is kept; the check is case-sensitive, and an empty weight
        // leaves the field untouched.
        if (!TextUtils.isEmpty(profile.weight))
            if (!profile.weight.contains("LBS"))
                txtWeight.setText(profile.weight.concat(" LBS"));
            else
                txtWeight.setText(profile.weight);
        txtHeight.setText(profile.height);
        // TextUtils.join iterates the collection, so physician, medicationConditions and allergies
        // must be non-null here.
        txtPhysician.setText(TextUtils.join(",", profile.physician));
        tvMedicalCondition.setText(TextUtils.join(",", profile.medicationConditions));
        txtAllergy.setText(TextUtils.join(",", profile.allergies));

/*Set Insurance Data*/

        if (profile.is_insurance_add == 1) {
            // The insurance row is shown only when the flag is 1, the insurance object exists, and
            // at least one of the two image URLs is non-empty; each image is then loaded only if
            // its own URL is set.
            if (profile.insurance != null) {
                if (TextUtils.isEmpty(profile.insurance.front_img) && TextUtils.isEmpty(profile.insurance.back_img)) {
                    llInsurance.setVisibility(View.GONE);
                } else {
                    llInsurance.setVisibility(View.VISIBLE);
                    if (!TextUtils.isEmpty(profile.insurance.front_img)) {
                        Picasso.with(context)
                                .load(profile.insurance.front_img)
                                .into(img_ins_front);
                    }
                    if (!TextUtils.isEmpty(profile.insurance.back_img)) {
                        Picasso.with(context)
                                .load(profile.insurance.back_img)
                                .into(img_ins_back);
                    }

                }

            } else {
                llInsurance.setVisibility(View.GONE);
            }
        } else {
            llInsurance.setVisibility(View.GONE);
        }

        // Setting this flag replaces the text view's other paint flags with fake bold.
        txtAllergy.setPaintFlags(Paint.FAKE_BOLD_TEXT_FLAG);
        // A single tap on the detail row flips the card immediately, unlike the double-tap layouts
        // below.
        llViewDetail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                flipViews(flipViews);
            }
        });
        // Each of these four layouts gets its own GestureDetector, and only a double tap flips the
        // card.
        llMain.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    flipViews(flipViews);
                    return true;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                // Returning true consumes every touch on this layout, so the detector sees the
                // full down/up sequence it needs to recognise a double tap.
                return true;
            }
        });
        llOption.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    flipViews(flipViews);
                    return true;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        llProfile.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    flipViews(flipViews);
                    return true;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        llProfileScroll.setOnTouchListener(new View.OnTouchListener() {
            private GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    flipViews(flipViews);
                    return true;
                }
            });

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                gestureDetector.onTouchEvent(event);
                return true;
            }
        });
        // Button codes sent to the callback: 1 basic information, 2 medications, 3 visits, 4 lab
        // results, 5 medical condition, 6 allergies, 7 surgeries, 8 immunizations, 9 emergency, 10
        // share, 15 remove, 13 insurance card; the receiver must use these same numbers.
        btnBasicInformation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null)
                    onButtonClicked.onButtonClicked(1, String.valueOf(profile.userId));
            }
        });
        btnMedications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null)
                    onButtonClicked.onButtonClicked(2, String.valueOf(profile.userId));
            }
        });
        btnVisits.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null)
                    onButtonClicked.onButtonClicked(3, String.valueOf(profile.userId));
            }
        });
        btnLabResult.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null)
                    onButtonClicked.onButtonClicked(4, String.valueOf(profile.userId));
            }
        });
        btnMedicalCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null)
                    onButtonClicked.onButtonClicked(5, String.valueOf(profile.userId));
            }
        });
        btnAllergies.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null)
                    onButtonClicked.onButtonClicked(6, String.valueOf(profile.userId));
            }
        });
        btnSurgeries.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null)
                    onButtonClicked.onButtonClicked(7, String.valueOf(profile.userId));
            }
        });
        btnImmunizations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null)
                    onButtonClicked.onButtonClicked(8, String.valueOf(profile.userId));
            }
        });
        btnEmergencyCondition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null)
                    onButtonClicked.onButtonClicked(9, String.valueOf(profile.userId));
            }
        });
        btnShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null)
                    onButtonClicked.onButtonClicked(10, String.valueOf(profile.userId));
            }
        });
        btnRemove.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onButtonClicked != null)
                    onButtonClicked.onButtonClicked(15, String.valueOf(profile.userId));
            }
        });
        btnInsuranceCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onButtonClicked != null)
                    onButtonClicked.onButtonClicked(13, String.valueOf(profile.userId));
            }
        });


        // The pager requires the page to be attached to the container here, and the same view is
        // returned as the key object that isViewFromObject compares.
        container.addView(contentView);
        return contentView;
    }

    /**
     * One page per profile; an empty list yields no pages.
     */
    @Override
    public int getCount() {
        return profileList.size();
    }

    /**
     * Identity comparison works because instantiateItem returns the page view itself as its key.
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
        return view == o;
    }

    /**
     * Sets a flip duration of 1000 and enables flipping before each flip, so the flip runs even if
     * flipping was disabled elsewhere.
     */
    private void flipViews(FlipViews flipViews) {
        flipViews.setFlipDuration(1000);
        flipViews.setFlipEnabled(true);
        flipViews.flipTheView();
    }

    /**
     * Detaches the page view the pager passes back, which is the object instantiateItem returned.
     */
    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((FlipViews) object);
    }

    /**
     * Reporting POSITION_NONE for every page makes ViewPager destroy and re-create all pages on
     * notifyDataSetChanged, so edited profile data is redrawn rather than left stale.
     */
    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }
}
