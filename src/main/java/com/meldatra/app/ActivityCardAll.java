/*
 * Shows the user's own cards and the cards shared with them as two swipeable card stacks. Each
 * stack has its own layout manager and adapter, but both share one swipe listener. Every resume
 * runs GetCardsApi on the serial executor. Its background step fetches the dashboard cards, and
 * its UI-thread step refills the your_cards and share_cards lists, adjusts the stack margins and
 * refreshes both adapters. Tapping a card stores it in the session and opens the person or pet
 * dashboard according to its is_type. A 403 token error clears the session and restarts at the
 * home screen.
 */
package com.meldatra.app;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.DiffUtil;

import com.meldatra.app.adapter.CardStackRecycleAdapter;
import com.meldatra.app.adapter.SharedCardStackRecycleAdapter;
import com.meldatra.app.interfaces.OnButtonClicked;
import com.meldatra.app.model.AllCard;
import com.meldatra.app.model.GetProfile;
import com.meldatra.app.model.Share_Cards;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.ShareCardSpotDiffCallback;
import com.meldatra.app.utils.Soap;
import com.meldatra.app.utils.SpotDiffCallback;
import com.yuyakaido.android.cardstackview.CardStackLayoutManager;
import com.yuyakaido.android.cardstackview.CardStackListener;
import com.yuyakaido.android.cardstackview.CardStackView;
import com.yuyakaido.android.cardstackview.Direction;
import com.yuyakaido.android.cardstackview.StackFrom;
import com.yuyakaido.android.cardstackview.SwipeAnimationSetting;
import com.yuyakaido.android.cardstackview.SwipeableMethod;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

public class ActivityCardAll extends BaseActivity implements CardStackListener
        , OnButtonClicked, View.OnClickListener {
    ImageView imgAddCard;
    private CardStackLayoutManager manager;
    private CardStackLayoutManager manager2;
    private CardStackRecycleAdapter adapter;
    private SharedCardStackRecycleAdapter adapter_shareCard;
    private CardStackView cardStackView, cardStackView2;
    private ArrayList<Your_Cards> your_cards = new ArrayList<>();
    private ArrayList<Share_Cards> share_cards = new ArrayList<>();
    /**
     * Reused for every shared-card tap: its fields are overwritten from the tapped Share_Cards
     * entry, so each tap replaces whatever an earlier tap stored here.
     */
    private Your_Cards your_cardsSingle = new Your_Cards();
    private RelativeLayout rl_shareCard;
    private TextView txtSharedcard;
    /**
     * Replaced by the parsed response in GetCardsApi's background step and read on the UI thread
     * in onPostExecute. It starts as an empty object, so it is never null before the first load.
     */
    private AllCard allCards = new AllCard();

    /**
     * Starts this screen as the root of a new task, clearing everything beneath it, then
     * suppresses the transition animation and finishes the caller. The context must be an
     * AppCompatActivity, or the casts throw ClassCastException.
     */
    public static void startActivity(final Context context) {
        Intent intent = new Intent(context, ActivityCardAll.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        ((AppCompatActivity) context).overridePendingTransition(0, 0);
        ((AppCompatActivity) context).finish();
    }

    SwipeAnimationSetting swipeAnimationSetting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashbord_all_card);
        cardStackView = findViewById(R.id.card_stack_view);
        cardStackView2 = findViewById(R.id.card_stack_view2);
        txtSharedcard = findViewById(R.id.txtSharedCard);
        rl_shareCard = findViewById(R.id.rl_sharedcard);
        imgAddCard = findViewById(R.id.imgAddCard);

        findViewById(R.id.ivRightMenu).setOnClickListener(this);
        findViewById(R.id.txt_setting).setOnClickListener(this);

        // Both managers pass this activity as the CardStackListener, so swipes on either stack
        // reach the same onCardSwiped. Settings: up to 4 cards visible, a swipe threshold ratio of
        // 0.3, rotation up to 120 degrees, left and right swipes only, both by finger and by code.
        // The StackFrom.Top set last replaces the earlier None.
        manager = new CardStackLayoutManager(this, this);
        manager.setStackFrom(StackFrom.None);
        manager.setVisibleCount(4);
        manager.setTranslationInterval(33.0f);
        manager.setScaleInterval(1.0f);
        manager.setSwipeThreshold(0.3f);
        manager.setMaxDegree(120.0f);
        manager.setDirections(Direction.HORIZONTAL);
        manager.setCanScrollHorizontal(true);
        manager.setCanScrollVertical(true);
        manager.setSwipeableMethod(SwipeableMethod.AutomaticAndManual);
        manager.setOverlayInterpolator(new LinearInterpolator());
        manager.setStackFrom(StackFrom.Top);

        // Configured exactly like manager, so both stacks look and swipe the same way.
        manager2 = new CardStackLayoutManager(this, this);
        manager2.setStackFrom(StackFrom.None);
        manager2.setVisibleCount(4);
        manager2.setTranslationInterval(33.0f);
        manager2.setScaleInterval(1.0f);
        manager2.setSwipeThreshold(0.3f);
        manager2.setMaxDegree(120.0f);
        manager2.setDirections(Direction.HORIZONTAL);
        manager2.setCanScrollHorizontal(true);
        manager2.setCanScrollVertical(true);
        manager2.setSwipeableMethod(SwipeableMethod.AutomaticAndManual);
        manager2.setOverlayInterpolator(new LinearInterpolator());
        manager2.setStackFrom(StackFrom.Top);

        // The adapters start on the same list objects that GetCardsApi later clears and refills in
        // place.
        adapter = new CardStackRecycleAdapter(your_cards, ActivityCardAll.this, this);
        adapter_shareCard = new SharedCardStackRecycleAdapter(share_cards, ActivityCardAll.this, this);

        cardStackView.setLayoutManager(manager);
        cardStackView2.setLayoutManager(manager2);

        cardStackView2.setAdapter(adapter_shareCard);
        cardStackView.setAdapter(adapter);
        cardStackView.setItemAnimator(new DefaultItemAnimator());
        cardStackView2.setItemAnimator(new DefaultItemAnimator());

        imgAddCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ActivityCardAll.this, Activity_Choose_profile_card.class);
                startActivity(intent);
            }
        });
    }

    private ArrayList<String> createSpot() {

        ArrayList<String> spots = new ArrayList<>();
        spots.add("https://homepages.cae.wisc.edu/~ece533/images/boat.png");
        spots.add("https://source.unsplash.com/NYyCqdBOKwc/600x800");
        spots.add("https://homepages.cae.wisc.edu/~ece533/images/tulips.png");
        spots.add("https://homepages.cae.wisc.edu/~ece533/images/tulips.png");
        spots.add("https://homepages.cae.wisc.edu/~ece533/images/tulips.png");
        spots.add("https://homepages.cae.wisc.edu/~ece533/images/baboon.png");


        return spots;
    }


    /**
     * Copies the adapter's current list, diffs the old list against the copy with
     * SpotDiffCallback, installs the copy and dispatches the diff. The copy holds the same
     * elements as old, so the updates dispatched depend only on how SpotDiffCallback compares
     * them.
     */
    public void paginate() {
        ArrayList<Your_Cards> old = adapter.getSpot();
        ArrayList<Your_Cards> newlist = new ArrayList<>();
        newlist.addAll(old);
        SpotDiffCallback callback = new SpotDiffCallback(old, newlist);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
        adapter.setSpot(newlist);
        result.dispatchUpdatesTo(adapter);
    }

    /**
     * Same steps as paginate, applied to the shared-card stack with ShareCardSpotDiffCallback.
     */
    public void paginateShareCard() {
        ArrayList<Share_Cards> old = adapter_shareCard.getSpot();
        ArrayList<Share_Cards> newlist = new ArrayList<>();
        newlist.addAll(old);
        ShareCardSpotDiffCallback callback = new ShareCardSpotDiffCallback(old, newlist);
        DiffUtil.DiffResult result = DiffUtil.calculateDiff(callback);
        adapter_shareCard.setSpot(newlist);
        result.dispatchUpdatesTo(adapter_shareCard);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.txt_setting) {
            startActivity(new Intent(ActivityCardAll.this, Activity_Setting.class));
        }
    }

    @Override
    public void onCardAppeared(View view, int position) {
    }

    @Override
    public void onCardDisappeared(View view, int position) {
    }

    @Override
    public void onCardCanceled() {
    }


    /**
     * Runs for swipes on either stack, so each call checks both managers. Example with 5 cards:
     * top position 3 (count minus 2) triggers paginate. Top position 5 means every card has been
     * swiped, so the adapter is given your_cards again and fully refreshed.
     */
    @Override
    public void onCardSwiped(Direction direction) {
        if (manager.getTopPosition() == adapter.getItemCount() - 2) {
            paginate();
        }
        if (manager.getTopPosition() == adapter.getItemCount()) {
            adapter.setSpot(your_cards);
            adapter.notifyDataSetChanged();
        }

        if (manager2.getTopPosition() == adapter_shareCard.getItemCount() - 2) {
            paginateShareCard();
        }
        if (manager2.getTopPosition() == adapter_shareCard.getItemCount()) {
            adapter_shareCard.setSpot(share_cards);
            adapter_shareCard.notifyDataSetChanged();
        }
    }

    @Override
    public void onCardRewound() {
    }

    @Override
    public void onCardDragging(Direction direction, float ratio) {
    }

    /**
     * pos must be a valid index into share_cards when type is "sharecard", and into your_cards
     * otherwise; it is read without a bounds check.
     */
    @Override
    public void onButtonClicked(int pos, String type) {
        // A shared card is copied field by field into the reused Your_Cards object, which is then
        // saved to the session and passed to the dashboard in the Bundle.
        if ("sharecard".equals(type)) {
            mSessionManager.setSharedCard(true);
            your_cardsSingle.cardid = share_cards.get(pos).cardid;
            your_cardsSingle.share_id = share_cards.get(pos).share_id;
            your_cardsSingle.personId = share_cards.get(pos).personId;
            your_cardsSingle.userId = share_cards.get(pos).userId;
            your_cardsSingle.petId = share_cards.get(pos).petId;
            your_cardsSingle.isPush = share_cards.get(pos).isPush;
            your_cardsSingle.email = share_cards.get(pos).email;

            your_cardsSingle.firstName = share_cards.get(pos).firstName;
            your_cardsSingle.lastName = share_cards.get(pos).lastName;
            your_cardsSingle.image = share_cards.get(pos).image;
            your_cardsSingle.dob = share_cards.get(pos).dob;
            your_cardsSingle.gender = share_cards.get(pos).gender;
            your_cardsSingle.blood = share_cards.get(pos).blood;
            your_cardsSingle.marital = share_cards.get(pos).marital;
            your_cardsSingle.ethnicity = share_cards.get(pos).ethnicity;

            your_cardsSingle.weight = share_cards.get(pos).weight;
            your_cardsSingle.height = share_cards.get(pos).height;
            your_cardsSingle.breed = share_cards.get(pos).breed;
            your_cardsSingle.tag_or_chip = share_cards.get(pos).tag_or_chip;
            your_cardsSingle.behavior = share_cards.get(pos).behavior;
            your_cardsSingle.spray_or_neuter = share_cards.get(pos).spray_or_neuter;
            your_cardsSingle.markings = share_cards.get(pos).markings;
            your_cardsSingle.age = share_cards.get(pos).age;


            your_cardsSingle.is_type = share_cards.get(pos).is_type;
            your_cardsSingle.proof_image = share_cards.get(pos).proof_image;
            your_cardsSingle.is_insurance_add = share_cards.get(pos).is_insurance_add;
            your_cardsSingle.insurance = share_cards.get(pos).insurance;
            your_cardsSingle.physician = share_cards.get(pos).physician;
            your_cardsSingle.medicationConditions = share_cards.get(pos).medicationConditions;
            your_cardsSingle.allergies = share_cards.get(pos).allergies;
            your_cardsSingle.read_only = share_cards.get(pos).read_only;
            your_cardsSingle.read_and_write = share_cards.get(pos).read_and_write;
            your_cardsSingle.share_to_other = share_cards.get(pos).share_to_other;
            mSessionManager.saveCardData(your_cardsSingle);
            // is_type 0 or 1 opens the person dashboard and 2 opens the pet dashboard. Any other
            // value saves the card but opens nothing.
            if (share_cards.get(pos).is_type == 0 || share_cards.get(pos).is_type == 1) {
                Intent intent = new Intent(ActivityCardAll.this, PersonDashboardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Your_Cards", your_cardsSingle);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (share_cards.get(pos).is_type == 2) {
                Intent intent = new Intent(ActivityCardAll.this, PetDashboardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Your_Cards", your_cardsSingle);
                intent.putExtras(bundle);
                startActivity(intent);
            }

        } else {
            // Own cards are saved and passed as they are, with the shared-card flag cleared.
            mSessionManager.setSharedCard(false);
            mSessionManager.saveCardData(your_cards.get(pos));
            if (your_cards.get(pos).is_type == 0 || your_cards.get(pos).is_type == 1) {
                Intent intent = new Intent(ActivityCardAll.this, PersonDashboardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Your_Cards", your_cards.get(pos));
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (your_cards.get(pos).is_type == 2) {
                Intent intent = new Intent(ActivityCardAll.this, PetDashboardActivity.class);
                Bundle bundle = new Bundle();
                bundle.putSerializable("Your_Cards", your_cards.get(pos));
                intent.putExtras(bundle);
                startActivity(intent);
            }
        }
    }

    /**
     * Reloading on every resume keeps both stacks current after returning from a dashboard,
     * settings or the add-card screen.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadCards();
    }

    public void loadCards() {
        // SERIAL_EXECUTOR runs these tasks one at a time in submission order, so two loads never
        // fetch at the same time.
        new GetCardsApi().executeOnExecutor(AsyncTask.SERIAL_EXECUTOR);
    }

    private class GetCardsApi extends AsyncTask<Void, Void, Void> {
        /**
         * Built while the task is constructed on the UI thread in loadCards, so the dialog exists
         * before the constructor shows it.
         */
        private Dialog mProgressDialog = showDialog(ActivityCardAll.this);
        String deviceType, uniqueId, email;
        private boolean error;
        private GetProfile getProfile;
        private String msg;
        private int tokenerror;

        /**
         * Shows the progress dialog at once unless the activity is already finishing.
         */
        public GetCardsApi() {
            if (!ActivityCardAll.this.isFinishing())
                mProgressDialog.show();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                ParsedResponse parsedResponse = Soap.apiGetDashBoardCard(ActivityCardAll.this, mSessionManager.getUserId());
                error = parsedResponse.error;
                if (!error) {
                    allCards = (AllCard) parsedResponse.o;
                } else {
                    tokenerror = parsedResponse.errortoken;
                    msg = (String) parsedResponse.o;
                }

            } catch (IOException | JSONException e) {
                error = true;
                msg = e.getMessage();
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            mProgressDialog.dismiss();
            if (!error) {

                your_cards.clear();
                your_cards.addAll(allCards.your_cards);
                // Each is_type 0 card sets the notification preference from isPush, where 1 means
                // on; with several such cards, the last one decides. isPush must parse as an
                // integer, or NumberFormatException is thrown.
                for (Your_Cards card : your_cards)
                    if (card.is_type == 0)
                        mSessionManager.enableNotification(Integer.parseInt(card.isPush) == 1);
                // The stack's margins in pixels depend on the card count. With one card or none,
                // the top margin is 10. With exactly two, it is 90. With three or more, the
                // margins are left unchanged.
                if (your_cards.size() < 2) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) cardStackView.getLayoutParams();
                    mlp.setMargins(20, 10, 20, 0);
                    cardStackView.requestLayout();
                } else if (your_cards.size() < 3) {
                    ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) cardStackView.getLayoutParams();
                    mlp.setMargins(20, 90, 20, 0);
                    cardStackView.requestLayout();
                }
                adapter.setSpot(your_cards);
                adapter.notifyDataSetChanged();
                // A null share_cards leaves the shared list and section as they were, while an
                // empty list hides the section.
                if (allCards.share_cards != null) {
                    share_cards.clear();
                    share_cards.addAll(allCards.share_cards);
                    if (share_cards.size() > 0) {
                        txtSharedcard.setVisibility(View.VISIBLE);
                        rl_shareCard.setVisibility(View.VISIBLE);
                        // Same margin rule as the own-card stack: a top margin of 10 pixels under
                        // two cards, and 90 at exactly two.
                        if (share_cards.size() < 2) {
                            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) cardStackView2.getLayoutParams();
                            mlp.setMargins(20, 10, 20, 0);
                            cardStackView2.requestLayout();
                        } else if (share_cards.size() < 3) {
                            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) cardStackView2.getLayoutParams();
                            mlp.setMargins(20, 90, 20, 0);
                            cardStackView2.requestLayout();
                        }
                        adapter_shareCard.setSpot(share_cards);
                        adapter_shareCard.notifyDataSetChanged();
                    } else {
                        txtSharedcard.setVisibility(View.GONE);
                        rl_shareCard.setVisibility(View.GONE);
                    }
                }

            } else {
                // session expired: clear it and go back to the start screen
                if (tokenerror == 403) {
                    mSessionManager.clearSession();
                    Intent intent = new Intent(ActivityCardAll.this, Home_Activity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                    finish();
                } else {
                    // Every other failure, including exceptions caught in doInBackground, shows
                    // the recorded message as a short toast.
                    Toast.makeText(ActivityCardAll.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }
}
