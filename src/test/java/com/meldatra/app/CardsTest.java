/*
 * Robolectric tests of the card list, card creation, card dashboards and card removal, run against
 * the service that Soap calls reach. Cards are seeded either through Soap profile calls or by
 * walking the UI from the list through the chooser to a create form. Results are checked in four
 * places: on the list's top card after swipes, in the stack adapter's data through shown, on the
 * server through stored, and by downloading uploaded images with served and comparing their bytes.
 * Person and pet forms share photo checks: a denied permission is not asked for again, and the
 * camera file survives the form being recreated.
 */
package com.meldatra.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.meldatra.app.adapter.CardStackRecycleAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.AllCard;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.SessionManager;
import com.meldatra.app.utils.Soap;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CardsTest {

    private static List<Your_Cards> shown(Activity list) {
        // Reads the cards the stack adapter currently holds, indexed the same way as the cards the
        // server returns.
        return ((CardStackRecycleAdapter) ((RecyclerView) list.findViewById(R.id.card_stack_view)).getAdapter()).getSpot();
    }

    private static AllCard stored(Object userId) throws Exception {
        // Reads the cards straight from the server, independent of any screen; String.valueOf lets
        // callers pass the id in whatever form they hold it.
        return (AllCard) Soap.apiGetDashBoardCard(TestApp.context(), String.valueOf(userId)).o;
    }

    private static byte[] served(String url) throws Exception {
        // Downloads the whole image at the URL so its bytes can be compared with the picked file;
        // try-with-resources closes the stream.
        try (InputStream in = new URL(url).openStream()) {
            return in.readAllBytes();
        }
    }

    /** The main profile (Ann), an added person (Max) and a pet (Rex), made on the stand-in. */
    private static Your_Cards threeCards() throws Exception {
        // Yields three cards in list order: the main profile at index 0, the added person at 1 and
        // the pet at 2, as later tests assume.
        Your_Cards main = TestApp.loggedInWithCard();
        String me = String.valueOf(main.userId);
        Context ctx = TestApp.context();
        assertFalse(Soap.apiProfile(me, "Max", "Lee", "2015-06-09", "MALE", "SINGLE", "", null, "A+", "40", "", "", "TODDLER", ctx).error);
        assertFalse(Soap.apiPetProfile(me, "", "Rex", "2019-05-01", "MALE", "Beagle", "T-7", "Calm", "12", "Yes", "White spot", null, null, ctx).error);
        return main;
    }

    private static void pickDate(View birthday, int year, int month, int day) {
        // Tapping the birthday opens the date picker that TestApp.pickDate answers. The month is
        // zero-based, so (2015, 5, 9) later shows as 06/09/2015.
        birthday.performClick();
        TestApp.pickDate(year, month, day);
    }

    /** The screen a screen started, once it has started one. */
    private static String started(Activity from) {
        // The one-element array lets the lambda keep the intent it found while the wait polls
        // until the screen has started something.
        Intent[] next = new Intent[1];
        TestApp.waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    /** Flips the dashboard's card, taps Remove and confirms. */
    private static void remove(Activity dashboard) {
        // Remove sits on the back of the card, so the card is flipped first.
        dashboard.findViewById(R.id.llViewDetail).performClick();
        dashboard.findViewById(R.id.btnRemove).performClick();
        // The confirm message is checked before confirming, so any other dialog fails the test
        // here instead of being accepted.
        assertEquals(dashboard.getString(R.string.confrmremovecard), TestApp.dialogMessage());
        TestApp.confirm();
    }

    @Test
    public void aPetWhoseBirthdayIsOnlyAYearOpensItsDashboard() throws Exception {
        Your_Cards main = TestApp.loggedInWithCard();
        // The birthday is only a year, not a full date.
        assertFalse(Soap.apiPetProfile(String.valueOf(main.userId), "", "Rex", "2019", "MALE", "Beagle", "T-7", "Calm", "12", "Yes",
                "White spot", null, null, TestApp.context()).error);
        Your_Cards rex = stored(main.userId).your_cards.get(1);
        assertEquals("2019", rex.dob); // the stand-in keeps what it can't read as a date
        // The dashboard must still open and show the year as plain text rather than failing on the
        // short date.
        PersonDashboardActivity pet = TestApp.dashboard(rex);
        assertEquals("Rex", TestApp.text(pet, R.id.txtname));
        assertEquals("2019", TestApp.text(pet, R.id.txtDob));
    }

    @Test
    public void theListShowsMyCardsAndASwipeMovesTheStackOn() throws Exception {
        Your_Cards main = threeCards();
        // Adds a medical visit for the main user; the physician named in it is what the main
        // card's physician line is expected to show.
        assertFalse(Soap.apiMedicalVisitMainuser("", "0", String.valueOf(main.userId), "", "Checkup", "Dr. Gray", "Flu", "",
                "2020-01-02", new ArrayList<>(), new ArrayList<>(), TestApp.context()).error);
        ActivityCardAll list = TestApp.cardList(main.email, 3);

        View card = TestApp.topCard(list);
        assertEquals("Ann", TestApp.text(card, R.id.txtName));
        assertEquals("04/02/1990", TestApp.text(card, R.id.txtDob));
        // A person card labels this line BLOOD TYPE; a pet card labels it BREED TYPE and puts the
        // breed in txtBlood.
        assertEquals("BLOOD TYPE", TestApp.text(card, R.id.txtBloodType));
        assertEquals("Dr. Gray", TestApp.text(card, R.id.txtPhysician));
        // Waits for the image view to get a drawable, since the avatar is set after the card is
        // shown.
        TestApp.waitUntil(() -> ((ImageView) card.findViewById(R.id.item_image)).getDrawable() != null); // the default avatar
        // Own cards show neither the shared-card text nor its banner.
        assertEquals(View.GONE, list.findViewById(R.id.txtSharedCard).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.rl_sharedcard).getVisibility());

        TestApp.swipe(list);
        assertEquals("Max", TestApp.text(TestApp.topCard(list), R.id.txtName));
        assertEquals("A+", TestApp.text(TestApp.topCard(list), R.id.txtBlood));
        assertEquals("40 LBS", TestApp.text(TestApp.topCard(list), R.id.txtweight));
        TestApp.swipe(list);
        View pet = TestApp.topCard(list);
        assertEquals("Rex", TestApp.text(pet, R.id.txtName));
        assertEquals("BREED TYPE", TestApp.text(pet, R.id.txtBloodType));
        assertEquals("Beagle", TestApp.text(pet, R.id.txtBlood));
        // Pet cards label the doctor line VETERINARIAN instead of physician.
        assertEquals("VETERINARIAN", TestApp.text(pet, R.id.txtPhysicianVeterinarian));
        TestApp.swipe(list);
        assertEquals("Ann", TestApp.text(TestApp.topCard(list), R.id.txtName)); // past the last card the stack starts again
        assertEquals("", TestApp.text(TestApp.topCard(list), R.id.txtweight)); // not Max's weight
    }

    /** Opens the create screen for a person card from the list and fills in the name and birthday. */
    private static CreateProfile_Activity newPerson(ActivityCardAll list, String name) {
        // Navigation runs list, then chooser, then form; TestApp.next returns the activity the
        // previous screen started.
        list.findViewById(R.id.imgAddCard).performClick();
        Activity_Choose_profile_card choose = TestApp.next(list, Activity_Choose_profile_card.class);
        choose.findViewById(R.id.imgPerson).performClick();
        CreateProfile_Activity create = TestApp.next(choose, CreateProfile_Activity.class);
        ((EditText) create.findViewById(R.id.edtfirstname)).setText(name);
        ((EditText) create.findViewById(R.id.edtlastname)).setText("Lee");
        pickDate(create.findViewById(R.id.editBirthday), 2015, 5, 9);
        return create;
    }

    /** Saves the create screen and answers its success message: the card list again. */
    private static ActivityCardAll save(CreateProfile_Activity create) {
        // A person save shows a success dialog that must be confirmed before the list reopens; the
        // pet save in a later test goes straight to the list.
        create.findViewById(R.id.btnnextProfile).performClick();
        assertEquals(create.getString(R.string.success), TestApp.dialogMessage());
        TestApp.confirm();
        return TestApp.next(create, ActivityCardAll.class);
    }

    @Test
    public void aPersonCardAddedWithAGalleryPhotoAppearsWithItsPicture() throws Exception {
        Your_Cards main = TestApp.loggedInWithCard();
        CreateProfile_Activity create = newPerson(TestApp.cardList(main.email, 1), "Max");
        // Keeps the picked photo's bytes to compare with what the server later serves.
        byte[] photo = Files.readAllBytes(TestApp.choosePhoto(create, create.findViewById(R.id.imgphoto)).toPath());
        // Once a photo is chosen, the add-photo label is hidden.
        assertEquals(View.GONE, create.findViewById(R.id.txt_addphoto).getVisibility());
        ActivityCardAll after = save(create);
        TestApp.waitForCards(after, 2);
        TestApp.swipe(after);
        View card = TestApp.topCard(after);
        assertEquals("Max", TestApp.text(card, R.id.txtName));
        assertEquals("06/09/2015", TestApp.text(card, R.id.txtDob));
        // Index 1 is the new card, after the main profile; is_type is expected to be 1 for an
        // added person.
        Your_Cards added = shown(after).get(1);
        assertEquals(1, (int) added.is_type);
        assertArrayEquals(photo, served(added.image));

        CreateProfile_Activity next = newPerson(after, "Dan"); // the next card, without a photo, gets none
        // The fresh form shows the add-photo label again.
        assertEquals(View.VISIBLE, next.findViewById(R.id.txt_addphoto).getVisibility());
        TestApp.waitForCards(save(next), 3);
        // The third stored card's image is an empty string, so the earlier photo was not carried
        // over.
        assertEquals("", stored(main.userId).your_cards.get(2).image);
    }

    @Test
    public void theProfilePhotoAsksOnceAndSurvivesTheCameraRecreatingTheForm() throws Exception {
        Your_Cards main = TestApp.loggedInWithCard();
        CreateProfile_Activity create = newPerson(TestApp.cardList(main.email, 1), "Max");
        // A false result means a denied permission request is not repeated.
        assertFalse(TestApp.asksAgainWhenDenied(create, create.findViewById(R.id.imgphoto)));
        Intent crop = TestApp.photoAfterRecreate(create, create.findViewById(R.id.imgphoto));
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // The cropper is given a path directly inside the app's files directory.
        assertEquals(create.getFilesDir(), new File(crop.getStringExtra("image-path")).getParentFile());
    }

    @Test
    public void aGalleryPhotoWithoutAReadableFileIsCroppedFromACopy() throws Exception {
        Your_Cards main = TestApp.loggedInWithCard();
        CreateProfile_Activity create = newPerson(TestApp.cardList(main.email, 1), "Max");
        // The picked item has no readable file, so the form must work from a copy; the returned
        // file has to be readable.
        assertTrue(TestApp.choosePhotoWithoutItsFile(create, create.findViewById(R.id.imgphoto)).canRead());
        assertEquals(View.GONE, create.findViewById(R.id.txt_addphoto).getVisibility());
    }

    @Test
    public void theDashboardShowsTheUsersOwnProfile() throws Exception {
        TestApp.loggedInWithCard();
        DashBoard_Activity dashboard = TestApp.open(DashBoard_Activity.class, new Intent(TestApp.context(), DashBoard_Activity.class));
        // The name is first and last name joined by a space; the wait covers the profile load.
        TestApp.waitUntil(() -> TestApp.text(dashboard, R.id.txtname).equals("Ann Lee"));
        assertEquals("Apr 02,1990", TestApp.text(dashboard, R.id.txtDob));
    }

    @Test
    public void theProfilesPagerTakesItsListOnTheMainThread() throws Exception {
        TestApp.loggedInWithCard();
        // Another one-element array, so the lambda can store the screen it opens.
        DashboardActivity[] screen = new DashboardActivity[1];
        // The first lambda opens the dashboard and the second reads its pager's page count;
        // beforeResults returns the count read that way.
        int seen = TestApp.beforeResults(() -> screen[0] = TestApp.open(DashboardActivity.class,
                new Intent(TestApp.context(), DashboardActivity.class)),
                () -> ((ViewPager) screen[0].findViewById(R.id.viewPager)).getAdapter().getCount());
        // The pager is empty when sampled, and afterwards it holds exactly one page for the single
        // main profile.
        assertEquals(0, seen);
        assertEquals(1, ((ViewPager) screen[0].findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    @Test
    public void aProxyDrawableLaysOutTheDrawableItDrawsThrough() {
        ColorDrawable color = new ColorDrawable(Color.BLUE);
        // Bounds set on the wrapper must reach the wrapped ColorDrawable, giving the 0,0,40,30
        // rect asserted next.
        new AnimateDrawable(color).setBounds(0, 0, 40, 30);
        assertEquals(new Rect(0, 0, 40, 30), color.getBounds());
    }

    @Test
    public void aPetCardAddedWithPhotoAndProofAppears() throws Exception {
        Your_Cards main = TestApp.loggedInWithCard();
        ActivityCardAll list = TestApp.cardList(main.email, 1);
        list.findViewById(R.id.imgAddCard).performClick();
        Activity_Choose_profile_card choose = TestApp.next(list, Activity_Choose_profile_card.class);
        choose.findViewById(R.id.imgPet).performClick();
        Create_Pet_Profile_Activity create = TestApp.next(choose, Create_Pet_Profile_Activity.class);

        ((EditText) create.findViewById(R.id.edtfirstname)).setText("Rex");
        // Month 4 is May, so the card later shows 05/01/2019.
        pickDate(create.findViewById(R.id.editBirthday), 2019, 4, 1);
        // The gender chooser is a dialog; tapping done keeps whatever it selects, which is why the
        // stored gender is compared with the spinner's text instead of a literal.
        create.findViewById(R.id.genderSpin).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_done).performClick();
        ((EditText) create.findViewById(R.id.edt_breed)).setText("Beagle");
        ((EditText) create.findViewById(R.id.edt_tag_chip)).setText("T-7");
        ((EditText) create.findViewById(R.id.edt_behavior)).setText("Calm");
        ((EditText) create.findViewById(R.id.edt_weight)).setText("12");
        ((EditText) create.findViewById(R.id.edt_neuter)).setText("Yes");
        ((EditText) create.findViewById(R.id.edt_markings)).setText("White spot");
        // The photo comes from an item without a readable file, while the proof below uses a
        // normal file, so both pick paths are exercised.
        byte[] photo = Files.readAllBytes(
                TestApp.choosePhotoWithoutItsFile(create, create.findViewById(R.id.imgphoto)).toPath());
        byte[] proof = Files.readAllBytes(TestApp.choosePhoto(create, create.findViewById(R.id.txtAddProof)).toPath());
        // Choosing a proof image makes the proof frame visible.
        assertEquals(View.VISIBLE, create.findViewById(R.id.flProof).getVisibility());
        create.findViewById(R.id.btnnextProfile).performClick();

        // No success dialog is answered here; the pet form's next screen is expected to be the
        // list directly.
        ActivityCardAll after = TestApp.next(create, ActivityCardAll.class);
        TestApp.waitForCards(after, 2);
        TestApp.swipe(after);
        View card = TestApp.topCard(after);
        assertEquals("Rex", TestApp.text(card, R.id.txtName));
        assertEquals("05/01/2019", TestApp.text(card, R.id.txtDob));
        assertEquals("Beagle", TestApp.text(card, R.id.txtBlood));
        // The weight typed as 12 comes back with " LBS" appended.
        assertEquals("12 LBS", TestApp.text(card, R.id.txtweight));
        Your_Cards pet = shown(after).get(1);
        assertEquals(TestApp.text(create, R.id.genderSpin), pet.gender);
        // Joining four stored fields with spaces lets one assertion check them all.
        assertEquals("T-7 Calm Yes White spot", pet.tag_or_chip + " " + pet.behavior + " " + pet.spray_or_neuter + " " + pet.markings);
        assertArrayEquals(photo, served(pet.image));
        // Both the photo and the proof must be served back byte for byte as picked.
        assertArrayEquals(proof, served(pet.proof_image));
    }

    @Test
    public void aTappedCardOpensItsDashboardWhoseOptionsOpenTheirScreens() throws Exception {
        Your_Cards main = threeCards();
        ActivityCardAll list = TestApp.cardList(main.email, 3);
        // The session's card data is read after each option to confirm it still holds the tapped
        // card.
        SessionManager session = new SessionManager(TestApp.context());

        PersonDashboardActivity person = TestApp.openCard(list, 1, PersonDashboardActivity.class);
        assertEquals("Max Lee", TestApp.text(person, R.id.txtname));
        // Flipping the card reveals the options; the wait covers their visibility change.
        person.findViewById(R.id.llViewDetail).performClick();
        TestApp.waitUntil(() -> person.findViewById(R.id.llOption).getVisibility() == View.VISIBLE);
        // Each row pairs an option button with the screen it must start; the person dashboard has
        // twelve rows.
        Object[][] personOptions = {
                {R.id.btn_basicInformation, PersonBasicInformation_Activity.class}, {R.id.btn_madications, Activity_Medication.class},
                {R.id.btn_visits, MedicalVisit_Activity.class}, {R.id.btn_lab_result, Lab_results_Activity.class},
                {R.id.btn_medical_condition, Activity_MedicalCondition.class}, {R.id.btn_allergies, Activity_Alergy.class},
                {R.id.btn_surgeries, Activity_Surgery.class}, {R.id.btn_immunizations, Activity_Immunization.class},
                {R.id.btn_emergency_codition, Activity_EmergencyContact.class}, {R.id.btn_insurance_card, Activity_InsuranceCard.class},
                {R.id.btnShare, ShareSubscribeActivity.class}, {R.id.txt_setting, Activity_Setting.class}};
        for (Object[] option : personOptions) {
            person.findViewById((int) option[0]).performClick();
            // started waits for the launch, so each click is checked against the screen it
            // actually opened.
            assertEquals(((Class<?>) option[1]).getName(), started(person));
            assertEquals("Max", session.getCardData().firstName);
        }

        PetDashboardActivity pet = TestApp.openCard(list, 1, PetDashboardActivity.class);
        assertEquals("Rex", TestApp.text(pet, R.id.txtname));
        assertEquals("Beagle", TestApp.text(pet, R.id.txtBreed));
        pet.findViewById(R.id.llViewDetail).performClick();
        TestApp.waitUntil(() -> pet.findViewById(R.id.llOption).getVisibility() == View.VISIBLE);
        // The pet dashboard has eleven options, including diet, vaccinations and vet visits, which
        // the person table lacks.
        Object[][] petOptions = {
                {R.id.btn_basicInformation, Pet_BasicInformation_Activity.class}, {R.id.btn_madications, Activity_Medication.class},
                {R.id.btn_labsRadiology, Lab_results_Activity.class}, {R.id.btn_medical_condition, Activity_MedicalCondition.class},
                {R.id.btn_allergies, Activity_Alergy.class}, {R.id.btn_surgeries, Activity_Surgery.class},
                {R.id.btn_special_diet, Activity_Special_Diet.class}, {R.id.btn_vaccinations, Activity_Vaccinations.class},
                {R.id.btn_insurance_card, Activity_InsuranceCard.class}, {R.id.btn_vetvits, Activity_Vet_Visit.class},
                {R.id.btnShare, ShareSubscribeActivity.class}};
        for (Object[] option : petOptions) {
            pet.findViewById((int) option[0]).performClick();
            assertEquals(((Class<?>) option[1]).getName(), started(pet));
            assertEquals("Rex", session.getCardData().firstName);
        }
    }

    @Test
    public void removingAnAddedPersonAndAPetDeletesThemAndTheListDropsThem() throws Exception {
        Your_Cards main = threeCards();
        ActivityCardAll list = TestApp.cardList(main.email, 3);

        PersonDashboardActivity person = TestApp.openCard(list, 1, PersonDashboardActivity.class);
        remove(person);
        // After the added person is removed, the list reopens with two cards, and the pet moves up
        // to index 1.
        ActivityCardAll two = TestApp.next(person, ActivityCardAll.class);
        TestApp.waitForCards(two, 2);
        assertEquals("Rex", shown(two).get(1).firstName);

        PetDashboardActivity pet = TestApp.openCard(two, 1, PetDashboardActivity.class);
        remove(pet);
        ActivityCardAll one = TestApp.next(pet, ActivityCardAll.class);
        TestApp.waitForCards(one, 1);
        assertEquals("Ann", TestApp.text(TestApp.topCard(one), R.id.txtName));
        // The server confirms that only the main profile is left.
        assertEquals(1, stored(main.userId).your_cards.size());

        PersonDashboardActivity own = TestApp.openCard(one, 0, PersonDashboardActivity.class);
        assertEquals(View.GONE, own.findViewById(R.id.btnRemove).getVisibility()); // the main profile can't be removed
    }

    @Test
    public void removingACardGoneFromTheServerShowsTheServersMessage() throws Exception {
        Your_Cards main = threeCards();
        ActivityCardAll list = TestApp.cardList(main.email, 3);
        PersonDashboardActivity person = TestApp.openCard(list, 1, PersonDashboardActivity.class);
        // Takes the added person's ids from the list and deletes that person through the service
        // while its dashboard is still open.
        Your_Cards max = shown(list).get(1);
        // personId is held as a string, so it is parsed for the call.
        assertFalse(Soap.apiDeletePerson(max.userId, Integer.parseInt(max.personId), TestApp.context()).error);

        remove(person);
        // The server's own error text is shown, and the next assertion checks that no screen was
        // started.
        assertEquals("Profile not found", TestApp.dialogMessage());
        assertNull(shadowOf(person).getNextStartedActivity());
    }

    @Test
    public void createPetProfileRefusesEmptyRequiredFields() {
        // Built with no intent and no login, so only the form's own field checks run.
        Create_Pet_Profile_Activity screen = Robolectric.buildActivity(Create_Pet_Profile_Activity.class).setup().get();
        View save = screen.findViewById(R.id.btnnextProfile);
        save.performClick();
        // The first name is checked first; once it is filled, the birthday is the next missing
        // field.
        assertEquals(screen.getString(R.string.val_firstname), TestApp.dialogMessage());
        ((EditText) screen.findViewById(R.id.edtfirstname)).setText("Rex");
        save.performClick();
        assertEquals(screen.getString(R.string.val_DOB), TestApp.dialogMessage());
        // Neither failed save leaves the form.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void thePetsPhotoAsksOnceAndSurvivesTheCameraRecreatingTheForm() throws Exception {
        Your_Cards main = TestApp.loggedInWithCard();
        ActivityCardAll list = TestApp.cardList(main.email, 1);
        list.findViewById(R.id.imgAddCard).performClick();
        Activity_Choose_profile_card choose = TestApp.next(list, Activity_Choose_profile_card.class);
        choose.findViewById(R.id.imgPet).performClick();
        Create_Pet_Profile_Activity create = TestApp.next(choose, Create_Pet_Profile_Activity.class);
        // The same photo checks as for the person form, here on the pet form.
        assertFalse(TestApp.asksAgainWhenDenied(create, create.findViewById(R.id.imgphoto)));
        Intent crop = TestApp.photoAfterRecreate(create, create.findViewById(R.id.imgphoto));
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals(create.getFilesDir(), new File(crop.getStringExtra("image-path")).getParentFile());
    }
}
