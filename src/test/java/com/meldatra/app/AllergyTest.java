/*
 * Robolectric tests of the allergy screens. They cover the list adapter's row reuse and a full
 * add, view, edit and delete round trip through the test server. They also cover list reloads, the
 * add form's required fields, photo picking and permissions, removal of stored photos by id, and
 * push intents that carry an unknown card type. TestApp logs in a user with a card, opens the
 * dashboard option, types, taps and waits for screens to settle. Soap calls seed or read allergies
 * on the server directly, so the screens can be checked against what is stored. The two helpers at
 * the end fetch the user's single stored allergy and open it for editing the way a row's edit
 * does.
 */
package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.adapter.ImageAdapter;
import com.meldatra.app.adapter.List_AlergyAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.AlergyData;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.SessionManager;
import com.meldatra.app.utils.Soap;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AllergyTest {

    @Test
    public void aRowReusedForAnAllergyWithoutANameShowsNoneOfThePreviousOnesText() {
        AlergyData peanuts = new AlergyData();
        peanuts.name = "Peanuts";
        AlergyData empty = new AlergyData();
        empty.name = "";
        ListView list = new ListView(TestApp.context());
        List_AlergyAdapter adapter = new List_AlergyAdapter(TestApp.context(), new ArrayList<>(Arrays.asList(peanuts, empty)), false, 0, 1, false);
        // Passing the peanuts row as convertView for position 1 copies a ListView's recycling; the
        // empty name must overwrite the old text rather than leave "Peanuts" showing.
        View row = adapter.getView(1, adapter.getView(0, null, list), list); // the ListView recycles the peanuts row
        assertEquals("", TestApp.text(row, R.id.txt_name));
    }

    @Test
    public void anAllergySavedIsListedFromTheServerShownFullEditedAndDeleted() throws Exception {
        // Opens the Allergies entry of the dashboard for a fresh user with one card.
        Activity_Alergy list = TestApp.option(TestApp.dashboard(TestApp.loggedInWithCard()), R.id.btn_allergies, Activity_Alergy.class);
        list.findViewById(R.id.txt_add).performClick();
        Add_Alergy add = TestApp.next(list, Add_Alergy.class);
        TestApp.type(add, R.id.txtalergy_name, "Peanuts");
        TestApp.type(add, R.id.txtalergy_treatment, "Antihistamine");
        TestApp.type(add, R.id.txtalergy_amount, "10 mg");
        TestApp.type(add, R.id.txtalergy_notes, "Since childhood");
        // Even without its file, the chosen photo must be saved: the stored allergy below ends
        // with one document.
        TestApp.choosePhotoWithoutItsFile(add, add.findViewById(R.id.photo));
        TestApp.tap(add.findViewById(R.id.txt_save));
        assertEquals(add.getString(R.string.success), TestApp.dialogMessage());
        TestApp.confirm();
        // Confirming the success dialog closes the form.
        assertTrue(add.isFinishing());

        // Returning to the list reloads it, so the row reflects what the server stored.
        TestApp.returnTo(list);
        ListView rows = list.findViewById(R.id.lst_alergy_result);
        View row = TestApp.row(rows, 0);
        assertEquals(1, rows.getCount());
        assertEquals("Peanuts", TestApp.text(row, R.id.txt_name));
        AlergyData saved = (AlergyData) rows.getAdapter().getItem(0);
        assertEquals(1, saved.documents.size());
        TestApp.open(saved.documents.get(0).documentURL);

        // the row's photo opens the full view of the allergy's photos
        ViewGroup photos = row.findViewById(R.id.llimggetphoto);
        assertEquals(1, photos.getChildCount());
        photos.getChildAt(0).findViewById(R.id.img_all).performClick();
        Dialog full = ShadowDialog.getLatestDialog();
        assertTrue(full.isShowing());
        // Utils.showFullViewImageDialog sets a bare RecyclerView as the dialog's content, so it is
        // the first child of android.R.id.content.
        RecyclerView pages = (RecyclerView) ((ViewGroup) full.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(pages.getAdapter() instanceof ImageAdapter);
        assertEquals(1, pages.getAdapter().getItemCount());
        full.dismiss();

        // opened from its row and edited
        row.findViewById(R.id.txt_edipt).performClick();
        Add_Alergy edit = TestApp.next(list, Add_Alergy.class);
        assertEquals("Peanuts", TestApp.text(edit, R.id.txtalergy_name));
        assertEquals("Antihistamine", TestApp.text(edit, R.id.txtalergy_treatment));
        assertEquals("10 mg", TestApp.text(edit, R.id.txtalergy_amount));
        assertEquals("Since childhood", TestApp.text(edit, R.id.txtalergy_notes));
        // Edit must be tapped before the name can be changed.
        TestApp.tap(edit.findViewById(R.id.txtEdit));
        TestApp.type(edit, R.id.txtalergy_name, "Tree nuts");
        TestApp.tap(edit.findViewById(R.id.txt_save));
        TestApp.waitUntil(edit::isFinishing);
        TestApp.returnTo(list);
        row = TestApp.row(rows, 0);
        assertEquals("Tree nuts", TestApp.text(row, R.id.txt_name));
        // An edit that leaves the photos alone keeps the one document.
        assertEquals(1, ((AlergyData) rows.getAdapter().getItem(0)).documents.size());

        // deleted after its confirmation
        row.findViewById(R.id.txt_edipt).performClick();
        Add_Alergy delete = TestApp.next(list, Add_Alergy.class);
        TestApp.tap(delete.findViewById(R.id.txtEdit));
        TestApp.tap(delete.findViewById(R.id.btndel));
        assertEquals(delete.getString(R.string.confrmdelet), TestApp.dialogMessage());
        TestApp.confirm();
        TestApp.waitUntil(delete::isFinishing);
        TestApp.returnTo(list);
        // Waits for the reload after the delete before the count is read.
        TestApp.settled();
        assertEquals(0, rows.getCount());
        // An empty list shows the no-data view instead.
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoData).getVisibility());
    }

    @Test
    public void aReloadChangesTheListOnTheMainThreadAndAFailedOneSaysWhy() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        Activity_Alergy list = TestApp.option(TestApp.dashboard(card), R.id.btn_allergies, Activity_Alergy.class);
        TestApp.settled();
        // The allergy is added on the server behind the screen, with list as the context, so only
        // a reload can show it.
        assertFalse(Soap.apiAlergyResult("", "", String.valueOf(card.userId), "", "0", "", "Peanuts", "Antihistamine", "Since childhood",
                "10 mg", new ArrayList<>(), new ArrayList<>(), list).error);
        ListView rows = list.findViewById(R.id.lst_alergy_result);
        // The shared TestApp checks cover the reload landing on the main thread and a failed
        // reload's message.
        TestApp.assertReloadTakenOnTheMainThread(list, rows);
        TestApp.assertFailedReloadSaysWhy(list);
    }

    @Test
    public void addAllergyRefusesEachEmptyRequiredField() {
        // A card saved with is_type 0 is the only setup the form needs here; no one logs in.
        Your_Cards card = new Your_Cards();
        card.is_type = 0;
        new SessionManager(RuntimeEnvironment.getApplication()).saveCardData(card);

        Add_Alergy screen = Robolectric.buildActivity(Add_Alergy.class).setup().get();
        TestApp.tap(screen.findViewById(R.id.txt_save));
        // The checks run in field order, name, treatment, amount and then notes, each shown with
        // that field's string resource.
        assertEquals(screen.getString(R.string.name), TestApp.dialogMessage());
        TestApp.type(screen, R.id.txtalergy_name, "Peanuts");
        TestApp.tap(screen.findViewById(R.id.txt_save));
        assertEquals(screen.getString(R.string.treatment), TestApp.dialogMessage());
        TestApp.type(screen, R.id.txtalergy_treatment, "Antihistamine");
        TestApp.tap(screen.findViewById(R.id.txt_save));
        assertEquals(screen.getString(R.string.amount), TestApp.dialogMessage());
        TestApp.type(screen, R.id.txtalergy_amount, "10 mg");
        TestApp.tap(screen.findViewById(R.id.txt_save));
        assertEquals(screen.getString(R.string.note), TestApp.dialogMessage());
    }

    @Test
    public void theAllergyFormAsksForTheGalleryOnceAndKeepsItsCameraFileAcrossRecreation() throws Exception {
        TestApp.loggedInWithCard();
        Add_Alergy add = TestApp.open(Add_Alergy.class, new Intent(TestApp.context(), Add_Alergy.class));
        // A denied gallery permission must not be asked for again.
        assertFalse(TestApp.asksAgainWhenDenied(add, add.findViewById(R.id.photo)));
        // After the activity is recreated, the camera photo must still reach CropImage, with its
        // file in the app's files folder.
        Intent crop = TestApp.photoAfterRecreate(add, add.findViewById(R.id.photo));
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals(add.getFilesDir(), new File(crop.getStringExtra("image-path")).getParentFile());
    }

    @Test
    public void removedStoredPhotosAreDeletedByTheirOwnIdsAndTheOthersKept() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        String me = String.valueOf(card.userId);
        // Three photos are stored so the removals can be checked against the one in the middle
        // that stays.
        assertFalse(Soap.apiAlergyResult("", "", me, "", "0", "", "Peanuts", "Antihistamine", "Since childhood", "10 mg",
                TestApp.photos(3), new ArrayList<>(), TestApp.context()).error);
        AlergyData stored = stored(me);
        // The second photo is the one expected to survive both removals.
        String kept = stored.documents.get(1).documentURL;

        // the first photo, then the last one (now at position 1)
        Add_Alergy edit = edit(stored);
        TestApp.removePhoto(edit, 0);
        TestApp.removePhoto(edit, 1);
        TestApp.tap(edit.findViewById(R.id.txt_save));
        TestApp.waitUntil(edit::isFinishing);
        assertEquals(1, stored(me).documents.size());
        assertEquals(kept, stored(me).documents.get(0).documentURL);

        // a photo added, then the stored one removed: its id goes with the save
        stored = stored(me);
        Add_Alergy again = edit(stored);
        TestApp.choosePhoto(again, again.findViewById(R.id.photo));
        TestApp.removePhoto(again, 0);
        // removeimgarr must hold just the stored photo's id, taken from the allergy as it was
        // before this edit; the newly added photo adds nothing to it.
        assertEquals(List.of(stored.documents.get(0).documentId), again.removeimgarr);
    }

    @Test
    public void aPushWithAnUnknownCardTypeSaysSoInsteadOfCrashing() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        String me = String.valueOf(card.userId);
        Intent push = new Intent(TestApp.context(), Activity_Alergy.class).putExtra("from_notification", true)
                .putExtra("is_type", "3").putExtra("pushcardId", "1").putExtra("createduserId", me).putExtra("read_and_write", "1");
        Activity_Alergy list = TestApp.open(Activity_Alergy.class, push);
        TestApp.settled();
        assertEquals(list.getString(R.string.err_prblm_loading_data), ShadowToast.getTextOfLatestToast());

        assertFalse(Soap.apiAlergyResult("", "", me, "", "0", "", "Peanuts", "Antihistamine", "Since childhood", "10 mg",
                new ArrayList<>(), new ArrayList<>(), TestApp.context()).error);
        AlergyData stored = stored(me);
        // The push extras are carried into the edit form too, so saving there meets the same
        // unknown type.
        Intent row = new Intent(push).setClass(TestApp.context(), Add_Alergy.class).putExtra("isfromAlergyResult", true)
                .putExtra("alergyId", stored.allergyId).putExtra("alergydata", stored);
        Add_Alergy edit = TestApp.open(Add_Alergy.class, row);
        TestApp.tap(edit.findViewById(R.id.txtEdit));
        TestApp.tap(edit.findViewById(R.id.txt_save));
        TestApp.settled();
        assertEquals(edit.getString(R.string.err_prblm_loading_data), ShadowToast.getTextOfLatestToast());
    }

    /** The user's one allergy as the server answers it. */
    private static AlergyData stored(String me) throws Exception {
        // Index 0 relies on the user having just the one allergy seeded by the calling test.
        return ((ArrayList<AlergyData>) Soap.apiAlergyData(TestApp.context(), "0", me, "0", "0").o).get(0);
    }

    /** Opens the allergy as its row's edit does, and taps Edit. */
    private static Add_Alergy edit(AlergyData data) {
        // Carries the same extras a row's edit sends: the flag, the allergy id and the allergy
        // itself.
        Intent intent = new Intent(TestApp.context(), Add_Alergy.class).putExtra("isfromAlergyResult", true)
                .putExtra("alergyId", data.allergyId).putExtra("alergydata", data);
        Add_Alergy screen = TestApp.open(Add_Alergy.class, intent);
        // Edit is tapped here so that callers can change fields and photos at once.
        TestApp.tap(screen.findViewById(R.id.txtEdit));
        return screen;
    }
}
