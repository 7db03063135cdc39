/*
 * Exercises the vaccination screens under Robolectric: the list adapter's row recycling, the add
 * form's field checks and photo handling, and a full add, list, edit and delete round trip. Most
 * tests build a pet card through TestApp, open the vaccinations list from that card's dashboard,
 * and then drive the add or edit form by clicks and typing. After each change they wait for the
 * list adapter to show it. The private helper stores a vaccination through Soap.apiAddVaccination,
 * so the reload, odd-date and notification tests start with one record. A date is picked once but
 * read back in three forms: on the new form, in the stored record and on the edit form.
 */
package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.meldatra.app.adapter.ListVaccinationAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.VaccinationData;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.SessionManager;
import com.meldatra.app.utils.Soap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Robolectric makes the activities, views and dialogs real Android objects on the JVM, so clicks
 * and dialogs can be driven directly.
 */
@RunWith(RobolectricTestRunner.class)
public class VaccinationTest {

    @Test
    public void aRowReusedForAVaccinationWithEmptyFieldsShowsNoneOfThePreviousOnesText() {
        VaccinationData rabies = new VaccinationData();
        rabies.name = "Rabies";
        rabies.type = "Booster";
        rabies.address = "1 Main St";
        VaccinationData empty = new VaccinationData();
        // Empty strings are used, so each assertion below can only pass if binding the empty
        // record overwrites the text that the rabies record left in the recycled row.
        empty.name = empty.type = empty.address = "";
        ListView list = new ListView(TestApp.context());
        // The adapter is built with null as its first argument and only the shared context, so
        // just getView is exercised here.
        ListVaccinationAdapter adapter = new ListVaccinationAdapter(null, TestApp.context(), new ArrayList<>(Arrays.asList(rabies, empty)), false, 0, 1, false);
        View row = adapter.getView(1, adapter.getView(0, null, list), list); // the ListView recycles the rabies row
        assertEquals("", TestApp.text(row, R.id.txt_time));
        assertEquals("", TestApp.text(row, R.id.txt_food));
        assertEquals("", TestApp.text(row, R.id.txt_portion));
    }

    @Test
    public void aVaccinationIsAddedListedEditedAndDeleted() throws Exception {
        // The list is reached through the pet card's dashboard button, the same way the app opens
        // it.
        Activity_Vaccinations list = TestApp.option(TestApp.dashboard(TestApp.petCard()), R.id.btn_vaccinations, Activity_Vaccinations.class);
        list.findViewById(R.id.txt_add).performClick();
        Add_Vaccinations_Activity add = TestApp.next(list, Add_Vaccinations_Activity.class);
        TestApp.type(add, R.id.txtName, "Rabies");
        TestApp.type(add, R.id.txtType, "Booster");
        TestApp.type(add, R.id.txtVet, "Dr. Paws");
        TestApp.type(add, R.id.txtAddress, "1 Main St");
        TestApp.type(add, R.id.txtReason, "Yearly");
        add.findViewById(R.id.txtDate).performClick();
        // The picker's month is zero-based, so month 2 shows as 03, and the form displays the date
        // month first with slashes.
        TestApp.pickDate(2024, 2, 15);
        assertEquals("03/15/2024", TestApp.text(add, R.id.txtDate));
        // A photo entry with no backing file is attached, yet the saved record must still carry
        // exactly one document.
        TestApp.choosePhotoWithoutItsFile(add, add.findViewById(R.id.photo));
        add.findViewById(R.id.txt_save).performClick();
        // The vaccination form reports success with the medication success string.
        assertEquals(add.getString(R.string.successMedication), TestApp.dialogMessage());

        TestApp.returnTo(list);
        ListView rows = list.findViewById(R.id.lst_special_diet);
        // The count is polled rather than read once, because the list refills after returning to
        // it.
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 1);
        VaccinationData saved = (VaccinationData) rows.getAdapter().getItem(0);
        assertEquals("Rabies", saved.name);
        // The stored date is day first with dashes, unlike the month-first form shown while
        // adding.
        assertEquals("15-03-2024", saved.vaccination_date);
        assertEquals(1, saved.documents.size());

        TestApp.row(rows, 0).findViewById(R.id.txt_edit).performClick();
        Add_Vaccinations_Activity edit = TestApp.next(list, Add_Vaccinations_Activity.class);
        assertEquals("Rabies", TestApp.text(edit, R.id.txtName));
        // The edit form shows the same day day first with slashes, a third format built from the
        // stored one.
        assertEquals("15/03/2024", TestApp.text(edit, R.id.txtDate));
        // txtEdit is clicked before typing, so the reason can be changed on the opened record.
        edit.findViewById(R.id.txtEdit).performClick();
        TestApp.type(edit, R.id.txtReason, "Booster due");
        edit.findViewById(R.id.txt_save).performClick();
        assertEquals(edit.getString(R.string.successMedication), TestApp.dialogMessage());
        TestApp.returnTo(list);
        // Waits for a reload that carries the new reason, since the old row stays in the adapter
        // until then.
        TestApp.waitUntil(() -> "Booster due".equals(((VaccinationData) rows.getAdapter().getItem(0)).reason));
        VaccinationData edited = (VaccinationData) rows.getAdapter().getItem(0);
        // Changing only the reason must leave the stored date and the single document as they
        // were.
        assertEquals("15-03-2024", edited.vaccination_date);
        assertEquals(1, edited.documents.size());

        TestApp.row(rows, 0).findViewById(R.id.txt_edit).performClick();
        Add_Vaccinations_Activity delete = TestApp.next(list, Add_Vaccinations_Activity.class);
        delete.findViewById(R.id.btndel).performClick();
        // Deleting first asks for confirmation, and only the positive button removes the record
        // and finishes the form.
        assertEquals(delete.getString(R.string.confrmdelet), TestApp.dialogMessage());
        TestApp.tapDialog(DialogInterface.BUTTON_POSITIVE);
        TestApp.waitUntil(delete::isFinishing);
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void addVaccinationRefusesEachEmptyFieldInTurn() {
        Your_Cards card = new Your_Cards();
        card.is_type = 2;
        // The form is built directly below, so the card it works on is put into the session first.
        new SessionManager(TestApp.context()).saveCardData(card);
        Add_Vaccinations_Activity add = Robolectric.buildActivity(Add_Vaccinations_Activity.class).setup().get();

        // Each save is refused with a message for the first empty field, in the order vaccine,
        // type, vet, address and date; filling one field moves the message to the next.
        add.findViewById(R.id.txt_save).performClick();
        assertEquals("Please enter vaccine", TestApp.dialogMessage());
        TestApp.type(add, R.id.txtName, "Rabies");
        add.findViewById(R.id.txt_save).performClick();
        assertEquals("Please enter vaccine type", TestApp.dialogMessage());
        TestApp.type(add, R.id.txtType, "Booster");
        add.findViewById(R.id.txt_save).performClick();
        assertEquals("Please enter vet", TestApp.dialogMessage());
        TestApp.type(add, R.id.txtVet, "Dr. Paws");
        add.findViewById(R.id.txt_save).performClick();
        assertEquals("Please enter Address", TestApp.dialogMessage());
        TestApp.type(add, R.id.txtAddress, "1 Main St");
        add.findViewById(R.id.txt_save).performClick();
        assertEquals("Please enter date", TestApp.dialogMessage());
    }

    /** A vaccination the stand-in already holds for the pet. */
    private static void vaccination(Your_Cards pet, String date) throws Exception {
        // Stores the record through the same Soap call the form uses, with an empty image and no
        // documents, and fails at once if the reply reports an error.
        assertFalse(Soap.apiAddVaccination(String.valueOf(pet.cardid), "0", String.valueOf(pet.userId), String.valueOf(pet.petId),
                "Rabies", "Booster", "Dr. Paws", "1 Main St", date, "Yearly", "", new ArrayList<>(), TestApp.context()).error);
    }

    @Test
    public void aReloadChangesTheVaccinationsOnTheMainThreadAndAFailedOneSaysWhy() throws Exception {
        Your_Cards pet = TestApp.petCard();
        Activity_Vaccinations list = TestApp.option(TestApp.dashboard(pet), R.id.btn_vaccinations, Activity_Vaccinations.class);
        // The screen's first load settles before a record is added behind its back, so the next
        // reload has a real change to pick up.
        TestApp.settled();
        vaccination(pet, "2024-03-15");
        ListView rows = list.findViewById(R.id.lst_special_diet);
        // The shared TestApp checks require that the reloaded rows reach the adapter on the main
        // thread and that a failed reload shows its cause.
        TestApp.assertReloadTakenOnTheMainThread(list, rows);
        TestApp.assertFailedReloadSaysWhy(list);
    }

    @Test
    public void theVaccinationsPhotoAsksOnceAndSurvivesTheCameraRecreatingTheForm() throws Exception {
        Activity_Vaccinations list = TestApp.option(TestApp.dashboard(TestApp.petCard()), R.id.btn_vaccinations, Activity_Vaccinations.class);
        list.findViewById(R.id.txt_add).performClick();
        Add_Vaccinations_Activity add = TestApp.next(list, Add_Vaccinations_Activity.class);
        // After a denial the photo button must not prompt for the permission again.
        assertFalse(TestApp.asksAgainWhenDenied(add, add.findViewById(R.id.photo)));
        // The form is recreated as if the camera had pushed it out; the photo must still lead to
        // CropImage with an image path inside the app's files directory.
        Intent crop = TestApp.photoAfterRecreate(add, add.findViewById(R.id.photo));
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals(add.getFilesDir(), new File(crop.getStringExtra("image-path")).getParentFile());
    }

    @Test
    public void aVaccinationWhoseDateIsNotADayOpensForEditing() throws Exception {
        Your_Cards pet = TestApp.petCard();
        // A month and year with no day is stored as the date, and the edit form must still open
        // and show it unchanged.
        vaccination(pet, "03/2024");
        Activity_Vaccinations list = TestApp.option(TestApp.dashboard(pet), R.id.btn_vaccinations, Activity_Vaccinations.class);
        TestApp.row(list.findViewById(R.id.lst_special_diet), 0).findViewById(R.id.txt_edit).performClick();
        Add_Vaccinations_Activity edit = TestApp.next(list, Add_Vaccinations_Activity.class);
        assertEquals("Rabies", TestApp.text(edit, R.id.txtName));
        assertEquals("03/2024", TestApp.text(edit, R.id.txtDate));
    }

    @Test
    public void aVaccinationOpenedFromANotificationBeforeAnyCardIsOpenedIsDeletedThere() throws Exception {
        Your_Cards pet = TestApp.petCard();
        vaccination(pet, "2024-03-15");
        // The record is opened from a push for this pet with code "13" before any card has been
        // opened, and is deleted from there.
        TestApp.deleteFromPetPush(pet, "13", Add_Vaccinations_Activity.class);
    }
}
