package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.adapter.ListMedicalConditionAdapter;
import com.meldatra.app.cropimage.CropImage;
import com.meldatra.app.model.DocumentImage;
import com.meldatra.app.model.MedicalConditionData;
import com.meldatra.app.model.MedicationData;
import com.meldatra.app.model.Medications;
import com.meldatra.app.model.ReminderData;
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
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MedicalConditionTest {

    @Test
    public void aRowReusedForAConditionWithoutNameOrMedicationsShowsNoneOfThePreviousOnesText() {
        Medications inhaler = new Medications();
        inhaler.name = "Inhaler";
        MedicalConditionData asthma = new MedicalConditionData();
        asthma.name = "Asthma";
        asthma.medications = new ArrayList<>(Arrays.asList(inhaler));
        // medications is left unset on purpose: the adapter has to bind a condition that has no
        // list.
        MedicalConditionData empty = new MedicalConditionData();
        empty.name = "";
        ListView list = new ListView(TestApp.context());
        ListMedicalConditionAdapter adapter = new ListMedicalConditionAdapter(TestApp.context(), new ArrayList<>(Arrays.asList(asthma, empty)), false, 0, 1, false);
        // Passing row 0 as convertView reproduces ListView recycling. The empty condition must
        // overwrite both texts, or "Asthma" and "Inhaler" would remain in its row.
        View row = adapter.getView(1, adapter.getView(0, null, list), list); // the ListView recycles the asthma row; this one has no medications
        assertEquals("", TestApp.text(row, R.id.txt_name));
        assertEquals("", TestApp.text(row, R.id.txt_medication));
    }

    @Test
    public void aConditionLinkingAMedicationIsListedEditedAndDeleted() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        // a medication of the card, saved as Add_Medication saves it (job 1)
        assertFalse(Soap.apiMedication(String.valueOf(card.cardid), "0", new SessionManager(TestApp.context()).getUserId(), "0", "",
                "", "Metformin", "Dr. Hale", "", "500 mg", "1 tablet", "60", "", new ArrayList<ReminderData>(),
                new ArrayList<String>(), new ArrayList<String>(), TestApp.context()).error);

        Activity_MedicalCondition list = TestApp.option(TestApp.dashboard(card), R.id.btn_medical_condition, Activity_MedicalCondition.class);
        list.findViewById(R.id.txt_add).performClick();
        Add_MedicalCondition add = TestApp.next(list, Add_MedicalCondition.class);
        // The form loads its data after opening, so every step below waits for that before typing
        // or tapping.
        TestApp.settled();
        TestApp.type(add, R.id.condition_name, "Type 2 diabetes");
        TestApp.tap(add.findViewById(R.id.imgadd_medication));
        // Done in the link dialog links the card's only medication, and the form then lists
        // "Metformin".
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_done));
        assertEquals("Metformin", linked(add));
        // A photo chosen without its file still counts as one document: the saved row shows one
        // image.
        TestApp.choosePhotoWithoutItsFile(add, add.findViewById(R.id.photo));
        TestApp.tap(add.findViewById(R.id.txt_save));
        assertEquals(add.getString(R.string.success), TestApp.dialogMessage());
        TestApp.confirm();
        assertTrue(add.isFinishing());

        TestApp.returnTo(list);
        ListView rows = list.findViewById(R.id.lst_result);
        View row = TestApp.row(rows, 0);
        assertEquals(1, rows.getCount());
        assertEquals("Type 2 diabetes", TestApp.text(row, R.id.txt_name));
        assertEquals("Metformin", TestApp.text(row, R.id.txt_medication));
        // imggetphoto holds one child per stored document.
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.imggetphoto)).getChildCount());

        // opened from its row with its medication, and edited
        row.findViewById(R.id.txt_edit).performClick();
        Add_MedicalCondition edit = TestApp.next(list, Add_MedicalCondition.class);
        TestApp.settled();
        assertEquals("Type 2 diabetes", TestApp.text(edit, R.id.condition_name));
        assertEquals("Metformin", linked(edit));
        // An opened condition only accepts changes after txtEdit, so it is tapped before typing
        // and before deleting.
        TestApp.tap(edit.findViewById(R.id.txtEdit));
        TestApp.type(edit, R.id.condition_name, "Diabetes, type 2");
        TestApp.tap(edit.findViewById(R.id.txt_save));
        TestApp.waitUntil(edit::isFinishing);
        TestApp.returnTo(list);
        row = TestApp.row(rows, 0);
        assertEquals("Diabetes, type 2", TestApp.text(row, R.id.txt_name));
        assertEquals("Metformin", TestApp.text(row, R.id.txt_medication));
        // Renaming must keep the linked medication and the photo.
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.imggetphoto)).getChildCount());

        // deleted after its confirmation
        row.findViewById(R.id.txt_edit).performClick();
        Add_MedicalCondition delete = TestApp.next(list, Add_MedicalCondition.class);
        TestApp.settled();
        TestApp.tap(delete.findViewById(R.id.txtEdit));
        TestApp.tap(delete.findViewById(R.id.btndel));
        // Delete only asks here; nothing is removed until the confirm below.
        assertEquals(delete.getString(R.string.confrmdelet), TestApp.dialogMessage());
        TestApp.confirm();
        TestApp.waitUntil(delete::isFinishing);
        TestApp.returnTo(list);
        TestApp.settled();
        assertEquals(0, rows.getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoData).getVisibility());
    }

    @Test
    public void addConditionRefusesAnEmptyNameOrNoMedicationAndSaysWhenThereIsNoneToLink() throws Exception {
        TestApp.loggedInWithCard();
        Add_MedicalCondition screen = Robolectric.buildActivity(Add_MedicalCondition.class).setup().get();
        TestApp.settled();
        // Checks run in order: first the name, then a linked medication. Each shows its own
        // message and nothing is saved.
        TestApp.tap(screen.findViewById(R.id.txt_save));
        assertEquals(screen.getString(R.string.name), TestApp.dialogMessage());
        TestApp.type(screen, R.id.condition_name, "Asthma");
        TestApp.tap(screen.findViewById(R.id.txt_save));
        assertEquals(screen.getString(R.string.medication), TestApp.dialogMessage());
        // With no medication on the card, the add icon shows the addmedication message instead of
        // the link dialog.
        TestApp.tap(screen.findViewById(R.id.imgadd_medication));
        assertEquals(screen.getString(R.string.addmedication), TestApp.dialogMessage());
    }

    /** The medications the screen shows as linked, comma-joined. */
    private static String linked(Add_MedicalCondition screen) {
        RecyclerView medications = screen.findViewById(R.id.medicationall);
        // Waits until every adapter item has a child view; the count alone can be reached before
        // the rows are bound.
        TestApp.waitUntil(() -> medications.getChildCount() == medications.getAdapter().getItemCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < medications.getChildCount(); i++) {
            shown.append(i > 0 ? "," : "").append(TestApp.text(medications.getChildAt(i), R.id.namesd));
        }
        return shown.toString();
    }

    @Test
    public void theFormAsksForStorageOnceAndKeepsItsCameraPhotoInItsOwnFilesAcrossRecreation() throws Exception {
        TestApp.loggedInWithCard();
        Add_MedicalCondition add = TestApp.open(Add_MedicalCondition.class, new Intent(TestApp.context(), Add_MedicalCondition.class));
        TestApp.settled();
        // A denied storage request must not be asked again on the next tap.
        assertFalse(TestApp.asksAgainWhenDenied(add, add.findViewById(R.id.photo)));
        // The pending camera photo path has to survive recreation, and the crop screen must
        // receive a file directly in getFilesDir.
        Intent crop = TestApp.photoAfterRecreate(add, add.findViewById(R.id.photo));
        assertEquals(CropImage.class.getName(), crop.getComponent().getClassName());
        assertEquals(add.getFilesDir(), new File(crop.getStringExtra("image-path")).getParentFile());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void removedStoredPhotosQueueTheirOwnDocuments() throws Exception {
        Your_Cards card = TestApp.loggedInWithCard();
        String me = new SessionManager(TestApp.context()).getUserId();
        assertFalse(Soap.apiMedication(String.valueOf(card.cardid), "0", me, "0", "", "", "Metformin", "Dr. Hale", "", "500 mg",
                "1 tablet", "60", "", new ArrayList<ReminderData>(), new ArrayList<String>(), new ArrayList<String>(), TestApp.context()).error);
        // The raw cast of .o is what the unchecked suppression covers.
        MedicationData medication = ((ArrayList<MedicationData>) Soap.apiMedicationData(TestApp.context(), "0", me, "0", "0").o).get(0);
        assertFalse(Soap.apiAddMedicalCondition(String.valueOf(card.cardid), "0", me, "0", "", "", "Asthma",
                new ArrayList<>(Arrays.asList(medication.medicationId)), TestApp.photos(3), new ArrayList<>(), TestApp.context()).error);
        Activity_MedicalCondition list = TestApp.option(TestApp.dashboard(card), R.id.btn_medical_condition, Activity_MedicalCondition.class);
        ListView rows = list.findViewById(R.id.lst_result);
        View row = TestApp.row(rows, 0);
        List<DocumentImage> stored = ((MedicalConditionData) rows.getAdapter().getItem(0)).documents;

        // the first photo, then the last (second by then): the middle one stays
        row.findViewById(R.id.txt_edit).performClick();
        Add_MedicalCondition edit = TestApp.next(list, Add_MedicalCondition.class);
        TestApp.settled();
        TestApp.tap(edit.findViewById(R.id.txtEdit));
        // Removing index 0 shifts the rest down, so index 1 is then the original third photo. Only
        // the original second photo stays, followed by the new one.
        TestApp.removePhoto(edit, 0);
        TestApp.removePhoto(edit, 1);
        TestApp.choosePhoto(edit, edit.findViewById(R.id.photo));
        TestApp.tap(edit.findViewById(R.id.txt_save));
        TestApp.waitUntil(edit::isFinishing);
        TestApp.returnTo(list);
        TestApp.settled();
        List<DocumentImage> kept = ((MedicalConditionData) rows.getAdapter().getItem(0)).documents;
        assertEquals(2, kept.size());
        // Order after saving: the remaining stored photo comes first, then the new one.
        assertEquals(stored.get(1).documentURL, kept.get(0).documentURL);

        // a stored photo removed after a new one was added is queued too
        TestApp.row(rows, 0).findViewById(R.id.txt_edit).performClick();
        edit = TestApp.next(list, Add_MedicalCondition.class);
        TestApp.settled();
        TestApp.tap(edit.findViewById(R.id.txtEdit));
        TestApp.choosePhoto(edit, edit.findViewById(R.id.photo));
        // Index 0 is now the stored photo, even though a new one was added after it.
        TestApp.removePhoto(edit, 0);
        // Only the stored photo's documentId is queued. The newly chosen photo adds nothing to the
        // list.
        assertEquals(Arrays.asList(kept.get(0).documentId), edit.removeimgarr); // what the save sends as removeDocuments
    }
}
