/*
 * Exercises surgery records end to end against the local backend: the list screen
 * Activity_Surgery, the Add_Surgery form used for adding, editing and deleting, and the row
 * adapter. Most tests log in a new account with a built profile, reach the list through the card
 * dashboard's options, and drive the form with TestApp's taps, dialogs and photo helpers. Records
 * are sometimes seeded straight through Soap.apiAddSurgeryResult so a test can start from stored
 * photos or odd dates. After a form finishes, returnTo pauses and resumes the list, which reloads
 * it, and settled waits for its loading dialog to close.
 */
package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldatra.app.adapter.List_SurgeryAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.DocumentImage;
import com.meldatra.app.model.SurgeryData;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.Soap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurgeryTest {

    /**
     * A recycled row must have every field overwritten, including with empty text, or the earlier
     * surgery's values would show.
     */
    @Test
    public void aRowReusedForASurgeryWithEmptyFieldsShowsNoneOfThePreviousOnesText() {
        SurgeryData knee = new SurgeryData();
        knee.name = "Knee";
        knee.date = "02-01-2024";
        knee.location = "City Hospital";
        knee.surgeon = "Dr. Gray";
        SurgeryData empty = new SurgeryData();
        empty.name = empty.date = empty.location = empty.surgeon = "";
        ListView list = new ListView(TestApp.context());
        List_SurgeryAdapter adapter = new List_SurgeryAdapter(TestApp.context(), new ArrayList<>(Arrays.asList(knee, empty)), false, 0, 1, false);
        // Row 0 is built fresh, then passed back as convertView for position 1.
        View row = adapter.getView(1, adapter.getView(0, null, list), list); // the ListView recycles the knee surgery's row
        assertEquals("", TestApp.text(row, R.id.txt_slname));
        assertEquals("", TestApp.text(row, R.id.txt_sldate));
        assertEquals("", TestApp.text(row, R.id.txt_slocation));
        assertEquals("", TestApp.text(row, R.id.txt_slsurgeon));
    }

    @Test
    public void aSurgeryWithAPickedDateIsListedEditedAndDeleted() throws Exception {
        Activity_Surgery list = TestApp.option(TestApp.dashboard(TestApp.loggedInWithCard()), R.id.btn_surgeries, Activity_Surgery.class);
        list.findViewById(R.id.txt_add).performClick();
        Add_Surgery add = TestApp.next(list, Add_Surgery.class);
        TestApp.type(add, R.id.txt_sname, "Appendectomy");
        TestApp.type(add, R.id.txt_ssurgeon, "Dr. Ortiz");
        TestApp.type(add, R.id.txt_slocation, "City Hospital");
        // TestApp.tap fails unless the date field is shown and enabled, so the picker must open
        // from it.
        TestApp.tap(add.findViewById(R.id.txt_date));
        TestApp.pickDate(2019, Calendar.MARCH, 14);
        // The picker month counts from 0: Calendar.MARCH is 2, which the form shows as 03, month
        // first.
        assertEquals("03/14/2019", TestApp.text(add, R.id.txt_date));
        // The gallery's path column names a file the app can't read, yet the saved record still
        // gets one photo (checked below).
        TestApp.choosePhotoWithoutItsFile(add, add.findViewById(R.id.photo));
        TestApp.tap(add.findViewById(R.id.txt_save));
        assertEquals(add.getString(R.string.success), TestApp.dialogMessage());
        TestApp.confirm();
        assertTrue(add.isFinishing());

        // The pause and resume make the list reload from the backend.
        TestApp.returnTo(list);
        ListView rows = list.findViewById(R.id.lst_surgery);
        View row = TestApp.row(rows, 0);
        assertEquals(1, rows.getCount());
        assertEquals("Appendectomy", TestApp.text(row, R.id.txt_slname));
        assertEquals("Dr. Ortiz", TestApp.text(row, R.id.txt_slsurgeon));
        // The list shows the same date day first, 14/03/2019, unlike the form's 03/14/2019.
        assertEquals("14/03/2019", TestApp.text(row, R.id.txt_sldate));
        assertEquals("City Hospital", TestApp.text(row, R.id.txt_slocation));
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.llimggetphoto)).getChildCount());

        // opened from its row and edited; the date the stand-in answered is sent back unchanged
        row.findViewById(R.id.txt_sedit).performClick();
        Add_Surgery edit = TestApp.next(list, Add_Surgery.class);
        assertEquals("Appendectomy", TestApp.text(edit, R.id.txt_sname));
        assertEquals("14/03/2019", TestApp.text(edit, R.id.txt_date));
        // Editing starts only after txtEdit is tapped; the taps below would fail on a hidden or
        // disabled view.
        TestApp.tap(edit.findViewById(R.id.txtEdit));
        TestApp.type(edit, R.id.txt_slocation, "St. Mary's");
        TestApp.tap(edit.findViewById(R.id.txt_save));
        assertEquals(edit.getString(R.string.success), TestApp.dialogMessage());
        TestApp.confirm();
        assertTrue(edit.isFinishing());
        TestApp.returnTo(list);
        row = TestApp.row(rows, 0);
        assertEquals("St. Mary's", TestApp.text(row, R.id.txt_slocation));
        assertEquals("14/03/2019", TestApp.text(row, R.id.txt_sldate));
        // Saving an edit keeps the record's photo.
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.llimggetphoto)).getChildCount());

        // deleted after its confirmation
        row.findViewById(R.id.txt_sedit).performClick();
        Add_Surgery delete = TestApp.next(list, Add_Surgery.class);
        TestApp.tap(delete.findViewById(R.id.txtEdit));
        TestApp.tap(delete.findViewById(R.id.btndel));
        assertEquals(delete.getString(R.string.confrmdelet), TestApp.dialogMessage());
        TestApp.confirm();
        // The delete call runs on a real background thread, so the form finishes only after the
        // looper has been polled.
        TestApp.waitUntil(delete::isFinishing);
        TestApp.returnTo(list);
        // Waits for the reload's loading dialog to close, so the count is taken after the list was
        // refilled.
        TestApp.settled();
        assertEquals(0, rows.getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoData).getVisibility());
    }

    /**
     * The form is built with no login and no intent extras; each save stops at the first empty
     * required field.
     */
    @Test
    public void addSurgeryRefusesAnEmptyNameSurgeonOrDate() {
        Add_Surgery screen = Robolectric.buildActivity(Add_Surgery.class).setup().get();
        TestApp.tap(screen.findViewById(R.id.txt_save));
        // With every field empty, only the name's message shows; location is never asked for here.
        assertEquals(screen.getString(R.string.name), TestApp.dialogMessage());
        TestApp.type(screen, R.id.txt_sname, "Appendectomy");
        TestApp.tap(screen.findViewById(R.id.txt_save));
        assertEquals(screen.getString(R.string.surgeon), TestApp.dialogMessage());
        TestApp.type(screen, R.id.txt_ssurgeon, "Dr. Ortiz");
        TestApp.tap(screen.findViewById(R.id.txt_save));
        assertEquals(screen.getString(R.string.date), TestApp.dialogMessage());
    }

    /**
     * Storage is asked for once only: after a denial, tapping Choose from Gallery must not request
     * it again. Then the screen is recreated while the camera is in front, and the camera's OK
     * must still reach a crop of a file under the form's own files directory.
     */
    @Test
    public void theFormAsksForStorageOnceAndKeepsItsCameraPhotoInItsOwnFilesAcrossRecreation() throws Exception {
        Add_Surgery add = TestApp.open(Add_Surgery.class, new Intent(TestApp.context(), Add_Surgery.class));
        assertFalse(TestApp.asksAgainWhenDenied(add, add.findViewById(R.id.photo)));
        Intent crop = TestApp.photoAfterRecreate(add, add.findViewById(R.id.photo));
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals(add.getFilesDir(), new File(crop.getStringExtra("image-path")).getParentFile());
    }

    @Test
    public void removedStoredPhotosQueueTheirOwnDocuments() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        // Seeds one surgery with three stored photos straight through the backend.
        assertFalse(Soap.apiAddSurgeryResult(String.valueOf(card.cardid), "0", String.valueOf(card.userId), "", "0", "",
                "Appendectomy", "Dr. Ortiz", "2019-03-14", "City Hospital", TestApp.photos(3), new ArrayList<>(), TestApp.context()).error);
        Activity_Surgery list = TestApp.option(TestApp.dashboard(card), R.id.btn_surgeries, Activity_Surgery.class);
        ListView rows = list.findViewById(R.id.lst_surgery);
        View row = TestApp.row(rows, 0);
        List<DocumentImage> stored = ((SurgeryData) rows.getAdapter().getItem(0)).documents;

        // the first photo, then the last (second by then): the middle one stays
        row.findViewById(R.id.txt_sedit).performClick();
        Add_Surgery edit = TestApp.next(list, Add_Surgery.class);
        TestApp.tap(edit.findViewById(R.id.txtEdit));
        TestApp.removePhoto(edit, 0);
        // With photos A, B and C, removing position 0 leaves B and C, so position 1 is now C; only
        // B stays.
        TestApp.removePhoto(edit, 1);
        TestApp.choosePhoto(edit, edit.findViewById(R.id.photo));
        TestApp.tap(edit.findViewById(R.id.txt_save));
        assertEquals(edit.getString(R.string.success), TestApp.dialogMessage());
        TestApp.confirm();
        TestApp.returnTo(list);
        TestApp.settled();
        List<DocumentImage> kept = ((SurgeryData) rows.getAdapter().getItem(0)).documents;
        // B plus the newly chosen photo make two documents, and B is still first.
        assertEquals(2, kept.size());
        assertEquals(stored.get(1).documentURL, kept.get(0).documentURL);

        // a stored photo removed after a new one was added is queued too
        TestApp.row(rows, 0).findViewById(R.id.txt_sedit).performClick();
        edit = TestApp.next(list, Add_Surgery.class);
        TestApp.tap(edit.findViewById(R.id.txtEdit));
        TestApp.choosePhoto(edit, edit.findViewById(R.id.photo));
        // The new photo is appended, so position 0 is still stored photo B, whose documentId must
        // be queued exactly once.
        TestApp.removePhoto(edit, 0);
        assertEquals(Arrays.asList(kept.get(0).documentId), edit.removeimgarr); // what the save sends as removeDocuments
    }

    @Test
    public void aStoredDateThatIsEmptyOrNotDayMonthYearOpensInTheForm() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        // One record with an empty date and one whose date uses dots instead of slashes.
        for (String date : new String[]{"", "14.03.2019"}) {
            assertFalse(Soap.apiAddSurgeryResult(String.valueOf(card.cardid), "0", String.valueOf(card.userId), "", "0", "",
                    "Surgery " + date, "Dr. Ortiz", date, "City Hospital", new ArrayList<>(), new ArrayList<>(), TestApp.context()).error);
        }
        Activity_Surgery list = TestApp.option(TestApp.dashboard(card), R.id.btn_surgeries, Activity_Surgery.class);
        ListView rows = list.findViewById(R.id.lst_surgery);
        // Row i matches adapter item i, and each row's edit opens its own form.
        for (int i = 0; i < 2; i++) {
            View row = TestApp.row(rows, i);
            SurgeryData stored = (SurgeryData) rows.getAdapter().getItem(i);
            row.findViewById(R.id.txt_sedit).performClick();
            Add_Surgery edit = TestApp.next(list, Add_Surgery.class);
            assertEquals(stored.name, TestApp.text(edit, R.id.txt_sname));
            // The form shows each stored date unchanged rather than failing or reformatting it.
            assertEquals(stored.date, TestApp.text(edit, R.id.txt_date));
            assertEquals("City Hospital", TestApp.text(edit, R.id.txt_slocation));
        }
    }

    @Test
    public void aReloadChangesTheListOnTheMainThreadAndAFailedOneSaysWhy() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        Activity_Surgery list = TestApp.option(TestApp.dashboard(card), R.id.btn_surgeries, Activity_Surgery.class);
        // Waits for the first, empty load so that the record added next appears only through the
        // reload.
        TestApp.settled();
        assertFalse(Soap.apiAddSurgeryResult(String.valueOf(card.cardid), "0", String.valueOf(card.userId), "", "0", "",
                "Appendectomy", "Dr. Ortiz", "2019-03-14", "City Hospital", new ArrayList<>(), new ArrayList<>(), list).error);
        ListView rows = list.findViewById(R.id.lst_surgery);
        // The reload's background work runs while the main thread is held; the adapter still shows
        // 0 rows, then 1 once the looper idles.
        TestApp.assertReloadTakenOnTheMainThread(list, rows);
        // Taking the network away makes the next reload fail, and its toast gives the no-internet
        // message.
        TestApp.assertFailedReloadSaysWhy(list);
    }
}
