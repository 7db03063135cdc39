/*
 * Robolectric tests of emergency contacts. They cover the list adapter reusing rows, adding,
 * editing and deleting a contact from a card dashboard, the add form's validation order, list
 * reloads, and the form's photo picker. The flow test adds a contact with a second mobile and a
 * photo, then returns to the list and reopens the contact to change its relation. It then deletes
 * the contact and checks the empty state.
 */
package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.meldatra.app.adapter.ListEmergencyContact;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.EmergencyData;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.Soap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class EmergencyContactTest {

    @Test
    public void aRowReusedForAContactWithOnlyAFirstNameAndNoPhoneShowsThatName() {
        EmergencyData ann = new EmergencyData();
        ann.firstName = "Ann";
        ann.lastName = "Jones";
        ann.phone = "5551234567";
        EmergencyData bob = new EmergencyData();
        bob.firstName = "Bob"; // no lastName: a contact the server sends without it
        bob.phone = "";
        ListView list = new ListView(TestApp.context());
        // The first contact's row is built first and passed back as the recycled view for the
        // second, so any field the adapter fails to overwrite would still show the first contact's
        // data.
        ListEmergencyContact adapter = new ListEmergencyContact(TestApp.context(), new ArrayList<>(Arrays.asList(ann, bob)), false, 0, 1, false);
        View row = adapter.getView(1, adapter.getView(0, null, list), list); // the ListView recycles Ann's row
        // trim() tolerates extra spacing where the last name is missing; only the first name has
        // to remain.
        assertEquals("Bob", TestApp.text(row, R.id.name).trim());
        // An empty phone leaves the mobile text blank rather than keeping the first contact's
        // number.
        assertEquals("", TestApp.text(row, R.id.mobile));
    }

    @Test
    public void aContactWithASecondMobileAndAPhotoIsListedEditedAndDeleted() throws Exception {
        // Opens the contact list through the emergency option of the logged-in card's dashboard.
        Activity_EmergencyContact list = TestApp.option(TestApp.dashboard(TestApp.loggedInWithCard()), R.id.btn_emergency_codition, Activity_EmergencyContact.class);
        list.findViewById(R.id.txt_add).performClick();
        Add_EmergencyContact add = TestApp.next(list, Add_EmergencyContact.class);
        fill(add, "Ann", "Jones", "5551234567", "ann@example.com");
        // This button reveals the second-mobile row, which must be visible before it can be typed
        // into.
        add.findViewById(R.id.img_addmmo).performClick();
        assertEquals(View.VISIBLE, add.findViewById(R.id.add_anothermo).getVisibility());
        TestApp.type(add, R.id.txt_mobile, "5559876543");
        // The photo comes from an item without a readable file.
        TestApp.choosePhotoWithoutItsFile(add, add.findViewById(R.id.txt_editimg));
        add.findViewById(R.id.txtsave).performClick();
        assertEquals(add.getString(R.string.success), TestApp.dialogMessage());

        TestApp.returnTo(list);
        ListView rows = list.findViewById(R.id.lst_emergencycontct);
        // The list reloads after returning, so the test waits for the single row.
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 1);
        EmergencyData saved = (EmergencyData) rows.getAdapter().getItem(0);
        // The mobile field holds the second number typed, while the phone keeps the first; the
        // relation comes from fill.
        assertEquals("5559876543", saved.mobile);
        assertEquals("Sister", saved.relation);
        // Opening the stored image URL checks that the uploaded photo can be fetched.
        TestApp.open(saved.image);
        View row = rows.getAdapter().getView(0, null, rows);
        assertEquals("Ann Jones", TestApp.text(row, R.id.name));
        // The ten digits 5551234567 are shown as the area code 555 in brackets, then 123-4567.
        assertEquals("(555) 123-4567", TestApp.text(row, R.id.mobile));

        row.findViewById(R.id.edit).performClick();
        Add_EmergencyContact edit = TestApp.next(list, Add_EmergencyContact.class);
        // The edit form reloads the second mobile and shows its row already expanded.
        assertEquals("5559876543", TestApp.text(edit.getWindow().getDecorView(), R.id.txt_mobile));
        assertEquals(View.VISIBLE, edit.findViewById(R.id.add_anothermo).getVisibility());
        // The fields stay locked until Edit is tapped.
        edit.findViewById(R.id.txtEdit).performClick();
        TestApp.type(edit, R.id.txt_relation, "Friend");
        edit.findViewById(R.id.txtsave).performClick();
        TestApp.waitUntil(edit::isFinishing);

        TestApp.returnTo(list);
        TestApp.waitUntil(() -> "Friend".equals(((EmergencyData) rows.getAdapter().getItem(0)).relation));
        // The edit picked no new photo, and the stored image is expected to stay the same.
        assertEquals(saved.image, ((EmergencyData) rows.getAdapter().getItem(0)).image);

        rows.getAdapter().getView(0, null, rows).findViewById(R.id.edit).performClick();
        Add_EmergencyContact delete = TestApp.next(list, Add_EmergencyContact.class);
        // Deleting also goes through Edit first, then the delete button and a confirm dialog.
        delete.findViewById(R.id.txtEdit).performClick();
        delete.findViewById(R.id.btndel).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(delete.getString(R.string.confrmdelet), TestApp.dialogMessage());
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestApp.waitUntil(delete::isFinishing);
        TestApp.returnTo(list);
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 0);
        // With no rows left, the no-data view appears.
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoData).getVisibility());
    }

    @Test
    public void addContactRefusesAnEmptyNameNumbersNotTenDigitsAndABadEmail() throws Exception {
        TestApp.loggedInWithCard();
        Add_EmergencyContact add = TestApp.open(Add_EmergencyContact.class, new Intent(TestApp.context(), Add_EmergencyContact.class));
        // Errors come one at a time in a fixed order: first name, then phone length, then second
        // mobile, then email.
        add.findViewById(R.id.txtsave).performClick();
        assertEquals(add.getString(R.string.emFirsname), TestApp.dialogMessage());
        fill(add, "Ann", "Jones", "555123", "ann@example.com");
        add.findViewById(R.id.txtsave).performClick();
        assertEquals(add.getString(R.string.emphonevalidation), TestApp.dialogMessage());
        TestApp.type(add, R.id.txt_phone, "5551234567");
        TestApp.type(add, R.id.txt_mobile, "555987");
        add.findViewById(R.id.txtsave).performClick();
        assertEquals(add.getString(R.string.mobilevalidation), TestApp.dialogMessage());
        // A six-digit mobile fails, but clearing it lets validation move on to the email, so the
        // second mobile is optional.
        TestApp.type(add, R.id.txt_mobile, "");
        // Without an @ the email is refused.
        TestApp.type(add, R.id.txt_email, "ann.example.com");
        add.findViewById(R.id.txtsave).performClick();
        assertEquals(add.getString(R.string.val_valid_email), TestApp.dialogMessage());
    }

    private static void fill(Add_EmergencyContact screen, String first, String last, String phone, String email) {
        TestApp.type(screen, R.id.txt_fname, first);
        TestApp.type(screen, R.id.txt_lastname, last);
        // Address and relation are always the same, so the flow test expects the relation set
        // here.
        TestApp.type(screen, R.id.txt_address, "2 Elm St");
        TestApp.type(screen, R.id.txt_phone, phone);
        TestApp.type(screen, R.id.txt_email, email);
        TestApp.type(screen, R.id.txt_relation, "Sister");
    }

    @Test
    public void aReloadChangesTheListOnTheMainThreadAndAFailedOneSaysWhy() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        Activity_EmergencyContact list = TestApp.option(TestApp.dashboard(card), R.id.btn_emergency_codition, Activity_EmergencyContact.class);
        // The first load finishes before a contact is added through Soap behind the screen, which
        // leaves the open list out of date for the reload checks.
        TestApp.settled();
        assertFalse(Soap.apiAddEmergencyContactMainuser(String.valueOf(card.cardid), "0", "", String.valueOf(card.userId), "Ann", "Jones",
                "2 Elm St", "5551234567", "Sister", "ann@example.com", null, "", TestApp.context()).error);
        ListView rows = list.findViewById(R.id.lst_emergencycontct);
        TestApp.assertReloadTakenOnTheMainThread(list, rows);
        TestApp.assertFailedReloadSaysWhy(list);
    }

    @Test
    public void theContactFormAsksForTheGalleryOnceAndKeepsItsCameraFileAcrossRecreation() throws Exception {
        TestApp.loggedInWithCard();
        Add_EmergencyContact add = TestApp.open(Add_EmergencyContact.class, new Intent(TestApp.context(), Add_EmergencyContact.class));
        // The same photo checks as the profile forms, here on the contact form's image button.
        assertFalse(TestApp.asksAgainWhenDenied(add, add.findViewById(R.id.txt_editimg)));
        Intent crop = TestApp.photoAfterRecreate(add, add.findViewById(R.id.txt_editimg));
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals(add.getFilesDir(), new File(crop.getStringExtra("image-path")).getParentFile());
    }
}
