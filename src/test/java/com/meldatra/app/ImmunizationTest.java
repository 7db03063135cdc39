/*
 * Robolectric tests for the immunization list adapter, the add and edit screen, and the Soap calls
 * behind them. Some tests bind adapter rows directly. Others walk the screens through TestApp
 * helpers, from a logged-in user's dashboard through the form and back to the list. The save and
 * stored helpers seed and read records straight through Soap under the same user id. The edit
 * helper opens a stored record with the extras its row's edit passes.
 */
package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldatra.app.adapter.List_ImmunzationAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.ImmunazationData;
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
public class ImmunizationTest {

    @Test
    public void aRowReusedForAnImmunizationWithEmptyFieldsShowsNoneOfThePreviousOnesText() {
        ImmunazationData tetanus = new ImmunazationData();
        tetanus.vaccine = "Tetanus";
        tetanus.type = "Booster";
        tetanus.clinic = "City Clinic";
        ImmunazationData empty = new ImmunazationData();
        empty.vaccine = empty.type = empty.clinic = "";
        ListView list = new ListView(TestApp.context());
        // Two records, the second with every text field empty, so binding position 1 into the view
        // made for position 0 shows whether empty values overwrite what is already displayed.
        List_ImmunzationAdapter adapter = new List_ImmunzationAdapter(TestApp.context(), new ArrayList<>(Arrays.asList(tetanus, empty)), false, 0, 1, false);
        View row = adapter.getView(1, adapter.getView(0, null, list), list); // the ListView recycles the tetanus row
        // If empty strings were skipped while binding, the row would still read "Tetanus",
        // "Booster" and "City Clinic".
        assertEquals("", TestApp.text(row, R.id.txt_vaccine));
        assertEquals("", TestApp.text(row, R.id.txt_type));
        assertEquals("", TestApp.text(row, R.id.txt_clinic));
    }

    @Test
    public void anImmunizationIsListedEditedAndDeleted() throws Exception {
        // The list is reached the way a user reaches it: a logged-in user with a card, that card's
        // dashboard, then its immunizations button.
        Activity_Immunization list = TestApp.option(TestApp.dashboard(TestApp.loggedInWithCard()), R.id.btn_immunizations, Activity_Immunization.class);
        list.findViewById(R.id.txt_add).performClick();
        Add_Immunazation add = TestApp.next(list, Add_Immunazation.class);
        TestApp.type(add, R.id.txt_ivaccine, "MMR");
        TestApp.type(add, R.id.txt_itype, "Booster");
        TestApp.type(add, R.id.txt_iclinic, "Northside Clinic");
        TestApp.type(add, R.id.txt_iaddress, "12 Elm Road");
        TestApp.type(add, R.id.txt_ireason, "School entry");
        TestApp.tap(add.findViewById(R.id.txt_idate));
        // The picker's 2 September 2021 appears month first here; when the same record is reopened
        // below, it appears day first as "02/09/2021".
        TestApp.pickDate(2021, Calendar.SEPTEMBER, 2);
        assertEquals("09/02/2021", TestApp.text(add, R.id.txt_idate));
        // The single photo chosen here is the one child the list row's photo strip is later
        // expected to hold.
        TestApp.choosePhotoWithoutItsFile(add, add.findViewById(R.id.photo));
        TestApp.tap(add.findViewById(R.id.txt_save));
        assertEquals(add.getString(R.string.success), TestApp.dialogMessage());
        TestApp.confirm();
        assertTrue(add.isFinishing());

        // A fresh row is fetched after each return to the list rather than reusing an earlier
        // view, because the list's contents are reloaded in between.
        TestApp.returnTo(list);
        ListView rows = list.findViewById(R.id.lst_immunazation);
        View row = TestApp.row(rows, 0);
        assertEquals(1, rows.getCount());
        assertEquals("MMR", TestApp.text(row, R.id.txt_vaccine));
        assertEquals("Booster", TestApp.text(row, R.id.txt_type));
        assertEquals("Northside Clinic", TestApp.text(row, R.id.txt_clinic));
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.llimggetphoto)).getChildCount());

        // opened from its row: each value in its own field; edited
        row.findViewById(R.id.txt_editim).performClick();
        Add_Immunazation edit = TestApp.next(list, Add_Immunazation.class);
        assertEquals("MMR", TestApp.text(edit, R.id.txt_ivaccine));
        assertEquals("Booster", TestApp.text(edit, R.id.txt_itype));
        assertEquals("12 Elm Road", TestApp.text(edit, R.id.txt_iaddress));
        assertEquals("School entry", TestApp.text(edit, R.id.txt_ireason));
        assertEquals("02/09/2021", TestApp.text(edit, R.id.txt_idate));
        // Edit is tapped before the clinic is typed, the same order the edit helper at the end of
        // this class follows.
        TestApp.tap(edit.findViewById(R.id.txtEdit));
        TestApp.type(edit, R.id.txt_iclinic, "Harbor Clinic");
        TestApp.tap(edit.findViewById(R.id.txt_save));
        assertEquals(edit.getString(R.string.success), TestApp.dialogMessage());
        TestApp.confirm();
        assertTrue(edit.isFinishing());
        TestApp.returnTo(list);
        row = TestApp.row(rows, 0);
        assertEquals("MMR", TestApp.text(row, R.id.txt_vaccine));
        assertEquals("Booster", TestApp.text(row, R.id.txt_type));
        assertEquals("Harbor Clinic", TestApp.text(row, R.id.txt_clinic));

        // deleted after its confirmation
        row.findViewById(R.id.txt_editim).performClick();
        Add_Immunazation delete = TestApp.next(list, Add_Immunazation.class);
        TestApp.tap(delete.findViewById(R.id.txtEdit));
        TestApp.tap(delete.findViewById(R.id.btndel));
        assertEquals(delete.getString(R.string.confrmdelet), TestApp.dialogMessage());
        TestApp.confirm();
        // Unlike the saves, which are checked for finishing at once, the delete's finish is waited
        // for before the list is inspected.
        TestApp.waitUntil(delete::isFinishing);
        TestApp.returnTo(list);
        // Pending work is settled so the reload after the delete has emptied the list and shown
        // the no-data view before the counts are checked.
        TestApp.settled();
        assertEquals(0, rows.getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoData).getVisibility());
    }

    @Test
    public void addImmunizationRefusesAnEmptyVaccineTypeOrDate() {
        // Built bare, with no login and no extras, so the form starts empty.
        Add_Immunazation screen = Robolectric.buildActivity(Add_Immunazation.class).setup().get();
        TestApp.tap(screen.findViewById(R.id.txt_save));
        // Each save reports the first empty field in the order vaccine, type, date, so filling one
        // field at a time moves the message to the next one.
        assertEquals(screen.getString(R.string.vaccine), TestApp.dialogMessage());
        TestApp.type(screen, R.id.txt_ivaccine, "MMR");
        TestApp.tap(screen.findViewById(R.id.txt_save));
        assertEquals(screen.getString(R.string.type), TestApp.dialogMessage());
        TestApp.type(screen, R.id.txt_itype, "Booster");
        TestApp.tap(screen.findViewById(R.id.txt_save));
        assertEquals(screen.getString(R.string.date), TestApp.dialogMessage());
    }

    @Test
    public void aReloadChangesTheListOnTheMainThreadAndAFailedOneSaysWhy() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        Activity_Immunization list = TestApp.option(TestApp.dashboard(card), R.id.btn_immunizations, Activity_Immunization.class);
        // The list settles before a record is seeded, so the following reload has one new record
        // to apply.
        TestApp.settled();
        save(String.valueOf(card.userId), "MMR", "2021-09-02", new ArrayList<>());
        ListView rows = list.findViewById(R.id.lst_immunazation);
        TestApp.assertReloadTakenOnTheMainThread(list, rows);
        TestApp.assertFailedReloadSaysWhy(list);
    }

    @Test
    public void theImmunizationFormAsksForTheGalleryOnceAndKeepsItsCameraFileAcrossRecreation() throws Exception {
        TestApp.loggedInWithCard();
        Add_Immunazation add = TestApp.open(Add_Immunazation.class, new Intent(TestApp.context(), Add_Immunazation.class));
        // After a denial, tapping the photo again must not raise a second gallery request.
        assertFalse(TestApp.asksAgainWhenDenied(add, add.findViewById(R.id.photo)));
        Intent crop = TestApp.photoAfterRecreate(add, add.findViewById(R.id.photo));
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // The crop screen receives the camera file by path, and that file must sit in the app's
        // internal files directory after the form was recreated.
        assertEquals(add.getFilesDir(), new File(crop.getStringExtra("image-path")).getParentFile());
    }

    @Test
    public void removedStoredPhotosAreDeletedByTheirOwnIdsAndTheOthersKept() throws Exception {
        String me = String.valueOf(TestApp.loggedInWithCard().userId);
        // Three photos are stored as documents 0, 1 and 2; document 1's URL is the one expected to
        // survive.
        save(me, "MMR", "2021-09-02", TestApp.photos(3));
        ImmunazationData stored = stored(me).get(0);
        String kept = stored.documents.get(1).documentURL;

        // the first photo, then the last one (now at position 1)
        Add_Immunazation edit = edit(stored);
        // Tracing the removals: [0, 1, 2] loses position 0 to become [1, 2], then loses position 1
        // to become [1], so only the kept URL remains.
        TestApp.removePhoto(edit, 0);
        TestApp.removePhoto(edit, 1);
        TestApp.tap(edit.findViewById(R.id.txt_save));
        assertEquals(edit.getString(R.string.success), TestApp.dialogMessage());
        assertEquals(1, stored(me).get(0).documents.size());
        assertEquals(kept, stored(me).get(0).documents.get(0).documentURL);

        // a photo added, then the stored one removed: its id goes with the save
        stored = stored(me).get(0);
        Add_Immunazation again = edit(stored);
        TestApp.choosePhoto(again, again.findViewById(R.id.photo));
        // The newly chosen photo sits after the stored one, so position 0 is still the stored
        // document, and only its id lands in removeimgarr; the new, unsaved photo adds no id.
        TestApp.removePhoto(again, 0);
        assertEquals(List.of(stored.documents.get(0).documentId), again.removeimgarr);
    }

    @Test
    public void aRecordWithAnEmptyMissingOrOtherDateOpens() throws Exception {
        String me = String.valueOf(TestApp.loggedInWithCard().userId);
        // Covers an empty date and one not in numeric form; the third case added below is a null
        // date.
        save(me, "MMR", "", new ArrayList<>());
        save(me, "Polio", "Jan 2 2020", new ArrayList<>());
        List<ImmunazationData> stored = stored(me);
        // The first record is fetched again and its date set to null, so the loop also opens a
        // record whose date is missing.
        stored.add(stored(me).get(0));
        stored.get(2).date = null;
        for (ImmunazationData data : stored) {
            Add_Immunazation edit = edit(data);
            assertEquals(data.vaccine, TestApp.text(edit, R.id.txt_ivaccine));
            // A null date must show as empty text, while any other stored date must appear exactly
            // as stored.
            assertEquals(data.date == null ? "" : data.date, TestApp.text(edit, R.id.txt_idate));
        }
    }

    private static void save(String me, String vaccine, String date, ArrayList<String> photos) throws Exception {
        // Only the record's user, vaccine, date and photos vary, and the call must report no
        // error, so a failed seed stops the test at its cause.
        assertFalse(Soap.apiAddImmunization("", "0", me, "", "", vaccine, "Booster", "Northside Clinic", "12 Elm Road", date,
                "School entry", photos, new ArrayList<>(), TestApp.context()).error);
    }

    @SuppressWarnings("unchecked")
    private static List<ImmunazationData> stored(String me) throws Exception {
        // The fetched list is carried untyped in the result's o field, hence the unchecked cast.
        return (ArrayList<ImmunazationData>) Soap.apiImmunizationData(TestApp.context(), "0", me, "").o;
    }

    /** Opens the immunization as its row's edit does, and taps Edit. */
    private static Add_Immunazation edit(ImmunazationData data) {
        // The record travels whole as an extra, along with its id and the flag marking the form as
        // opened from the immunization list.
        Intent intent = new Intent(TestApp.context(), Add_Immunazation.class).putExtra("isfromImmunzation", true)
                .putExtra("immunizationId", data.immunizationId).putExtra("ImmunazationData", data);
        Add_Immunazation screen = TestApp.open(Add_Immunazation.class, intent);
        TestApp.tap(screen.findViewById(R.id.txtEdit));
        return screen;
    }
}
