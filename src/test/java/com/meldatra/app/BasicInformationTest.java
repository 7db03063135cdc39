package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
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

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static AllCard cards(String userId) throws Exception {
        return (AllCard) Soap.apiGetDashBoardCard(TestApp.context(), userId).o;
    }

    @Test
    public void theMainProfileIsShownAndEdited() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        PersonBasicInformation_Activity screen = Robolectric.buildActivity(PersonBasicInformation_Activity.class).setup().get();
        EditText first = screen.findViewById(R.id.edtfirstname);
        TestApp.waitUntil(() -> text(first).equals("Ann"));
        assertEquals("Lee", text(screen.findViewById(R.id.edtlastname)));
        assertEquals("FEMALE", text(screen.findViewById(R.id.genderSpin)));
        assertEquals("Apr 02,1990", text(screen.findViewById(R.id.editBirthday)));

        first.setText("Anna");
        screen.findViewById(R.id.btnnextProfile).performClick();
        TestApp.waitUntil(screen::isFinishing);
        Your_Cards stored = cards(String.valueOf(card.userId)).your_cards.get(0);
        assertEquals("Anna", stored.firstName);
        assertEquals("1990-04-02", stored.dob);
    }

    @Test
    public void aPetIsShownAndEdited() throws Exception {
        Context ctx = TestApp.context();
        String me = String.valueOf(TestApp.loggedInWithCard().userId);
        assertFalse(Soap.apiPetProfile(me, "", "Rex", "2019-05-01", "MALE", "Beagle", "T-7", "Calm", "12 LBS", "Yes", "White spot", null, null, ctx).error);
        Your_Cards pet = cards(me).your_cards.get(1);
        new SessionManager(ctx).saveCardData(pet);

        Pet_BasicInformation_Activity screen = Robolectric.buildActivity(Pet_BasicInformation_Activity.class).setup().get();
        EditText breed = screen.findViewById(R.id.edt_breed);
        TestApp.waitUntil(() -> text(breed).equals("Beagle"));
        assertEquals("Rex", text(screen.findViewById(R.id.edtfirstname)));
        assertEquals("12 LBS", text(screen.findViewById(R.id.edt_weight)));

        breed.setText("Basset");
        screen.findViewById(R.id.btnnextProfile).performClick();
        TestApp.waitUntil(screen::isFinishing);
        Your_Cards stored = cards(me).your_cards.get(1);
        assertEquals("Basset", stored.breed);
        assertEquals("Rex", stored.firstName);
        assertEquals("2019-05-01", stored.dob);
    }

    @Test
    public void aCardSharedReadOnlyIsShownButNotEditable() throws Exception {
        Context ctx = TestApp.context();
        Your_Cards own = TestApp.loggedInWithCard();
        String friend = TestApp.newAccount();
        assertFalse(Soap.apiInviteToShare("0", String.valueOf(own.cardid), String.valueOf(own.userId), friend, "1", "0", "0", ctx).error);
        Share_Cards shared = cards(TestApp.login(friend).userId).share_cards.get(0);
        Your_Cards card = new Your_Cards();
        card.cardid = shared.cardid;
        card.userId = shared.userId;
        card.is_type = shared.is_type;
        card.read_only = shared.read_only;
        card.read_and_write = shared.read_and_write;
        SessionManager session = new SessionManager(ctx);
        session.saveCardData(card);
        session.issetSharedCard(true);

        PersonBasicInformation_Activity screen = Robolectric.buildActivity(PersonBasicInformation_Activity.class).setup().get();
        EditText first = screen.findViewById(R.id.edtfirstname);
        TestApp.waitUntil(() -> text(first).equals("Ann"));
        assertFalse(first.isEnabled());
        assertEquals(View.GONE, screen.findViewById(R.id.btnnextProfile).getVisibility());
    }
}
