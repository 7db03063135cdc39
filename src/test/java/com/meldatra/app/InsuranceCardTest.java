/*
 * Robolectric tests for insurance cards. They cover how the list adapter rebinds a row, the form's
 * validation, and the full add flow from a dashboard, a push, or a pet's card. Image handling is
 * checked on the side-image screen, including share and retake, and in the form's camera requests
 * across recreation. Reloads, a failed load and a push of an unknown card type are also covered.
 * The flows share fill and saveAndReturnToTheCards for the form, and check stored images by
 * downloading their URLs with bytes. saveCard seeds a card straight through Soap for a given user
 * id.
 */
package com.meldatra.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meldatra.app.adapter.ListInsuranceCardAdapter;
import com.meldatra.app.model.InsuranceCard_Data;
import com.meldatra.app.model.LoginModel;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.General;
import com.meldatra.app.utils.SessionManager;
import com.meldatra.app.utils.Soap;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InsuranceCardTest {
    /**
     * One application context per test instance, used both for the views built by hand and for the
     * Soap calls.
     */
    private final Context context = TestApp.context();

    @Test
    public void theRowReusedWhenTheCardComesBackWithEmptyFieldsShowsNoneOfTheOldText() {
        InsuranceCard_Data acme = new InsuranceCard_Data();
        acme.provider = "Acme Health";
        acme.contact_number = "5551234567";
        acme.name_on_card = "Ann Lee";
        ArrayList<InsuranceCard_Data> cards = new ArrayList<>(Arrays.asList(acme));
        ListView list = new ListView(context);
        // A single-card list whose row is bound once and then rebound after the card at position 0
        // has been replaced.
        ListInsuranceCardAdapter adapter = new ListInsuranceCardAdapter(context, cards, true);
        View row = adapter.getView(0, null, list);
        InsuranceCard_Data edited = new InsuranceCard_Data();
        edited.provider = edited.contact_number = edited.name_on_card = "";
        cards.set(0, edited); // as the screen's reload puts the card as the server has it now
        row = adapter.getView(0, row, list); // the ListView rebinds its row
        // All three views bound from the card must be emptied when its values become empty
        // strings; none may keep the old card's text.
        assertEquals("", TestApp.text(row, R.id.txtNameoncard));
        assertEquals("", TestApp.text(row, R.id.txt_food));
        assertEquals("", TestApp.text(row, R.id.txt_portion));
    }

    @Test
    public void aCardIsAddedFromTheDashboardShownAgainAndEditedThroughItsImageScreen() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        // The cards list is opened from the logged-in user's own card on the dashboard.
        Activity_InsuranceCard list = TestApp.option(TestApp.dashboard(card), R.id.btn_insurance_card, Activity_InsuranceCard.class);
        TestApp.waitUntil(() -> list.findViewById(R.id.lst_special_diet).getVisibility() == View.GONE); // none yet
        list.findViewById(R.id.txt_add).performClick();
        Add_Insurance_Card add = TestApp.next(list, Add_Insurance_Card.class);
        fill(add, "Acme Health");
        // The front is chosen in one way and the back in another; both must still reach the server
        // with exactly the chosen bytes.
        File front = TestApp.choosePhotoWithoutItsFile(add, add.findViewById(R.id.txt_addphotoFront));
        File back = TestApp.choosePhoto(add, add.findViewById(R.id.txt_addphotoBack));
        saveAndReturnToTheCards(add);
        // Saving a card must leave no alarm scheduled.
        assertTrue(shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms().isEmpty());

        Your_Cards saved = TestApp.cards().get(0);
        // The user's card now records that an insurance card exists, and each stored image URL
        // must serve exactly the bytes of the file chosen for that side.
        assertEquals(1, (int) saved.is_insurance_add);
        assertArrayEquals(Files.readAllBytes(front.toPath()), bytes(saved.insurance.front_img));
        assertArrayEquals(Files.readAllBytes(back.toPath()), bytes(saved.insurance.back_img));
        PersonDashboardActivity dashboard = TestApp.dashboard(saved);
        assertEquals(View.VISIBLE, dashboard.findViewById(R.id.ll_insurance).getVisibility()); // both sides on the card

        Activity_InsuranceCard listed = TestApp.option(dashboard, R.id.btn_insurance_card, Activity_InsuranceCard.class);
        ListView rows = listed.findViewById(R.id.lst_special_diet);
        // The list fills after an asynchronous load, so the test waits for one item instead of
        // reading it at once.
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 1);
        InsuranceCard_Data data = (InsuranceCard_Data) rows.getAdapter().getItem(0);
        assertEquals("P-100", data.policy_number);
        // The row is built straight from the adapter, so its views and edit button can be used
        // without laying out the list.
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Acme Health", ((TextView) row.findViewById(R.id.txtNameoncard)).getText().toString());
        row.findViewById(R.id.txt_edit).performClick();
        Add_Insurance_Card edit = TestApp.next(listed, Add_Insurance_Card.class);
        // Edit is tapped only after the loaded provider has reached its field, since the form's
        // values arrive after it opens.
        TestApp.waitUntil(() -> "Acme Health".equals(TestApp.text(edit, R.id.txtInsuaranceprovider)));
        edit.findViewById(R.id.txtEdit).performClick();
        // Tapping the front image opens its own image screen, which receives the stored front URL
        // and the side label.
        edit.findViewById(R.id.imgFront).performClick();

        Activity_Insurance_card_image image = TestApp.next(edit, Activity_Insurance_card_image.class);
        assertEquals("FRONT", TestApp.text(image, R.id.txtType));
        assertEquals(data.front_img, image.getIntent().getStringExtra("imgurl"));
        // Share is tapped only once the downloaded image is showing.
        TestApp.waitUntil(() -> ((ImageView) image.findViewById(R.id.imgInsurance)).getDrawable() != null);
        // as a fresh start computes it: each test here has its own external storage
        General.tempImagePath = Environment.getExternalStorageDirectory() + File.separator + General.appName + File.separator;
        // Sharing stores a copy and reports its path in a toast; the path is recovered by removing
        // the toast's "Image saved to " prefix.
        image.findViewById(R.id.imgShare).performClick();
        TestApp.waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        File stored = new File(ShadowToast.getTextOfLatestToast().toString().replace("Image saved to ", ""));
        Intent chooser = shadowOf(image).getNextStartedActivity();
        // The share goes through a chooser wrapping a SEND intent whose stream URI ends in the
        // stored copy's file name.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertTrue(stored.getPath().startsWith(General.tempImagePath));
        // The copy must sit under the external app folder set above and be byte for byte the front
        // image that was uploaded.
        assertArrayEquals(Files.readAllBytes(front.toPath()), Files.readAllBytes(stored.toPath()));
        assertEquals(stored.getName(), ((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getLastPathSegment());

        File retaken = TestApp.choosePhotoWithoutItsFile(image, image.findViewById(R.id.txtRetake));
        image.findViewById(R.id.txtClose).performClick();
        // Robolectric does not hand one activity's result to another by itself, so the image
        // screen's result is delivered to the form by hand.
        shadowOf(edit).receiveResult(image.getIntent(), shadowOf(image).getResultCode(), shadowOf(image).getResultIntent());
        TestApp.type(edit, R.id.txtPolicynumber, "P-200");
        edit.findViewById(R.id.txtSave).performClick();
        assertEquals(edit.getString(R.string.successMedication), TestApp.dialogMessage());
        // The stored card must carry the new policy number and the retaken front, while the back
        // URL stays unchanged.
        InsuranceCard_Data after = (InsuranceCard_Data) Soap.apiGetInsuranceCard("0", card.userId.toString(), "0", "0", context).o;
        assertEquals("P-200", after.policy_number);
        assertArrayEquals(Files.readAllBytes(retaken.toPath()), bytes(after.front_img));
        assertEquals(data.back_img, after.back_img);
    }

    @Test
    public void aPushOpensTheCardOfAnAddedPersonAndSavesItThere() throws Exception {
        // A second login gives the user model whose id the profile and card calls need.
        LoginModel me = TestApp.login(TestApp.loggedInWithCard().email);
        // The profile call must succeed, since the card of type 1 looked up next is expected to
        // exist afterwards.
        assertFalse(Soap.apiProfile(me.userId, "Tom", "Lee", "2012-06-01", "MALE", "SINGLE", "", null, "", "", "", "",
                "GRADESCHOOLER", context).error);
        Your_Cards person = TestApp.cards().stream().filter(c -> c.is_type == 1).findFirst().get();
        Intent push = new Intent(Intent.ACTION_MAIN).putExtra("NT", "12").putExtra("pushcardId", person.personId)
                .putExtra("is_type", "1").putExtra("createduserId", me.userId).putExtra("read_and_write", "1");
        // Started as the app is by a notification, carrying the person's card id, its type, its
        // creator and its access flag, and expected to land on the card form.
        Add_Insurance_Card add = (Add_Insurance_Card) TestApp.startApp(push);
        TestApp.waitUntil(() -> add.findViewById(R.id.txt_addphotoFront).getVisibility() == View.VISIBLE); // none yet
        add.findViewById(R.id.txtEdit).performClick();
        fill(add, "Kids Care");
        TestApp.choosePhoto(add, add.findViewById(R.id.txt_addphotoFront));
        TestApp.choosePhoto(add, add.findViewById(R.id.txt_addphotoBack));
        saveAndReturnToTheCards(add);

        for (Your_Cards card : TestApp.cards()) {
            // Only the added person's card gets the insurance flag, and every other card keeps 0,
            // so the push saved onto that person and not onto the user's own card.
            assertEquals(card.is_type == 1 ? 1 : 0, (int) card.is_insurance_add);
        }
        // The card is read back under the person's id with type "1".
        InsuranceCard_Data saved = (InsuranceCard_Data) Soap.apiGetInsuranceCard("0", me.userId, person.personId, "1", context).o;
        assertEquals("Kids Care", saved.provider);
    }

    @Test
    public void aPetCardListsAndSavesItsOwnCard() throws Exception {
        String me = TestApp.loggedInWithCard().userId.toString();
        assertFalse(Soap.apiPetProfile(me, "", "Rex", "2019-01-01", "MALE", "Beagle", "", "", "", "", "", null, null, context).error);
        // The pet card is the one with type 2 after the pet profile is created.
        Your_Cards pet = TestApp.cards().stream().filter(c -> c.is_type == 2).findFirst().get();
        Activity_InsuranceCard list = TestApp.option(TestApp.dashboard(pet), R.id.btn_insurance_card, Activity_InsuranceCard.class);
        list.findViewById(R.id.txt_add).performClick();
        Add_Insurance_Card add = TestApp.next(list, Add_Insurance_Card.class);
        fill(add, "Pet Plan");
        TestApp.choosePhoto(add, add.findViewById(R.id.txt_addphotoFront));
        TestApp.choosePhoto(add, add.findViewById(R.id.txt_addphotoBack));
        saveAndReturnToTheCards(add);

        InsuranceCard_Data saved = (InsuranceCard_Data) Soap.apiGetInsuranceCard("0", me, pet.petId.toString(), "2", context).o;
        assertEquals(2, saved.is_type);
        // The stored card is typed as a pet card and linked to the pet's own id.
        assertEquals((int) pet.petId, saved.pet_id);
        assertTrue(Soap.apiGetInsuranceCard("0", me, "0", "0", context).error); // not on the owner's own card
        // The pet card is fetched again, so the dashboard sees its state after the save rather
        // than the copy taken before it.
        pet = TestApp.cards().stream().filter(c -> c.is_type == 2).findFirst().get();
        Activity_InsuranceCard listed = TestApp.option(TestApp.dashboard(pet), R.id.btn_insurance_card, Activity_InsuranceCard.class);
        ListView rows = listed.findViewById(R.id.lst_special_diet);
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 1);
        assertEquals("Pet Plan", ((InsuranceCard_Data) rows.getAdapter().getItem(0)).provider);
        // Back closes the list.
        listed.findViewById(R.id.txt_back).performClick();
        assertTrue(listed.isFinishing());
    }

    @Test
    public void addCardRefusesAnEmptyProviderAndAMissingFrontPicture() throws Exception {
        TestApp.loggedInWithCard();
        // Opened with a bare intent, so the form starts with nothing filled.
        Add_Insurance_Card add = TestApp.open(Add_Insurance_Card.class, new Intent(context, Add_Insurance_Card.class));
        add.findViewById(R.id.txtSave).performClick();
        // Validation stops at the provider first; once the fields are filled, the missing front
        // picture is reported next.
        assertEquals("Please enter insurance provider", TestApp.dialogMessage());
        fill(add, "Acme Health");
        add.findViewById(R.id.txtSave).performClick();
        assertEquals("Please add front picture for insurance card", TestApp.dialogMessage());
    }

    /** Opens the four fields with their "+" rows and fills them. */
    private static void fill(Add_Insurance_Card screen, String provider) {
        for (int row : new int[]{R.id.ll_addinsurance, R.id.ll_addnameoncard, R.id.ll_addpolicy, R.id.ll_addconact}) {
            screen.findViewById(row).performClick();
        }
        TestApp.type(screen, R.id.txtInsuaranceprovider, provider);
        TestApp.type(screen, R.id.txtNameoncard, "Ann Lee");
        TestApp.type(screen, R.id.txtPolicynumber, "P-100");
        // Fixed values; the test that edits a card checks that "P-100" comes back and then
        // replaces it.
        TestApp.type(screen, R.id.txtContactnumber, "5550001111");
    }

    /** Saves, and taps OK on the success message, which goes back to the card list. */
    private static void saveAndReturnToTheCards(Add_Insurance_Card screen) {
        screen.findViewById(R.id.txtSave).performClick();
        assertEquals(screen.getString(R.string.successMedication), TestApp.dialogMessage());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs the work the OK tap queued before the next started activity
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();
        TestApp.next(screen, ActivityCardAll.class);
    }

    private static byte[] bytes(String url) throws Exception {
        // The URL is opened by Java's own handler and read to the end; try-with-resources closes
        // the stream even when the read fails.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    @Test
    public void aReloadChangesTheListOnTheMainThread() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        Activity_InsuranceCard list = TestApp.option(TestApp.dashboard(card), R.id.btn_insurance_card, Activity_InsuranceCard.class);
        // The list settles before a card is seeded, so the following reload has a new card to
        // show.
        TestApp.settled();
        saveCard(card.userId.toString());
        ListView rows = list.findViewById(R.id.lst_special_diet);
        TestApp.assertReloadTakenOnTheMainThread(list, rows);
    }

    @Test
    public void theCardFormsAskForTheGalleryOnceAndKeepTheirCameraFileAcrossRecreation() throws Exception {
        TestApp.loggedInWithCard();
        Add_Insurance_Card add = TestApp.open(Add_Insurance_Card.class, new Intent(context, Add_Insurance_Card.class));
        assertFalse(TestApp.asksAgainWhenDenied(add, add.findViewById(R.id.txt_addphotoFront)));
        // no crop here: the camera's photo goes on the card as it is, and nothing else starts
        Intent camera = TestApp.photoAfterRecreate(add, add.findViewById(R.id.txt_addphotoFront));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("files", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPathSegments().get(0));

        // The image screen is opened directly with a local photo as its image and FRONT as its
        // side, so its retake can be checked the same way.
        Intent side = new Intent(context, Activity_Insurance_card_image.class).putExtra("imgurl", TestApp.photos(1).get(0))
                .putExtra("texttype", "FRONT");
        Activity_Insurance_card_image image = TestApp.open(Activity_Insurance_card_image.class, side);
        camera = TestApp.photoAfterRecreate(image, image.findViewById(R.id.txtRetake));
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        assertEquals("files", ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPathSegments().get(0));
    }

    @Test
    public void aFailedLoadOfTheCardSaysWhy() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        saveCard(card.userId.toString());
        // The session now holds the card with the flag saying an insurance card exists, so the
        // form opened below tries to load it.
        new SessionManager(context).saveCardData(TestApp.cards().get(0)); // with is_insurance_add 1
        TestApp.offline();
        // The form is opened with a bare intent after going offline, so its load fails and must
        // report the missing connection in a toast.
        Add_Insurance_Card edit = TestApp.open(Add_Insurance_Card.class, new Intent(context, Add_Insurance_Card.class));
        TestApp.settled();
        assertEquals(edit.getString(R.string.err_no_internet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPushWithAnUnknownCardTypeSaysSoInsteadOfCrashing() throws Exception {
        String me = TestApp.loggedInWithCard().userId.toString();
        // A type of "3" is outside the person and pet types used above, and both the load and the
        // later save must answer with a toast instead of crashing.
        Intent push = new Intent(context, Add_Insurance_Card.class).putExtra("from_notification", true).putExtra("pushcardId", "1")
                .putExtra("is_type", "3").putExtra("createduserId", me).putExtra("read_and_write", "1");
        Add_Insurance_Card add = TestApp.open(Add_Insurance_Card.class, push);
        TestApp.settled();
        assertEquals(add.getString(R.string.err_prblm_loading_data), ShadowToast.getTextOfLatestToast());
        // The toast is cleared so the last check sees a toast raised by the save, not the one left
        // from the load.
        ShadowToast.reset();
        add.findViewById(R.id.txtEdit).performClick();
        fill(add, "Kids Care");
        TestApp.choosePhoto(add, add.findViewById(R.id.txt_addphotoFront));
        TestApp.choosePhoto(add, add.findViewById(R.id.txt_addphotoBack));
        add.findViewById(R.id.txtSave).performClick();
        TestApp.settled();
        assertEquals(add.getString(R.string.err_prblm_loading_data), ShadowToast.getTextOfLatestToast());
    }

    private void saveCard(String me) throws Exception {
        // Front and back are each taken from a separate photos(1) call, and the call must report
        // no error for the seed to count.
        assertFalse(Soap.apiAddInsuranceCard("", "0", me, "0", "", "Acme Health", "Ann Lee", "5550001111", "P-100", "",
                new File(TestApp.photos(1).get(0)), new File(TestApp.photos(1).get(0)), context).error);
    }
}
