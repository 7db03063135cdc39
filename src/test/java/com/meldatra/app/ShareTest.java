/*
 * Covers card sharing end to end. A subscribed sharer invites a friend by email with one of three
 * rights, and the friend logs in and finds the card in the shared stack of ActivityCardAll. The
 * friend then opens the card and sees add and edit shown or hidden according to the right, or
 * removes the card. The friend and card fields are set by subscriberAndFriend and must be filled
 * before share, friendsCards or openShared run. friendsCards logs the friend in, and the
 * read-write test logs the sharer back in to read the sharer's own list. Separate tests bind
 * SharedCardStackRecycleAdapter directly and check Invite's validation messages.
 */
package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.adapter.SharedCardStackRecycleAdapter;
import com.meldatra.app.model.AlergyData;
import com.meldatra.app.model.Share_Cards;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.SessionManager;
import com.meldatra.app.utils.Soap;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sharing a card: the sharer's subscription is recorded by the test's own call on the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    /**
     * Read in the read-only test to check which card the friend's tap stored as open.
     */
    private final SessionManager session = new SessionManager(TestApp.context());
    private Your_Cards friend;
    private Your_Cards card;

    /** A friend and a sharer, both with their profiles built; the session is the sharer's, who has paid. */
    private void subscriberAndFriend() throws Exception {
        friend = TestApp.loggedInWithCard();
        card = TestApp.loggedInWithCard();
        // System.nanoTime gives each subscription call a different purchase string.
        assertFalse(Soap.userSubscription(String.valueOf(card.userId), "purchase-" + System.nanoTime(), TestApp.context()).error);
    }

    /** The sharer's dashboard share button, the email and the right (txtRead, txtReadWrite, txtShareOther), Invite. */
    private String share(int right) {
        // The share screen is opened from the sharer's dashboard on every call, so each share
        // starts on a fresh form.
        ActivityShareNew screen = TestApp.option(TestApp.dashboard(card), R.id.btnShare, ActivityShareNew.class);
        ((EditText) screen.findViewById(R.id.etEmail)).setText(friend.email);
        // right is one of the three right view ids; it is tapped after the email is set and before
        // Invite.
        screen.findViewById(right).performClick();
        screen.findViewById(R.id.btnInvite).performClick();
        // Answers the message of the dialog Invite leaves showing.
        return TestApp.dialogMessage();
    }

    /** The friend logs in and starts the app; answers the card list once its shared stack shows. */
    private ActivityCardAll friendsCards() throws Exception {
        TestApp.login(friend.email);
        ActivityCardAll cards = (ActivityCardAll) TestApp.startApp(new Intent(Intent.ACTION_MAIN));
        // The shared-card section becoming visible is the sign that the shared stack has loaded.
        TestApp.waitUntil(() -> cards.findViewById(R.id.rl_sharedcard).getVisibility() == View.VISIBLE);
        return cards;
    }

    /** The top card of the shared stack as the list shows it. */
    private static View sharedCard(ActivityCardAll cards) {
        RecyclerView stack = cards.findViewById(R.id.card_stack_view2);
        // A view holder exists only after the RecyclerView lays out, so this waits for position 0
        // before reading it.
        TestApp.waitUntil(() -> stack.findViewHolderForAdapterPosition(0) != null);
        return stack.findViewHolderForAdapterPosition(0).itemView;
    }

    /** The friend taps the shared card and its dashboard opens. */
    private PersonDashboardActivity openShared(ActivityCardAll cards) {
        // The tap goes to ll_card inside the card view, not to the item's root view.
        sharedCard(cards).findViewById(R.id.ll_card).performClick();
        return TestApp.next(cards, PersonDashboardActivity.class);
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    @Test
    public void aReboundSharedCardShowsItsOwnBirthdayAndVeterinarian() {
        // Three cards are bound in turn to the same holder: a pet with neither field set, a pet
        // with both set, and a person with an empty physician list. The sequence shows whether
        // each bind clears what the previous bind set.
        Share_Cards rex = new Share_Cards(); // a pet without a birthday or a veterinarian
        rex.is_type = 2;
        rex.firstName = "Rex";
        rex.dob = "";
        rex.image = "";
        rex.breed = "Beagle";
        rex.physician = new ArrayList<>();
        Share_Cards bella = new Share_Cards();
        bella.is_type = 2;
        bella.firstName = "Bella";
        bella.dob = "2019-05-01";
        bella.image = "";
        bella.breed = "Collie";
        bella.physician = new ArrayList<>(Arrays.asList("Dr. Herriot"));
        Share_Cards ann = new Share_Cards();
        ann.is_type = 0;
        ann.firstName = "Ann";
        ann.dob = "1990-04-02";
        ann.image = "";
        ann.blood = "A+";
        ann.height = "170";
        ann.physician = new ArrayList<>();
        // The adapter is built from a mutable list of the three cards, with the application
        // context and null as its third argument.
        SharedCardStackRecycleAdapter adapter = new SharedCardStackRecycleAdapter(new ArrayList<>(Arrays.asList(rex, bella, ann)), TestApp.context(), null);
        // A bare FrameLayout serves as the parent, and view type 0 is requested.
        SharedCardStackRecycleAdapter.MyViewHolder holder = adapter.onCreateViewHolder(new FrameLayout(TestApp.context()), 0);
        View card = holder.itemView;
        adapter.onBindViewHolder(holder, 0);
        assertEquals("", text(card.findViewById(R.id.txtDob)));
        assertEquals(View.GONE, card.findViewById(R.id.txtPhysician).getVisibility());
        adapter.onBindViewHolder(holder, 1); // the stack binds the same holder again
        // The year-month-day value is shown as month/day/year, with zero-padded month and day.
        assertEquals("05/01/2019", text(card.findViewById(R.id.txtDob)));
        assertEquals(View.VISIBLE, card.findViewById(R.id.txtPhysician).getVisibility());
        assertEquals("Dr. Herriot", text(card.findViewById(R.id.txtPhysician)));
        adapter.onBindViewHolder(holder, 2);
        // After the pet with a physician, the person's empty list must empty the text; its
        // visibility is not checked here.
        assertEquals("", text(card.findViewById(R.id.txtPhysician)));
    }

    @Test
    public void aSubscriberSharesACardAndTheFriendFindsItInTheSharedStack() throws Exception {
        subscriberAndFriend();
        // The confirmation text is built from the friend's email.
        assertEquals("Profile shared with " + friend.email, share(R.id.txtShareOther));

        ActivityCardAll cards = friendsCards();
        assertEquals(View.VISIBLE, cards.findViewById(R.id.txtSharedCard).getVisibility());
        assertEquals("Shared cards", text(cards.findViewById(R.id.txtSharedCard)));
        assertEquals("Ann", text(sharedCard(cards).findViewById(R.id.txtName)));
        RecyclerView stack = cards.findViewById(R.id.card_stack_view2);
        // getSpot exposes the adapter's list, so the top card's id and its share_to_other flag can
        // be compared with the share just made.
        Share_Cards shared = ((SharedCardStackRecycleAdapter) stack.getAdapter()).getSpot().get(0);
        assertEquals(card.cardid, shared.cardid);
        // Sharing with txtShareOther records share_to_other as 1.
        assertEquals(1, (int) shared.share_to_other);
    }

    @Test
    public void aReadOnlyCardOpensAsTheSharedCardAndItsListsHideAddAndEdit() throws Exception {
        subscriberAndFriend();
        // The allergy is stored before sharing, so the friend's read-only list has exactly one row
        // to inspect.
        assertFalse(Soap.apiAlergyResult(String.valueOf(card.cardid), "0", String.valueOf(card.userId), "", "0", "",
                "Peanuts", "", "", "", new ArrayList<>(), new ArrayList<>(), TestApp.context()).error);
        share(R.id.txtRead);

        PersonDashboardActivity dashboard = openShared(friendsCards());
        assertTrue(session.isSharedCard());
        assertEquals(card.cardid, session.getCardData().cardid);
        // The read-only right arrives as read_only 1 on the card held in the session.
        assertEquals(1, (int) session.getCardData().read_only);
        // options and lists are parallel arrays: each dashboard button is paired with the list
        // screen at the same index. Allergies is handled separately because its row is also
        // checked.
        int[] options = {R.id.btn_madications, R.id.btn_visits, R.id.btn_lab_result, R.id.btn_medical_condition,
                R.id.btn_surgeries, R.id.btn_immunizations, R.id.btn_emergency_codition, R.id.btn_insurance_card};
        Class<?>[] lists = {Activity_Medication.class, MedicalVisit_Activity.class, Lab_results_Activity.class,
                Activity_MedicalCondition.class, Activity_Surgery.class, Activity_Immunization.class, Activity_EmergencyContact.class,
                Activity_InsuranceCard.class};
        for (int i = 0; i < options.length; i++) {
            Activity list = TestApp.option(dashboard, options[i], lists[i].asSubclass(Activity.class));
            // The screen's simple name is the failure message, so a failing pair is named.
            assertEquals(lists[i].getSimpleName(), View.GONE, list.findViewById(R.id.txt_add).getVisibility());
        }
        Activity_Alergy allergies = TestApp.option(dashboard, R.id.btn_allergies, Activity_Alergy.class);
        assertEquals(View.GONE, allergies.findViewById(R.id.txt_add).getVisibility());
        ListView rows = allergies.findViewById(R.id.lst_alergy_result);
        // getChildCount counts rows actually laid out, unlike the adapter count, so the row's own
        // views can be inspected.
        TestApp.waitUntil(() -> rows.getChildCount() == 1);
        assertEquals("Peanuts", text(rows.getChildAt(0).findViewById(R.id.txt_name)));
        // The per-row edit control is hidden as well as the add button.
        assertEquals(View.GONE, rows.getChildAt(0).findViewById(R.id.txt_edipt).getVisibility());
    }

    @Test
    public void aRecordAddedOnAReadAndWriteCardLandsOnTheSharersCard() throws Exception {
        subscriberAndFriend();
        share(R.id.txtReadWrite);

        Activity_Alergy list = TestApp.option(openShared(friendsCards()), R.id.btn_allergies, Activity_Alergy.class);
        // The read-write right leaves the add button visible.
        assertEquals(View.VISIBLE, list.findViewById(R.id.txt_add).getVisibility());
        list.findViewById(R.id.txt_add).performClick();
        Add_Alergy add = TestApp.next(list, Add_Alergy.class);
        ((EditText) add.findViewById(R.id.txtalergy_name)).setText("Penicillin");
        ((EditText) add.findViewById(R.id.txtalergy_treatment)).setText("Stop the drug");
        ((EditText) add.findViewById(R.id.txtalergy_amount)).setText("Any");
        ((EditText) add.findViewById(R.id.txtalergy_notes)).setText("Rash");
        add.findViewById(R.id.txt_save).performClick();
        assertEquals(add.getString(R.string.success), TestApp.dialogMessage());

        // The sharer logs back in, and the one allergy on the sharer's own card must be the
        // friend's entry.
        TestApp.login(card.email);
        Activity_Alergy own = TestApp.option(TestApp.dashboard(card), R.id.btn_allergies, Activity_Alergy.class);
        ListView rows = own.findViewById(R.id.lst_alergy_result);
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Penicillin", ((AlergyData) rows.getAdapter().getItem(0)).name);
    }

    @Test
    public void theFriendRemovesASharedCardAndItLeavesTheSharedStack() throws Exception {
        subscriberAndFriend();
        share(R.id.txtRead);

        PersonDashboardActivity dashboard = openShared(friendsCards());
        dashboard.findViewById(R.id.btnRemove).performClick();
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ActivityCardAll cards = TestApp.next(dashboard, ActivityCardAll.class);
        RecyclerView own = cards.findViewById(R.id.card_stack_view);
        // The friend's own stack keeps its one card, while the shared stack empties and both its
        // section and its header hide.
        TestApp.waitUntil(() -> own.getAdapter().getItemCount() == 1);
        assertEquals(0, ((RecyclerView) cards.findViewById(R.id.card_stack_view2)).getAdapter().getItemCount());
        assertEquals(View.GONE, cards.findViewById(R.id.rl_sharedcard).getVisibility());
        assertEquals(View.GONE, cards.findViewById(R.id.txtSharedCard).getVisibility());
    }

    /** Taps Invite; answers the refusal shown and closes it. */
    private static String invite(ActivityShareNew screen) {
        screen.findViewById(R.id.btnInvite).performClick();
        String message = TestApp.dialogMessage();
        // The refusal is dismissed so the next Invite's dialog becomes the latest one.
        ShadowDialog.getLatestDialog().dismiss();
        return message;
    }

    @Test
    public void theShareScreenRefusesAMissingOrMalformedEmailNoRightAndAnUnknownEmail() throws Exception {
        TestApp.loggedInWithCard();
        // The share screen is opened directly with an empty intent rather than from a dashboard.
        ActivityShareNew screen = TestApp.open(ActivityShareNew.class, new Intent());
        EditText email = screen.findViewById(R.id.etEmail);
        View readOnly = screen.findViewById(R.id.txtRead);
        // A right is picked first, so the empty email is the first thing refused.
        readOnly.performClick();
        assertEquals(screen.getString(R.string.ememail), invite(screen));
        email.setText("ann@");
        assertEquals(screen.getString(R.string.val_valid_email), invite(screen));
        email.setText("ann@example.com");
        // This second tap on the same right clears the selection, since the next refusal is the
        // missing-right message.
        readOnly.performClick();
        assertEquals(screen.getString(R.string.addpermisson), invite(screen));

        email.setText("nobody." + System.nanoTime() + "@example.com");
        // A third tap selects the right again, so the unknown email gets past local checks and is
        // refused by the server through a toast.
        readOnly.performClick();
        screen.findViewById(R.id.btnInvite).performClick();
        // The toast arrives after the backend call returns, hence the wait.
        TestApp.waitUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("No account for this email", ShadowToast.getTextOfLatestToast());
    }
}
