/*
 * Drives the five record screens reached from a pet card's dashboard (medications, medical
 * conditions, lab results, allergies and surgeries) through opening the add form, filling it,
 * saving and reloading the list. Afterwards it queries the backend for the owner's main profile to
 * confirm that none of the new rows landed there. The add helper taps the list's add button and
 * answers the activity it starts. The saved helper saves, checks the confirmation dialog, confirms
 * it, returns to the list and answers the row count once at least one row shows. The rows helper
 * turns a parsed backend response into a row count.
 */
package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.ListView;

import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class PetRecordsTest {

    /** The list screen's add button: answers the Add screen it opens. */
    private static <T extends Activity> T add(Activity list, Class<T> type) {
        list.findViewById(R.id.txt_add).performClick();
        return TestApp.next(list, type);
    }

    /** Saves the Add screen, taps OK on its message, and answers the rows the list shows when back. */
    private static int saved(Activity add, int message, Activity list, int rowsId) {
        add.findViewById(R.id.txt_save).performClick();
        // The dialog text must equal the given string resource, so a wrong or missing confirmation
        // fails here before the dialog is dismissed.
        assertEquals(add.getString(message), TestApp.dialogMessage());
        TestApp.tapDialog(DialogInterface.BUTTON_POSITIVE);
        // Only after OK is tapped does the form finish, which is what lets the list come back into
        // view.
        assertTrue(add.isFinishing());
        TestApp.returnTo(list);
        ListView rows = list.findViewById(rowsId);
        // The list reloads asynchronously, so this waits for any row before counting; the callers
        // then assert the exact count of 1.
        TestApp.waitUntil(() -> rows.getAdapter().getCount() > 0);
        return rows.getAdapter().getCount();
    }

    private static int rows(ParsedResponse res) {
        // A failed call counts as zero rows; on success the payload o is cast to a list and its
        // size is taken.
        return res.error ? 0 : ((List<?>) res.o).size();
    }

    @Test
    public void theRecordScreensAPetSharesWithAPersonSaveAndListAgainstThePet() throws Exception {
        Your_Cards pet = TestApp.petCard();
        PersonDashboardActivity dashboard = TestApp.dashboard(pet);

        // Each section repeats the same order: open the list from the dashboard, open the form,
        // type the fields, then save. The count must be exactly 1 because the new pet starts with
        // no records.
        Activity_Medication medications = TestApp.option(dashboard, R.id.btn_madications, Activity_Medication.class);
        Add_Medication medication = add(medications, Add_Medication.class);
        TestApp.type(medication, R.id.txt_mname, "Carprofen");
        assertEquals(1, saved(medication, R.string.successMedication, medications, R.id.lst_result));

        Activity_MedicalCondition conditions = TestApp.option(dashboard, R.id.btn_medical_condition, Activity_MedicalCondition.class);
        Add_MedicalCondition condition = add(conditions, Add_MedicalCondition.class);
        TestApp.type(condition, R.id.condition_name, "Arthritis");
        // This waits for the last dialog to close, so the dialog fetched after the medication
        // button is the wheel that button opens, not one still on screen.
        TestApp.waitUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
        condition.findViewById(R.id.imgadd_medication).performClick();
        Dialog wheel = ShadowDialog.getLatestDialog();
        // Done is tapped without moving the wheel, so its initial entry is accepted.
        wheel.findViewById(R.id.txt_done).performClick();
        assertEquals(1, saved(condition, R.string.success, conditions, R.id.lst_result));

        Lab_results_Activity labs = TestApp.option(dashboard, R.id.btn_labsRadiology, Lab_results_Activity.class);
        Add_labResult lab = add(labs, Add_labResult.class);
        TestApp.type(lab, R.id.txt_clinic, "Pet Clinic");
        TestApp.type(lab, R.id.txt_address, "2 Elm St");
        // The date field is tapped first so that pickDate has a picker to answer.
        lab.findViewById(R.id.txt_date).performClick();
        TestApp.pickDate(2024, 0, 5);
        TestApp.type(lab, R.id.txt_reson, "X-ray");
        assertEquals(1, saved(lab, R.string.success, labs, R.id.lst_lab_result));

        Activity_Alergy allergies = TestApp.option(dashboard, R.id.btn_allergies, Activity_Alergy.class);
        Add_Alergy allergy = add(allergies, Add_Alergy.class);
        TestApp.type(allergy, R.id.txtalergy_name, "Chicken");
        TestApp.type(allergy, R.id.txtalergy_treatment, "Diet change");
        TestApp.type(allergy, R.id.txtalergy_amount, "None");
        TestApp.type(allergy, R.id.txtalergy_notes, "Itchy skin");
        assertEquals(1, saved(allergy, R.string.success, allergies, R.id.lst_alergy_result));

        Activity_Surgery surgeries = TestApp.option(dashboard, R.id.btn_surgeries, Activity_Surgery.class);
        Add_Surgery surgery = add(surgeries, Add_Surgery.class);
        TestApp.type(surgery, R.id.txt_sname, "Spay");
        TestApp.type(surgery, R.id.txt_ssurgeon, "Dr. Herriot");
        surgery.findViewById(R.id.txt_date).performClick();
        TestApp.pickDate(2020, 6, 1);
        assertEquals(1, saved(surgery, R.string.success, surgeries, R.id.lst_surgery));

        // the stand-in filed them under the pet: the main profile (is_type 0) has none of them
        Context ctx = TestApp.context();
        // Every query below passes the owner's user id with the other ids as "0". The surgery call
        // takes the context as its last argument rather than its first.
        String me = String.valueOf(pet.userId);
        assertEquals(0, rows(Soap.apiMedicationData(ctx, "0", me, "0", "0")));
        assertEquals(0, rows(Soap.apiMedicalConditionData(ctx, "0", me, "0", "0")));
        assertEquals(0, rows(Soap.apigetlabresult(ctx, "0", me, "0", "0")));
        assertEquals(0, rows(Soap.apiAlergyData(ctx, "0", me, "0", "0")));
        assertEquals(0, rows(Soap.apiSurgeryData("0", me, "0", "0", ctx)));
    }
}
