/*
 * Robolectric tests for medical visits, driven through MedicalVisit_Activity, Add_MedicalVisit and
 * Soap.apiMedicalVisitMainuser. The tests cover recycled list rows, a full add, edit and delete
 * run, the form's required fields, photo removal and how stored dates come back into the form. The
 * physician is picked from a WheelView shown in a bottom dialog; pickPhysician does that pick.
 * Steps that depend on the list's reloads or the form's background loading go through
 * TestApp.waitUntil or TestApp.settled before they assert.
 */
package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.meldatra.app.adapter.List_MedicalAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.DocumentImage;
import com.meldatra.app.model.MedicalData;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.Soap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MedicalVisitTest {

    @Test
    public void aRowReusedForAVisitWithEmptyFieldsShowsNoneOfThePreviousOnesText() {
        // Builds two visits by hand so List_MedicalAdapter can be tested without a screen or a
        // network call.
        MedicalData checkup = new MedicalData();
        checkup.visitType = "Checkup";
        checkup.visitDate = "02-01-2024";
        checkup.physician = "Dr. Gray";
        checkup.diagnosis = "Flu";
        MedicalData empty = new MedicalData();
        // All four fields of the second visit are empty strings, which must blank a reused row.
        empty.visitType = empty.visitDate = empty.physician = empty.diagnosis = "";
        ListView list = new ListView(TestApp.context());
        List_MedicalAdapter adapter = new List_MedicalAdapter(TestApp.context(), new ArrayList<>(Arrays.asList(checkup, empty)), false, 0, 1, false);
        View row = adapter.getView(1, adapter.getView(0, null, list), list); // the ListView recycles the checkup's row
        // The recycled row must show none of Checkup, 02-01-2024, Dr. Gray or Flu.
        assertEquals("", TestApp.text(row, R.id.txt_typemedical));
        assertEquals("", TestApp.text(row, R.id.txt_datemedical));
        assertEquals("", TestApp.text(row, R.id.txt_physicanmedical));
        assertEquals("", TestApp.text(row, R.id.txt_dignosismedical));
    }

    @Test
    public void aVisitIsAddedWithItsPhysicianOnTheWheelListedEditedAndDeleted() throws Exception {
        // Starts from a logged-in user with one card, opens its dashboard and taps the visits
        // option.
        MedicalVisit_Activity list = TestApp.option(TestApp.dashboard(TestApp.loggedInWithCard()), R.id.btn_visits, MedicalVisit_Activity.class);
        list.findViewById(R.id.txt_add).performClick();
        Add_MedicalVisit add = TestApp.next(list, Add_MedicalVisit.class);
        TestApp.type(add, R.id.txt_type, "Checkup");
        assertEquals("Add New", pickPhysician(add, 0)); // no visit yet: the wheel offers only a new name
        TestApp.type(add, R.id.txt_physician, "Dr. Gray");
        add.findViewById(R.id.txt_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March and the pick is 5 March 2024. It
        // is shown as 05/03/2024 and stored as 05-03-2024.
        picker.updateDate(2024, 2, 5);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the queued main-looper work so the picked date is in txt_date before the next field
        // is typed.
        shadowOf(Looper.getMainLooper()).idle();
        TestApp.type(add, R.id.txt_reson, "Cough");
        TestApp.type(add, R.id.txt_diagnosis, "Cold");
        TestApp.choosePhotoWithoutItsFile(add, add.findViewById(R.id.photo));
        add.findViewById(R.id.txt_save).performClick();
        assertEquals(add.getString(R.string.success), TestApp.dialogMessage());

        TestApp.returnTo(list);
        ListView rows = list.findViewById(R.id.lst_medical_result);
        // The list reloads when the test returns to it, so the count is polled until the saved
        // visit appears.
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 1);
        MedicalData saved = (MedicalData) rows.getAdapter().getItem(0);
        assertEquals("Dr. Gray", saved.physician);
        assertEquals("Cold", saved.diagnosis);
        assertEquals(1, saved.documents.size());
        View row = rows.getAdapter().getView(0, null, rows);
        // The row shows the date as day/month/year with slashes.
        assertEquals("05/03/2024", ((TextView) row.findViewById(R.id.txt_datemedical)).getText().toString());

        row.findViewById(R.id.txt_editmediacal).performClick();
        Add_MedicalVisit edit = TestApp.next(list, Add_MedicalVisit.class);
        // The edit form puts the stored date back into txt_date in the same slash form the list
        // uses.
        assertEquals("05/03/2024", ((TextView) edit.findViewById(R.id.txt_date)).getText().toString());
        edit.findViewById(R.id.txtEdit).performClick();
        TestApp.type(edit, R.id.txt_type, "Follow-up");
        TestApp.waitUntil(() -> edit.physicianArray.size() == 2); // "Add New" and the physicians read back from the stand-in
        // Index 1 on the wheel is the physician from the earlier visit, after Add New at index 0.
        assertEquals("Dr. Gray", pickPhysician(edit, 1));
        // Tapping Done with that row selected writes the name into txt_physician.
        assertEquals("Dr. Gray", ((TextView) edit.findViewById(R.id.txt_physician)).getText().toString());
        edit.findViewById(R.id.txt_save).performClick();
        assertEquals(edit.getString(R.string.success), TestApp.dialogMessage());

        TestApp.returnTo(list);
        // Waits for a reload that carries the new visit type, because the adapter may still hold
        // the old item.
        TestApp.waitUntil(() -> "Follow-up".equals(((MedicalData) rows.getAdapter().getItem(0)).visitType));
        saved = (MedicalData) rows.getAdapter().getItem(0);
        // The edit kept the date, stored as 05-03-2024, and the one document.
        assertEquals("05-03-2024", saved.visitDate);
        assertEquals(1, saved.documents.size());

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.txt_editmediacal).performClick();
        Add_MedicalVisit delete = TestApp.next(list, Add_MedicalVisit.class);
        delete.findViewById(R.id.txtEdit).performClick();
        // Delete is tapped after txtEdit, and the confirmation dialog asks before anything is
        // removed.
        delete.findViewById(R.id.btndel).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(delete.getString(R.string.confrmdelet), TestApp.dialogMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(delete::isFinishing);
        TestApp.returnTo(list);
        // After the confirmed delete, the reload must leave the list empty and show llNoData.
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 0);
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoData).getVisibility());
    }

    @Test
    public void addVisitRefusesAnEmptyTypePhysicianOrDate() throws Exception {
        TestApp.loggedInWithCard();
        Add_MedicalVisit add = TestApp.open(Add_MedicalVisit.class, new Intent(TestApp.context(), Add_MedicalVisit.class));
        add.findViewById(R.id.txt_save).performClick();
        // Each save with a blank field shows that field's message. Each later step fills one more
        // field, which checks the order type, physician, date.
        assertEquals(add.getString(R.string.type), TestApp.dialogMessage());
        TestApp.type(add, R.id.txt_type, "Checkup");
        add.findViewById(R.id.txt_save).performClick();
        assertEquals(add.getString(R.string.physician), TestApp.dialogMessage());
        TestApp.type(add, R.id.txt_physician, "Dr. Gray");
        add.findViewById(R.id.txt_save).performClick();
        assertEquals(add.getString(R.string.date), TestApp.dialogMessage());
    }

    /** Taps the physician field, selects a row of the wheel in its bottom dialog and taps Done; answers the row. */
    private static String pickPhysician(Add_MedicalVisit screen, int index) {
        // Tapping the physician field opens the bottom dialog, which is the latest dialog shown.
        screen.findViewById(R.id.txt_physician).performClick();
        Dialog sheet = ShadowDialog.getLatestDialog();
        WheelView wheel = sheet.findViewById(R.id.wheel_view_wv);
        wheel.setSelection(index);
        // The item is read before Done is tapped, so the value returned is the row that was
        // selected.
        String item = wheel.getSelectedItem();
        sheet.findViewById(R.id.txt_done).performClick();
        return item;
    }

    @Test
    public void theFormAsksForStorageOnceAndKeepsItsCameraPhotoInItsOwnFilesAcrossRecreation() throws Exception {
        TestApp.loggedInWithCard();
        Add_MedicalVisit add = TestApp.open(Add_MedicalVisit.class, new Intent(TestApp.context(), Add_MedicalVisit.class));
        TestApp.settled();
        // Waits for the form's loading first. After storage is denied, the form must not ask for
        // it again on the same tap.
        assertFalse(TestApp.asksAgainWhenDenied(add, add.findViewById(R.id.photo)));
        Intent crop = TestApp.photoAfterRecreate(add, add.findViewById(R.id.photo));
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // The image path given to CropImage sits directly in the app's getFilesDir, even after the
        // form was recreated.
        assertEquals(add.getFilesDir(), new File(crop.getStringExtra("image-path")).getParentFile());
    }

    @Test
    public void removedStoredPhotosQueueTheirOwnDocuments() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        assertFalse(Soap.apiMedicalVisitMainuser(String.valueOf(card.cardid), "0", String.valueOf(card.userId), "0", "Checkup",
                "Dr. Gray", "Cough", "Cold", "2024-03-05", TestApp.photos(3), new ArrayList<>(), TestApp.context()).error);
        MedicalVisit_Activity list = TestApp.option(TestApp.dashboard(card), R.id.btn_visits, MedicalVisit_Activity.class);
        ListView rows = list.findViewById(R.id.lst_medical_result);
        View row = TestApp.row(rows, 0);
        List<DocumentImage> stored = ((MedicalData) rows.getAdapter().getItem(0)).documents;

        // the first photo, then the last (second by then): the middle one stays
        row.findViewById(R.id.txt_editmediacal).performClick();
        Add_MedicalVisit edit = TestApp.next(list, Add_MedicalVisit.class);
        TestApp.settled();
        edit.findViewById(R.id.txtEdit).performClick();
        // Removing index 0 and then index 1 of [p0, p1, p2] leaves [p1], because after the first
        // removal the old p2 sits at index 1.
        TestApp.removePhoto(edit, 0);
        TestApp.removePhoto(edit, 1);
        // A new photo is added too, so the save sends two documents: the kept p1 and the new one.
        TestApp.choosePhoto(edit, edit.findViewById(R.id.photo));
        edit.findViewById(R.id.txt_save).performClick();
        assertEquals(edit.getString(R.string.success), TestApp.dialogMessage());
        TestApp.confirm();
        TestApp.returnTo(list);
        TestApp.settled();
        List<DocumentImage> kept = ((MedicalData) rows.getAdapter().getItem(0)).documents;
        assertEquals(2, kept.size());
        // The first of the two kept documents is the middle photo that was stored.
        assertEquals(stored.get(1).documentURL, kept.get(0).documentURL);

        // a stored photo removed after a new one was added is queued too
        TestApp.row(rows, 0).findViewById(R.id.txt_editmediacal).performClick();
        edit = TestApp.next(list, Add_MedicalVisit.class);
        TestApp.settled();
        edit.findViewById(R.id.txtEdit).performClick();
        // With [k0, k1] stored, adding a photo gives [k0, k1, new]. Removing index 0 must still
        // queue k0's documentId, not the new photo.
        TestApp.choosePhoto(edit, edit.findViewById(R.id.photo));
        TestApp.removePhoto(edit, 0);
        assertEquals(Arrays.asList(kept.get(0).documentId), edit.removeimgarr); // what the save sends as removeDocuments
    }

    @Test
    public void aStoredDateThatIsEmptyOrNotDayMonthYearOpensInTheForm() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        // One visit is stored with an empty date and one with 05.03.2024. Appending the date to
        // the type tells the two rows apart, so the empty one is typed "Checkup ".
        for (String date : new String[]{"", "05.03.2024"}) {
            assertFalse(Soap.apiMedicalVisitMainuser(String.valueOf(card.cardid), "0", String.valueOf(card.userId), "0", "Checkup " + date,
                    "Dr. Gray", "Cough", "Cold", date, new ArrayList<>(), new ArrayList<>(), TestApp.context()).error);
        }
        MedicalVisit_Activity list = TestApp.option(TestApp.dashboard(card), R.id.btn_visits, MedicalVisit_Activity.class);
        ListView rows = list.findViewById(R.id.lst_medical_result);
        // Opens the form once for each of the two rows and compares it with that row's own stored
        // item, so the order of the rows does not matter.
        for (int i = 0; i < 2; i++) {
            View row = TestApp.row(rows, i);
            MedicalData stored = (MedicalData) rows.getAdapter().getItem(i);
            row.findViewById(R.id.txt_editmediacal).performClick();
            Add_MedicalVisit edit = TestApp.next(list, Add_MedicalVisit.class);
            assertEquals(stored.visitType, TestApp.text(edit, R.id.txt_type));
            // The form shows the stored date text as it is, whether empty or with dots, and the
            // diagnosis still loads around it.
            assertEquals(stored.visitDate, TestApp.text(edit, R.id.txt_date));
            assertEquals("Cold", TestApp.text(edit, R.id.txt_diagnosis));
        }
    }

    @Test
    public void aReloadChangesTheListOnTheMainThreadAndAFailedOneSaysWhy() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        MedicalVisit_Activity list = TestApp.option(TestApp.dashboard(card), R.id.btn_visits, MedicalVisit_Activity.class);
        TestApp.settled();
        // Stores a visit after the list has already loaded, so the list can show it only after a
        // reload.
        assertFalse(Soap.apiMedicalVisitMainuser(String.valueOf(card.cardid), "0", String.valueOf(card.userId), "0", "Checkup",
                "Dr. Gray", "Cough", "Cold", "2024-03-05", new ArrayList<>(), new ArrayList<>(), list).error);
        ListView rows = list.findViewById(R.id.lst_medical_result);
        // The first check reloads rows and expects the new visit to reach the adapter on the main
        // thread. The second makes a reload fail and expects the reason to be shown.
        TestApp.assertReloadTakenOnTheMainThread(list, rows);
        TestApp.assertFailedReloadSaysWhy(list);
    }
}
