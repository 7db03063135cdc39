package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.meldatra.app.adapter.ListMedicalConditionAdapter;
import com.meldatra.app.model.MedicalConditionData;
import com.meldatra.app.model.Medications;
import com.meldatra.app.model.ReminderData;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.SessionManager;
import com.meldatra.app.utils.Soap;

import java.util.ArrayList;
import java.util.Arrays;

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
        MedicalConditionData empty = new MedicalConditionData();
        empty.name = "";
        ListView list = new ListView(TestApp.context());
        ListMedicalConditionAdapter adapter = new ListMedicalConditionAdapter(TestApp.context(), new ArrayList<>(Arrays.asList(asthma, empty)), false, 0, 1, false);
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
        TestApp.settled();
        TestApp.type(add, R.id.condition_name, "Type 2 diabetes");
        TestApp.tap(add.findViewById(R.id.imgadd_medication));
        TestApp.tap(ShadowDialog.getLatestDialog().findViewById(R.id.txt_done));
        assertEquals("Metformin", linked(add));
        TestApp.choosePhoto(add, add.findViewById(R.id.photo));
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
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.imggetphoto)).getChildCount());

        // opened from its row with its medication, and edited
        row.findViewById(R.id.txt_edit).performClick();
        Add_MedicalCondition edit = TestApp.next(list, Add_MedicalCondition.class);
        TestApp.settled();
        assertEquals("Type 2 diabetes", TestApp.text(edit, R.id.condition_name));
        assertEquals("Metformin", linked(edit));
        TestApp.tap(edit.findViewById(R.id.txtEdit));
        TestApp.type(edit, R.id.condition_name, "Diabetes, type 2");
        TestApp.tap(edit.findViewById(R.id.txt_save));
        TestApp.waitUntil(edit::isFinishing);
        TestApp.returnTo(list);
        row = TestApp.row(rows, 0);
        assertEquals("Diabetes, type 2", TestApp.text(row, R.id.txt_name));
        assertEquals("Metformin", TestApp.text(row, R.id.txt_medication));
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.imggetphoto)).getChildCount());

        // deleted after its confirmation
        row.findViewById(R.id.txt_edit).performClick();
        Add_MedicalCondition delete = TestApp.next(list, Add_MedicalCondition.class);
        TestApp.settled();
        TestApp.tap(delete.findViewById(R.id.txtEdit));
        TestApp.tap(delete.findViewById(R.id.btndel));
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
        TestApp.tap(screen.findViewById(R.id.txt_save));
        assertEquals(screen.getString(R.string.name), TestApp.dialogMessage());
        TestApp.type(screen, R.id.condition_name, "Asthma");
        TestApp.tap(screen.findViewById(R.id.txt_save));
        assertEquals(screen.getString(R.string.medication), TestApp.dialogMessage());
        TestApp.tap(screen.findViewById(R.id.imgadd_medication));
        assertEquals(screen.getString(R.string.addmedication), TestApp.dialogMessage());
    }

    /** The medications the screen shows as linked, comma-joined. */
    private static String linked(Add_MedicalCondition screen) {
        RecyclerView medications = screen.findViewById(R.id.medicationall);
        TestApp.waitUntil(() -> medications.getChildCount() == medications.getAdapter().getItemCount());
        StringBuilder shown = new StringBuilder();
        for (int i = 0; i < medications.getChildCount(); i++) {
            shown.append(i > 0 ? "," : "").append(TestApp.text(medications.getChildAt(i), R.id.namesd));
        }
        return shown.toString();
    }
}
