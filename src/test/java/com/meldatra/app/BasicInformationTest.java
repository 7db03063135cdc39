/*
 * Robolectric tests of the basic-information screens for a main profile, an added person, a pet
 * and shared cards. Each test logs in through TestApp, adds extra cards with Soap calls where
 * needed, and opens the edit screen in one of three ways: from a card dashboard, from the
 * session's card, or from a push intent. It then waits for the form to load and checks its fields.
 * Edits are saved with the screen's next button. They are verified either on a freshly built card
 * list or by reading the owner's cards back from the server.
 */
package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.meldatra.app.model.AllCard;
import com.meldatra.app.model.Share_Cards;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.SessionManager;
import com.meldatra.app.utils.Soap;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BasicInformationTest {

    /**
     * Casting to TextView lets EditText fields and spinner label views be read the same way.
     */
    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    /**
     * Reads the user's cards from the server without going through any screen, taking the o field
     * of the Soap result as an AllCard.
     */
    private static AllCard cards(String userId) throws Exception {
        return (AllCard) Soap.apiGetDashBoardCard(TestApp.context(), userId).o;
    }

    /** The card at the position in the list the app shows again (ActivityCardAll reloads the cards when it starts). */
    private static View listed(int cards, int position) {
        // A new list is built after the save so the assertions see current server data, not rows
        // loaded before the edit.
        ActivityCardAll list = Robolectric.buildActivity(ActivityCardAll.class).setup().get();
        // Waiting for the expected count first keeps the swipes from running on an empty or partly
        // filled stack.
        TestApp.waitForCards(list, cards);
        // Each swipe moves the stack on by one card, so position 1 means one swipe and the second
        // card on top.
        for (int i = 0; i < position; i++) {
            TestApp.swipe(list);
        }
        return TestApp.topCard(list);
    }

    private static void save(Activity screen) {
        screen.findViewById(R.id.btnnextProfile).performClick();
        // The screen finishing is taken as the sign that the save went through, so the list is
        // read only after that.
        TestApp.waitUntil(screen::isFinishing);
    }

    @Test
    public void theMainProfileIsShownAndEdited() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        PersonDashboardActivity dashboard = TestApp.openCard(TestApp.cardList(card.email, 1), 0, PersonDashboardActivity.class);
        PersonBasicInformation_Activity screen = TestApp.option(dashboard, R.id.btn_basicInformation, PersonBasicInformation_Activity.class);
        EditText first = screen.findViewById(R.id.edtfirstname);
        // Fields fill in after the profile loads, so the test waits for the first name before
        // reading the others.
        TestApp.waitUntil(() -> text(first).equals("Ann"));
        assertEquals("Lee", text(screen.findViewById(R.id.edtlastname)));
        assertEquals("FEMALE", text(screen.findViewById(R.id.genderSpin)));
        // The form shows the birthday as Apr 02,1990, while the card list below shows the same
        // date as 04/02/1990.
        assertEquals("Apr 02,1990", text(screen.findViewById(R.id.editBirthday)));

        first.setText("Anna");
        save(screen);
        View listed = listed(1, 0);
        assertEquals("Anna", text(listed.findViewById(R.id.txtName)));
        assertEquals("04/02/1990", text(listed.findViewById(R.id.txtDob)));
    }

    @Test
    public void anAddedPersonIsShownAndEdited() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        // Adds a second person card directly through the service. Its birthday, sent as
        // 2015-06-09, comes back on the form as Jun 09,2015.
        assertFalse(Soap.apiProfile(String.valueOf(card.userId), "Max", "Lee", "2015-06-09", "MALE", "SINGLE", "", null, "A+", "40", "", "", "TODDLER", TestApp.context()).error);
        // The list is expected to hold two cards, and index 1 is the added person, after the main
        // profile at index 0.
        PersonDashboardActivity dashboard = TestApp.openCard(TestApp.cardList(card.email, 2), 1, PersonDashboardActivity.class);
        PersonBasicInformation_Activity screen = TestApp.option(dashboard, R.id.btn_basicInformation, PersonBasicInformation_Activity.class);
        EditText first = screen.findViewById(R.id.edtfirstname);
        TestApp.waitUntil(() -> text(first).equals("Max"));
        assertEquals("MALE", text(screen.findViewById(R.id.genderSpin)));
        assertEquals("TODDLER", text(screen.findViewById(R.id.ageSpin)));
        assertEquals("Jun 09,2015", text(screen.findViewById(R.id.editBirthday)));

        first.setText("Maxim");
        save(screen);
        View listed = listed(2, 1);
        assertEquals("Maxim", text(listed.findViewById(R.id.txtName)));
        assertEquals("A+", text(listed.findViewById(R.id.txtBlood)));
        // The weight was sent as "40", and the card shows it with " LBS" appended.
        assertEquals("40 LBS", text(listed.findViewById(R.id.txtweight)));
    }

    @Test
    public void aPetIsShownAndEdited() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        // Here the pet's weight is sent already as "12 LBS", and the form shows that text
        // unchanged.
        assertFalse(Soap.apiPetProfile(String.valueOf(card.userId), "", "Rex", "2019-05-01", "MALE", "Beagle", "T-7", "Calm", "12 LBS", "Yes", "White spot", null, null, TestApp.context()).error);
        PetDashboardActivity dashboard = TestApp.openCard(TestApp.cardList(card.email, 2), 1, PetDashboardActivity.class);
        Pet_BasicInformation_Activity screen = TestApp.option(dashboard, R.id.btn_basicInformation, Pet_BasicInformation_Activity.class);
        EditText breed = screen.findViewById(R.id.edt_breed);
        TestApp.waitUntil(() -> text(breed).equals("Beagle"));
        assertEquals("Rex", text(screen.findViewById(R.id.edtfirstname)));
        assertEquals("12 LBS", text(screen.findViewById(R.id.edt_weight)));

        breed.setText("Basset");
        save(screen);
        View listed = listed(2, 1);
        // On a pet card the list's txtBlood view carries the breed, so the edited breed is read
        // from there.
        assertEquals("Basset", text(listed.findViewById(R.id.txtBlood)));
        assertEquals("Rex", text(listed.findViewById(R.id.txtName)));
        assertEquals("05/01/2019", text(listed.findViewById(R.id.txtDob)));
    }

    @Test
    public void aCardSharedReadOnlyIsShownButNotEditable() throws Exception {
        Context ctx = TestApp.context();
        Your_Cards own = TestApp.loggedInWithCard();
        String friend = TestApp.newAccount();
        // Shares the owner's card with a new account, using flags "1","0","0", unlike the
        // "0","1","0" of the read-and-write push test.
        assertFalse(Soap.apiInviteToShare("0", String.valueOf(own.cardid), String.valueOf(own.userId), friend, "1", "0", "0", ctx).error);
        // Logs in as the friend and takes the first card shared with that account.
        Share_Cards shared = cards(TestApp.login(friend).userId).share_cards.get(0);
        // Only the shared card's ids, type and access flags are copied, so the session holds the
        // shared card rather than one of the friend's own.
        Your_Cards card = new Your_Cards();
        card.cardid = shared.cardid;
        card.userId = shared.userId;
        card.is_type = shared.is_type;
        card.read_only = shared.read_only;
        card.read_and_write = shared.read_and_write;
        SessionManager session = new SessionManager(ctx);
        session.saveCardData(card);
        // The screen below is built with no intent extras, so the card it loads and its access
        // come from these session values.
        session.setSharedCard(true);

        PersonBasicInformation_Activity screen = Robolectric.buildActivity(PersonBasicInformation_Activity.class).setup().get();
        EditText first = screen.findViewById(R.id.edtfirstname);
        TestApp.waitUntil(() -> text(first).equals("Ann"));
        // With read-only access the data still loads, but the field is disabled and the save
        // button is hidden.
        assertFalse(first.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.btnnextProfile).getVisibility());
    }

    @Test
    public void aSharedMainProfileOpenedFromAPushIsSavedToItsOwner() throws Exception {
        Context ctx = TestApp.context();
        Your_Cards own = TestApp.loggedInWithCard();
        String friend = TestApp.newAccount();
        // This share grants read and write, so the friend's save is expected to reach the owner's
        // card.
        assertFalse(Soap.apiInviteToShare("0", String.valueOf(own.cardid), String.valueOf(own.userId), friend, "0", "1", "0", ctx).error);
        TestApp.login(friend);
        // The extras mimic a push notification naming the owner's card and user id, so the screen
        // loads that card instead of the friend's.
        Intent push = new Intent(ctx, PersonBasicInformation_Activity.class).putExtra("from_notification", true)
                .putExtra("is_type", "0").putExtra("pushcardId", String.valueOf(own.cardid))
                .putExtra("createduserId", String.valueOf(own.userId)).putExtra("read_and_write", "1");
        PersonBasicInformation_Activity screen = TestApp.open(PersonBasicInformation_Activity.class, push);
        EditText first = screen.findViewById(R.id.edtfirstname);
        TestApp.waitUntil(() -> text(first).equals("Ann"));

        first.setText("Anna");
        save(screen);
        // Logs back in as the owner and reads the card from the server, showing that the edit
        // landed on the owner's record.
        TestApp.login(own.email);
        assertEquals("Anna", cards(String.valueOf(own.userId)).your_cards.get(0).firstName);
    }
}
