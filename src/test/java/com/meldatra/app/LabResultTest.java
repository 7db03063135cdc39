/*
 * Robolectric tests for the lab results feature, driven through the real screens and the Soap
 * calls. Most tests log in with a card through TestApp, open Lab_results_Activity from the
 * dashboard, go to Add_labResult through its add or edit buttons, then come back and read the
 * items of the list's adapter. Some tests first store a result directly with Soap.apiLabResult, so
 * the list's own load has to pick it up. Steps that depend on background work go through
 * TestApp.waitUntil or TestApp.settled before they assert.
 */
package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.adapter.List_LabResultAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.DocumentImage;
import com.meldatra.app.model.LabAllData;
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
public class LabResultTest {

    @Test
    public void aRowReusedForALabResultWithEmptyFieldsShowsNoneOfThePreviousOnesText() {
        // Builds two items by hand so List_LabResultAdapter can be tested without a screen or a
        // network call.
        LabAllData blood = new LabAllData();
        blood.clinic = "City Lab";
        blood.reason = "Blood count";
        blood.date = "02-01-2024";
        LabAllData empty = new LabAllData();
        // The chained assignment sets all three fields of the second item to the empty string,
        // which must blank a reused row and not leave its old text in place.
        empty.clinic = empty.reason = empty.date = "";
        ListView list = new ListView(TestApp.context());
        List_LabResultAdapter adapter = new List_LabResultAdapter(TestApp.context(), new ArrayList<>(Arrays.asList(blood, empty)), false, 0, 1, false);
        // The row made for position 0 is passed back as convertView for position 1. If the adapter
        // skipped a field whose text is empty, the row would still show City Lab, Blood count or
        // 02-01-2024.
        View row = adapter.getView(1, adapter.getView(0, null, list), list); // the ListView recycles the blood count's row
        assertEquals("", TestApp.text(row, R.id.txt_cln));
        assertEquals("", TestApp.text(row, R.id.txt_rsn));
        assertEquals("", TestApp.text(row, R.id.txt_date));
    }

    @Test
    public void aLabResultIsAddedListedWithItsPhotoEditedAndDeleted() throws Exception {
        // Starts from a logged-in user with one card, opens that card's dashboard and taps its lab
        // result option.
        Lab_results_Activity list = TestApp.option(TestApp.dashboard(TestApp.loggedInWithCard()), R.id.btn_lab_result, Lab_results_Activity.class);
        list.findViewById(R.id.txt_add).performClick();
        Add_labResult add = TestApp.next(list, Add_labResult.class);
        TestApp.type(add, R.id.txt_clinic, "City Lab");
        TestApp.type(add, R.id.txt_address, "1 Main St");
        add.findViewById(R.id.txt_date).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 10 is November and the pick is 20 November
        // 2023. The list later shows it as 20/11/2023, and the saved item holds 20-11-2023.
        picker.updateDate(2023, 10, 20);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work queued on the main looper so the picked date is in txt_date before the
        // next field is typed.
        shadowOf(Looper.getMainLooper()).idle();
        TestApp.type(add, R.id.txt_reson, "Blood count");
        TestApp.choosePhotoWithoutItsFile(add, add.findViewById(R.id.photo));
        add.findViewById(R.id.txt_save).performClick();
        // A save with clinic, address, date, reason and one photo ends in the success dialog.
        assertEquals(add.getString(R.string.success), TestApp.dialogMessage());

        TestApp.returnTo(list);
        ListView rows = list.findViewById(R.id.lst_lab_result);
        // The list reloads when the test returns to it, so the count is polled until the new
        // result appears.
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 1);
        LabAllData saved = (LabAllData) rows.getAdapter().getItem(0);
        assertEquals("City Lab", saved.clinic);
        assertEquals("1 Main St", saved.address);
        // The one chosen photo was stored as one document.
        assertEquals(1, saved.documents.size());
        TestApp.open(saved.documents.get(0).documentURL);
        View row = rows.getAdapter().getView(0, null, rows);
        // The row shows the date as day/month/year with slashes, although the stored value uses
        // dashes.
        assertEquals("20/11/2023", ((TextView) row.findViewById(R.id.txt_date)).getText().toString());
        row.findViewById(R.id.img_all).performClick(); // the row's photo opens full screen
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        // The first child of the full-screen dialog's content is a RecyclerView with one page for
        // each photo of the row, so one photo gives one page.
        RecyclerView pages = (RecyclerView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(1, pages.getAdapter().getItemCount());
        full.dismiss();

        row.findViewById(R.id.txt_edit).performClick();
        Add_labResult edit = TestApp.next(list, Add_labResult.class);
        assertEquals("City Lab", ((TextView) edit.findViewById(R.id.txt_clinic)).getText().toString());
        // The edit form opens from the row, and txtEdit is tapped before any field is changed or
        // the delete button is used.
        edit.findViewById(R.id.txtEdit).performClick();
        TestApp.type(edit, R.id.txt_reson, "Cholesterol");
        edit.findViewById(R.id.txt_save).performClick();
        assertEquals(edit.getString(R.string.success), TestApp.dialogMessage());

        TestApp.returnTo(list);
        // Waits for a reload that carries the new reason, because the adapter may still hold the
        // old item for a while.
        TestApp.waitUntil(() -> "Cholesterol".equals(((LabAllData) rows.getAdapter().getItem(0)).reason));
        saved = (LabAllData) rows.getAdapter().getItem(0);
        // Changing only the reason keeps the date 20-11-2023 and the single document.
        assertEquals("20-11-2023", saved.date);
        assertEquals(1, saved.documents.size());

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.txt_edit).performClick();
        Add_labResult delete = TestApp.next(list, Add_labResult.class);
        delete.findViewById(R.id.txtEdit).performClick();
        delete.findViewById(R.id.btndel).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(delete.getString(R.string.confrmdelet), TestApp.dialogMessage());
        // Confirms the delete dialog. The form then finishes by itself, which the next line waits
        // for.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(delete::isFinishing);
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 0);
        // With no results left, the list shows its llNoData view.
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoData).getVisibility());
    }

    @Test
    public void addLabResultRefusesAnEmptyClinicAddressDateOrReason() throws Exception {
        TestApp.loggedInWithCard();
        Add_labResult add = TestApp.open(Add_labResult.class, new Intent(TestApp.context(), Add_labResult.class));
        // Each save with a blank field shows that field's message. Each later step fills one more
        // field, which checks the order clinic, address, date, reason.
        add.findViewById(R.id.txt_save).performClick();
        assertEquals(add.getString(R.string.clinic), TestApp.dialogMessage());
        TestApp.type(add, R.id.txt_clinic, "City Lab");
        add.findViewById(R.id.txt_save).performClick();
        assertEquals(add.getString(R.string.address), TestApp.dialogMessage());
        TestApp.type(add, R.id.txt_address, "1 Main St");
        add.findViewById(R.id.txt_save).performClick();
        assertEquals(add.getString(R.string.date), TestApp.dialogMessage());
        ((TextView) add.findViewById(R.id.txt_date)).setText("11/20/2023");
        // The date was written straight into txt_date, not through the picker, so only the reason
        // is still blank.
        add.findViewById(R.id.txt_save).performClick();
        assertEquals(add.getString(R.string.reson), TestApp.dialogMessage());
    }

    @Test
    public void theFormAsksForStorageOnceAndKeepsItsCameraPhotoInItsOwnFilesAcrossRecreation() throws Exception {
        TestApp.loggedInWithCard();
        Add_labResult add = TestApp.open(Add_labResult.class, new Intent(TestApp.context(), Add_labResult.class));
        // After storage is denied, the form must not ask for it again on the same tap.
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
        // Stores one result with three photos straight through Soap before the list opens. The
        // assertion requires that call to report no error.
        assertFalse(Soap.apiLabResult(String.valueOf(card.cardid), "0", String.valueOf(card.userId), "", "", "",
                "City Lab", "1 Main St", "2023-11-20", "Blood count", TestApp.photos(3), new ArrayList<>(), TestApp.context()).error);
        Lab_results_Activity list = TestApp.option(TestApp.dashboard(card), R.id.btn_lab_result, Lab_results_Activity.class);
        ListView rows = list.findViewById(R.id.lst_lab_result);
        View row = TestApp.row(rows, 0);
        // Keeps the stored document order so it can be compared after the edit.
        List<DocumentImage> stored = ((LabAllData) rows.getAdapter().getItem(0)).documents;

        // the first photo, then the last (second by then): the middle one stays
        row.findViewById(R.id.txt_edit).performClick();
        Add_labResult edit = TestApp.next(list, Add_labResult.class);
        edit.findViewById(R.id.txtEdit).performClick();
        // Removing index 0 and then index 1 of [p0, p1, p2] leaves [p1], because after the first
        // removal the old p2 sits at index 1.
        TestApp.removePhoto(edit, 0);
        TestApp.removePhoto(edit, 1);
        // A new photo is added as well, so the save sends two documents: the kept p1 and the new
        // one.
        TestApp.choosePhoto(edit, edit.findViewById(R.id.photo));
        edit.findViewById(R.id.txt_save).performClick();
        assertEquals(edit.getString(R.string.success), TestApp.dialogMessage());
        TestApp.confirm();
        TestApp.returnTo(list);
        TestApp.settled();
        List<DocumentImage> kept = ((LabAllData) rows.getAdapter().getItem(0)).documents;
        // Two documents remain, and the first of them is the middle photo that was stored.
        assertEquals(2, kept.size());
        assertEquals(stored.get(1).documentURL, kept.get(0).documentURL);

        // a stored photo removed after a new one was added is queued too
        TestApp.row(rows, 0).findViewById(R.id.txt_edit).performClick();
        edit = TestApp.next(list, Add_labResult.class);
        edit.findViewById(R.id.txtEdit).performClick();
        // With [k0, k1] stored, adding a photo gives [k0, k1, new]. Removing index 0 must still
        // queue k0's documentId, not the new photo.
        TestApp.choosePhoto(edit, edit.findViewById(R.id.photo));
        TestApp.removePhoto(edit, 0);
        assertEquals(Arrays.asList(kept.get(0).documentId), edit.removeimgarr); // what the save sends as removeDocuments
    }

    @Test
    public void aStoredDateNotDayMonthYearOpensInTheForm() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        // The date is stored as 20.11.2023, with dots, not in the dash form the other tests use.
        assertFalse(Soap.apiLabResult(String.valueOf(card.cardid), "0", String.valueOf(card.userId), "", "", "",
                "City Lab", "1 Main St", "20.11.2023", "Blood count", new ArrayList<>(), new ArrayList<>(), TestApp.context()).error);
        Lab_results_Activity list = TestApp.option(TestApp.dashboard(card), R.id.btn_lab_result, Lab_results_Activity.class);
        ListView rows = list.findViewById(R.id.lst_lab_result);
        TestApp.row(rows, 0).findViewById(R.id.txt_edit).performClick();
        Add_labResult edit = TestApp.next(list, Add_labResult.class);
        assertEquals("City Lab", TestApp.text(edit, R.id.txt_clinic));
        // The form shows the stored date text as it is, and the other fields still load around it.
        assertEquals("20.11.2023", TestApp.text(edit, R.id.txt_date));
        assertEquals("Blood count", TestApp.text(edit, R.id.txt_reson));
    }

    @Test
    public void aReloadChangesTheListOnTheMainThreadAndAFailedOneSaysWhy() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        Lab_results_Activity list = TestApp.option(TestApp.dashboard(card), R.id.btn_lab_result, Lab_results_Activity.class);
        TestApp.settled();
        // Stores a result after the list has already loaded, so the list can show it only after a
        // reload. The list activity is passed as the context.
        assertFalse(Soap.apiLabResult(String.valueOf(card.cardid), "0", String.valueOf(card.userId), "", "", "",
                "City Lab", "1 Main St", "2023-11-20", "Blood count", new ArrayList<>(), new ArrayList<>(), list).error);
        ListView rows = list.findViewById(R.id.lst_lab_result);
        // The first check reloads rows and expects the new result to reach the adapter on the main
        // thread. The second makes a reload fail and expects the reason to be shown.
        TestApp.assertReloadTakenOnTheMainThread(list, rows);
        TestApp.assertFailedReloadSaysWhy(list);
    }
}
