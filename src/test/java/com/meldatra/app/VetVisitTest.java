/*
 * Covers the vet-visit screens the same way as the vaccination tests: row recycling in the list
 * adapter, field checks, photo handling, reloads, a record with no date, and entry from a
 * notification. Its own subject is the physician field, which is filled from a wheel dialog
 * listing the physicians already stored for the user. With none stored, pressing done on the wheel
 * makes the field typeable, and the typed name is offered on later visits. The visitBy helper
 * stores one visit first, so a physician is known before a form opens. The main round trip adds a
 * second visit beside that one, edits it and deletes it, and checks that the first visit survives.
 */
package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.meldatra.app.adapter.ListVetVisitAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.VetVisitData;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.Soap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VetVisitTest {

    /** A visit the stand-in already holds for the pet, so that it knows the physician's name. */
    private static void visitBy(Your_Cards pet, String physician) throws Exception {
        // Stores a checkup with a fixed type, a year-first date, reason and diagnosis, an empty
        // image and no documents; an error reply fails the calling test at once.
        assertFalse(Soap.apiAddVetVisit(String.valueOf(pet.cardid), "0", String.valueOf(pet.userId), String.valueOf(pet.petId),
                physician, "Checkup", "2024-01-10", "Cough", "Cold", "", new ArrayList<>(), TestApp.context()).error);
    }

    @Test
    public void aRowReusedForAVisitWithEmptyFieldsShowsNoneOfThePreviousOnesText() {
        VetVisitData checkup = new VetVisitData();
        checkup.visit_date = "10-01-2024";
        checkup.visit_physician = "Dr. Herriot";
        checkup.visit_type = "Checkup";
        checkup.visit_reason = "Cough";
        VetVisitData empty = new VetVisitData();
        empty.visit_date = empty.visit_physician = empty.visit_type = empty.visit_reason = "";
        ListView list = new ListView(TestApp.context());
        // Unlike the vaccination adapter, this one takes no activity, only the context and the
        // records.
        ListVetVisitAdapter adapter = new ListVetVisitAdapter(TestApp.context(), new ArrayList<>(Arrays.asList(checkup, empty)), false, 0, 1, false);
        View row = adapter.getView(1, adapter.getView(0, null, list), list); // the ListView recycles the checkup's row
        // All four fields the checkup filled must be cleared, not left over from the recycled row.
        assertEquals("", TestApp.text(row, R.id.txtDate));
        assertEquals("", TestApp.text(row, R.id.txtPhysician));
        assertEquals("", TestApp.text(row, R.id.txtVisitType));
        assertEquals("", TestApp.text(row, R.id.txtReason));
    }

    @Test
    public void aVetVisitIsAddedWithAKnownPhysicianListedEditedAndDeleted() throws Exception {
        Your_Cards pet = TestApp.petCard();
        visitBy(pet, "Dr. Herriot");
        Activity_Vet_Visit list = TestApp.option(TestApp.dashboard(pet), R.id.btn_vetvits, Activity_Vet_Visit.class);
        ListView rows = list.findViewById(R.id.lst_special_diet);
        // The stored visit must be listed before adding, so the new visit lands at index 1 and the
        // checks below can find it there.
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 1);
        list.findViewById(R.id.txt_add).performClick();
        Add_Vet_Visit_Activity add = TestApp.next(list, Add_Vet_Visit_Activity.class);
        // Waits for the dialog the form shows on opening to close, so the latest dialog after the
        // next click is the physician wheel.
        TestApp.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        add.findViewById(R.id.txtPhysician).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.wheel_view_wv)).setSelection(0);
        // Pressing done with the first entry selected writes that known physician into the field.
        wheel.findViewById(R.id.txt_done).performClick();
        assertEquals("Dr. Herriot", TestApp.text(add, R.id.txtPhysician));
        TestApp.type(add, R.id.txtType, "Dental");
        add.findViewById(R.id.txtDate).performClick();
        // The month is zero-based, so 4 shows as 05 on the new form.
        TestApp.pickDate(2024, 4, 20);
        assertEquals("05/20/2024", TestApp.text(add, R.id.txtDate));
        TestApp.type(add, R.id.txtReason, "Tartar");
        TestApp.type(add, R.id.txt_diagnosis, "Cleaning");
        TestApp.choosePhotoWithoutItsFile(add, add.findViewById(R.id.photo));
        add.findViewById(R.id.txt_save).performClick();
        assertEquals(add.getString(R.string.successMedication), TestApp.dialogMessage());

        TestApp.returnTo(list);
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 2);
        // The new visit is second, after the stored one.
        VetVisitData saved = (VetVisitData) rows.getAdapter().getItem(1);
        assertEquals("Dr. Herriot", saved.visit_physician);
        assertEquals("Dental", saved.visit_type);
        assertEquals("20-05-2024", saved.visit_date);
        assertEquals(1, saved.documents.size());

        TestApp.row(rows, 1).findViewById(R.id.txt_edit).performClick();
        Add_Vet_Visit_Activity edit = TestApp.next(list, Add_Vet_Visit_Activity.class);
        // The edit form turns the stored dashed date into the day-first slashed form.
        assertEquals("20/05/2024", TestApp.text(edit, R.id.txtDate));
        edit.findViewById(R.id.txtEdit).performClick();
        TestApp.type(edit, R.id.txt_diagnosis, "Cleaned");
        edit.findViewById(R.id.txt_save).performClick();
        assertEquals(edit.getString(R.string.successMedication), TestApp.dialogMessage());
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> "Cleaned".equals(((VetVisitData) rows.getAdapter().getItem(1)).visit_diagnosis));
        // Changing only the diagnosis keeps the stored date and the single document.
        assertEquals("20-05-2024", ((VetVisitData) rows.getAdapter().getItem(1)).visit_date);
        assertEquals(1, ((VetVisitData) rows.getAdapter().getItem(1)).documents.size());

        TestApp.row(rows, 1).findViewById(R.id.txt_edit).performClick();
        Add_Vet_Visit_Activity delete = TestApp.next(list, Add_Vet_Visit_Activity.class);
        delete.findViewById(R.id.btndel).performClick();
        // The positive button of the confirmation removes the visit, and the form then finishes.
        TestApp.tapDialog(DialogInterface.BUTTON_POSITIVE);
        TestApp.waitUntil(delete::isFinishing);
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 1);
        // Only the added visit is gone; the first keeps its physician and type.
        assertEquals("Dr. Herriot", ((VetVisitData) rows.getAdapter().getItem(0)).visit_physician);
        assertEquals("Checkup", ((VetVisitData) rows.getAdapter().getItem(0)).visit_type);
    }

    @Test
    public void withNoPhysicianKnownTheWheelsDoneLetsOneBeTypedWhichTheStandInAnswersNextTime() throws Exception {
        Your_Cards pet = TestApp.petCard();
        Activity_Vet_Visit list = TestApp.option(TestApp.dashboard(pet), R.id.btn_vetvits, Activity_Vet_Visit.class);
        list.findViewById(R.id.txt_add).performClick();
        Add_Vet_Visit_Activity add = TestApp.next(list, Add_Vet_Visit_Activity.class);
        TestApp.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        EditText physician = add.findViewById(R.id.txtPhysician);
        // With no physician stored for the user, the field starts unfocusable, so it can only be
        // filled through the wheel.
        assertFalse(physician.isFocusable());
        physician.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_done).performClick();
        // Pressing done on the empty wheel makes the field focusable, so a new name can be typed.
        assertTrue(physician.isFocusable());
        physician.setText("Dr. Doolittle");
        TestApp.type(add, R.id.txtType, "Checkup");
        add.findViewById(R.id.txtDate).performClick();
        TestApp.pickDate(2024, 4, 20);
        add.findViewById(R.id.txt_save).performClick();
        assertEquals(add.getString(R.string.successMedication), TestApp.dialogMessage());
        // After the save, the physician list for this user holds exactly the typed name, which is
        // what the wheel will offer on the next visit.
        assertEquals(List.of("Dr. Doolittle"), Soap.apiGetVetVisitPhysician(add, String.valueOf(pet.userId)).o);
    }

    @Test
    public void addVetVisitRefusesAnEmptyTypePhysicianOrDate() throws Exception {
        // Only the call's side effect is needed: it sets up a current pet card before the form is
        // built directly.
        TestApp.petCard();
        Add_Vet_Visit_Activity add = Robolectric.buildActivity(Add_Vet_Visit_Activity.class).setup().get();

        // The checks run in the order type, physician, date, and their messages come from string
        // resources rather than literals as in the vaccination form.
        add.findViewById(R.id.txt_save).performClick();
        assertEquals(add.getString(R.string.type), TestApp.dialogMessage());
        TestApp.type(add, R.id.txtType, "Checkup");
        add.findViewById(R.id.txt_save).performClick();
        assertEquals(add.getString(R.string.physician), TestApp.dialogMessage());
        TestApp.type(add, R.id.txtPhysician, "Dr. Herriot");
        add.findViewById(R.id.txt_save).performClick();
        assertEquals(add.getString(R.string.date), TestApp.dialogMessage());
    }

    @Test
    public void aVisitOpenedFromANotificationBeforeAnyCardIsOpenedIsEditedThere() throws Exception {
        Your_Cards pet = TestApp.petCard();
        visitBy(pet, "Dr. Herriot");
        // The list is opened straight from a push for this pet with code "14", before any card has
        // been opened, and the edit must work from there.
        Activity list = TestApp.openFromPetPush(pet, "14");
        ListView rows = list.findViewById(R.id.lst_special_diet);
        TestApp.row(rows, 0).findViewById(R.id.txt_edit).performClick();
        Add_Vet_Visit_Activity edit = TestApp.next(list, Add_Vet_Visit_Activity.class);
        edit.findViewById(R.id.txtEdit).performClick();
        TestApp.type(edit, R.id.txtReason, "Limping");
        edit.findViewById(R.id.txt_save).performClick();
        assertEquals(edit.getString(R.string.successMedication), TestApp.dialogMessage());

        TestApp.returnTo(list);
        // The reload must bring back the new reason on the same first row.
        TestApp.waitUntil(() -> "Limping".equals(((VetVisitData) rows.getAdapter().getItem(0)).visit_reason));
    }

    @Test
    public void aReloadChangesTheVisitsOnTheMainThreadAndAFailedOneSaysWhy() throws Exception {
        Your_Cards pet = TestApp.petCard();
        Activity_Vet_Visit list = TestApp.option(TestApp.dashboard(pet), R.id.btn_vetvits, Activity_Vet_Visit.class);
        // The first load settles before the visit is stored, so the reload checked below has a
        // change to take.
        TestApp.settled();
        visitBy(pet, "Dr. Herriot");
        ListView rows = list.findViewById(R.id.lst_special_diet);
        TestApp.assertReloadTakenOnTheMainThread(list, rows);
        TestApp.assertFailedReloadSaysWhy(list);
    }

    @Test
    public void theVisitsPhotoAsksOnceAndSurvivesTheCameraRecreatingTheForm() throws Exception {
        Activity_Vet_Visit list = TestApp.option(TestApp.dashboard(TestApp.petCard()), R.id.btn_vetvits, Activity_Vet_Visit.class);
        list.findViewById(R.id.txt_add).performClick();
        Add_Vet_Visit_Activity add = TestApp.next(list, Add_Vet_Visit_Activity.class);
        // The form's opening dialog settles first, so the photo tap is not taken by it.
        TestApp.settled();
        assertFalse(TestApp.asksAgainWhenDenied(add, add.findViewById(R.id.photo)));
        Intent crop = TestApp.photoAfterRecreate(add, add.findViewById(R.id.photo));
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals(add.getFilesDir(), new File(crop.getStringExtra("image-path")).getParentFile());
    }

    @Test
    public void aVisitStoredWithoutADateOpensForEditing() throws Exception {
        Your_Cards pet = TestApp.petCard();
        // The visit is stored with an empty date string.
        assertFalse(Soap.apiAddVetVisit(String.valueOf(pet.cardid), "0", String.valueOf(pet.userId), String.valueOf(pet.petId),
                "Dr. Herriot", "Checkup", "", "Cough", "Cold", "", new ArrayList<>(), TestApp.context()).error);
        Activity_Vet_Visit list = TestApp.option(TestApp.dashboard(pet), R.id.btn_vetvits, Activity_Vet_Visit.class);
        TestApp.row(list.findViewById(R.id.lst_special_diet), 0).findViewById(R.id.txt_edit).performClick();
        Add_Vet_Visit_Activity edit = TestApp.next(list, Add_Vet_Visit_Activity.class);
        assertEquals("Checkup", TestApp.text(edit, R.id.txtType));
        assertEquals("Cough", TestApp.text(edit, R.id.txtReason));
        // An empty stored date shows as an empty field instead of stopping the form from opening.
        assertEquals("", TestApp.text(edit, R.id.txtDate));
    }

    @Test
    public void aVisitOpenedFromANotificationBeforeAnyCardIsOpenedIsDeletedThere() throws Exception {
        Your_Cards pet = TestApp.petCard();
        visitBy(pet, "Dr. Herriot");
        // Opening from the push with code "14" before any card is opened must reach the visit form
        // and delete the stored visit there.
        TestApp.deleteFromPetPush(pet, "14", Add_Vet_Visit_Activity.class);
    }
}
