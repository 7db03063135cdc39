/*
 * Tests the special diet feature of a pet card. It covers row recycling in ListSpecialDietAdapter
 * and the add, edit and delete round trip between Activity_Special_Diet and
 * Add_Special_Diet_Activity. It also checks the form's required-field order, list reloads, the
 * photo permission and crop flow, and deleting a diet opened from a push. The diet helper stores a
 * record through Soap.apiAddSpecialDiet, so the reload and push tests start with one row on the
 * backend. The time field is filled from a wheel dialog whose entries are named parts of the day,
 * not clock times.
 */
package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.meldatra.app.adapter.ListSpecialDietAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.SpecialDiet;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SpecialDietTest {

    @Test
    public void aRowReusedForADietEntryWithEmptyFieldsShowsNoneOfThePreviousOnesText() {
        SpecialDiet breakfast = new SpecialDiet();
        breakfast.time = "08:00 AM";
        breakfast.food = "Kibble";
        breakfast.portion = "1 cup";
        breakfast.notes = "Soaked";
        SpecialDiet empty = new SpecialDiet();
        // The chained assignment sets all four fields to the empty string.
        empty.time = empty.food = empty.portion = empty.notes = "";
        ListView list = new ListView(TestApp.context());
        ListSpecialDietAdapter adapter = new ListSpecialDietAdapter(TestApp.context(), new ArrayList<>(Arrays.asList(breakfast, empty)), false, 0, 1, false);
        // The breakfast row is passed in as convertView for entry 1, so the adapter must overwrite
        // every field even when the new value is empty.
        View row = adapter.getView(1, adapter.getView(0, null, list), list); // the ListView recycles the breakfast row
        assertEquals("", TestApp.text(row, R.id.txt_time));
        assertEquals("", TestApp.text(row, R.id.txt_food));
        assertEquals("", TestApp.text(row, R.id.txt_portion));
        assertEquals("", TestApp.text(row, R.id.txt_notes));
    }

    @Test
    public void aSpecialDietIsAddedWithItsFeedingTimeListedEditedAndDeleted() throws Exception {
        Activity_Special_Diet list = TestApp.option(TestApp.dashboard(TestApp.petCard()), R.id.btn_special_diet, Activity_Special_Diet.class);
        list.findViewById(R.id.txt_add).performClick();
        Add_Special_Diet_Activity add = TestApp.next(list, Add_Special_Diet_Activity.class);
        add.findViewById(R.id.txtTime).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        ((WheelView) wheel.findViewById(R.id.wheel_view_wv)).setSelection(2);
        wheel.findViewById(R.id.txt_done).performClick();
        assertEquals("EVENING", TestApp.text(add, R.id.txtTime));
        TestApp.type(add, R.id.txtFood, "Kibble");
        TestApp.type(add, R.id.txtPortion, "1 cup");
        TestApp.type(add, R.id.txtNotes, "Soak first");
        // Even though the photo has no file, the saved diet still carries one document, as checked
        // after the reload.
        TestApp.choosePhotoWithoutItsFile(add, add.findViewById(R.id.photo));
        add.findViewById(R.id.txt_save).performClick();
        assertEquals(add.getString(R.string.successMedication), TestApp.dialogMessage());

        TestApp.returnTo(list);
        ListView rows = list.findViewById(R.id.lst_special_diet);
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 1);
        // The list item is the SpecialDiet model itself, so its fields can be read directly.
        SpecialDiet saved = (SpecialDiet) rows.getAdapter().getItem(0);
        assertEquals("EVENING", saved.time);
        assertEquals("1 cup", saved.portion);
        assertEquals("Kibble", saved.food);
        assertEquals(1, saved.documents.size());

        TestApp.row(rows, 0).findViewById(R.id.txt_edit).performClick();
        Add_Special_Diet_Activity edit = TestApp.next(list, Add_Special_Diet_Activity.class);
        assertEquals("1 cup", TestApp.text(edit, R.id.txtPortion));
        // The form is switched to editing with txtEdit before the portion is retyped.
        edit.findViewById(R.id.txtEdit).performClick();
        TestApp.type(edit, R.id.txtPortion, "2 cups");
        edit.findViewById(R.id.txt_save).performClick();
        assertEquals(edit.getString(R.string.successMedication), TestApp.dialogMessage());
        TestApp.returnTo(list);
        // The row count stays at 1 across an edit, so the wait watches the portion instead. The
        // time and the document count must survive the edit unchanged.
        TestApp.waitUntil(() -> "2 cups".equals(((SpecialDiet) rows.getAdapter().getItem(0)).portion));
        assertEquals("EVENING", ((SpecialDiet) rows.getAdapter().getItem(0)).time);
        assertEquals(1, ((SpecialDiet) rows.getAdapter().getItem(0)).documents.size());

        TestApp.row(rows, 0).findViewById(R.id.txt_edit).performClick();
        Add_Special_Diet_Activity delete = TestApp.next(list, Add_Special_Diet_Activity.class);
        delete.findViewById(R.id.btndel).performClick();
        TestApp.tapDialog(DialogInterface.BUTTON_POSITIVE);
        // Deleting finishes the form only after the confirmation, so the wait is on isFinishing.
        TestApp.waitUntil(delete::isFinishing);
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 0);
    }

    @Test
    public void addSpecialDietRefusesAnEmptyTimePortionOrNoteAndTheUntouchedWheelGivesTheTimeItShows() {
        Your_Cards card = new Your_Cards();
        // A bare card with is_type 2 is saved to the session so the form can open without a
        // dashboard or backend record.
        card.is_type = 2;
        new SessionManager(TestApp.context()).saveCardData(card);
        Add_Special_Diet_Activity add = Robolectric.buildActivity(Add_Special_Diet_Activity.class).setup().get();

        // Validation runs in a fixed order: time first, then portion, then note. Each save reports
        // only the first missing field.
        add.findViewById(R.id.txt_save).performClick();
        assertEquals("Please enter time", TestApp.dialogMessage());
        add.findViewById(R.id.txtTime).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txt_done).performClick();
        // Done on an untouched wheel gives AFTER NOON, the entry the wheel shows when it opens.
        assertEquals("AFTER NOON", TestApp.text(add, R.id.txtTime));
        add.findViewById(R.id.txt_save).performClick();
        assertEquals("Please enter portion", TestApp.dialogMessage());
        TestApp.type(add, R.id.txtPortion, "1 cup");
        add.findViewById(R.id.txt_save).performClick();
        assertEquals(add.getString(R.string.note), TestApp.dialogMessage());
    }

    /** A diet the stand-in already holds for the pet. */
    private static void diet(Your_Cards pet) throws Exception {
        assertFalse(Soap.apiAddSpecialDiet(String.valueOf(pet.cardid), "0", String.valueOf(pet.userId), String.valueOf(pet.petId),
                "MORNING", "Kibble", "1 cup", "Soak first", "", new ArrayList<>(), TestApp.context()).error);
    }

    @Test
    public void aReloadChangesTheDietsOnTheMainThreadAndAFailedOneSaysWhy() throws Exception {
        Your_Cards pet = TestApp.petCard();
        Activity_Special_Diet list = TestApp.option(TestApp.dashboard(pet), R.id.btn_special_diet, Activity_Special_Diet.class);
        // The list's first load is allowed to finish before the diet is stored, so the reload
        // checked next is what brings in the new row.
        TestApp.settled();
        diet(pet);
        ListView rows = list.findViewById(R.id.lst_special_diet);
        TestApp.assertReloadTakenOnTheMainThread(list, rows);
        TestApp.assertFailedReloadSaysWhy(list);
    }

    @Test
    public void theDietsPhotoAsksOnceAndSurvivesTheCameraRecreatingTheForm() throws Exception {
        Activity_Special_Diet list = TestApp.option(TestApp.dashboard(TestApp.petCard()), R.id.btn_special_diet, Activity_Special_Diet.class);
        list.findViewById(R.id.txt_add).performClick();
        Add_Special_Diet_Activity add = TestApp.next(list, Add_Special_Diet_Activity.class);
        // After a denial, tapping the photo must not ask for the permission a second time.
        assertFalse(TestApp.asksAgainWhenDenied(add, add.findViewById(R.id.photo)));
        Intent crop = TestApp.photoAfterRecreate(add, add.findViewById(R.id.photo));
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        // The crop screen is given a path whose parent is the app's files directory.
        assertEquals(add.getFilesDir(), new File(crop.getStringExtra("image-path")).getParentFile());
    }

    @Test
    public void aDietOpenedFromANotificationBeforeAnyCardIsOpenedIsDeletedThere() throws Exception {
        Your_Cards pet = TestApp.petCard();
        diet(pet);
        // "15" is the NT that PushTest's SCREENS maps to Activity_Special_Diet; the diet is opened
        // through it and deleted from the form.
        TestApp.deleteFromPetPush(pet, "15", Add_Special_Diet_Activity.class);
    }
}
