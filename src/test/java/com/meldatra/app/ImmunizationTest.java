package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldatra.app.adapter.List_ImmunzationAdapter;
import com.meldatra.app.model.ImmunazationData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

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
        List_ImmunzationAdapter adapter = new List_ImmunzationAdapter(TestApp.context(), new ArrayList<>(Arrays.asList(tetanus, empty)), false, 0, 1, false);
        View row = adapter.getView(1, adapter.getView(0, null, list), list); // the ListView recycles the tetanus row
        assertEquals("", TestApp.text(row, R.id.txt_vaccine));
        assertEquals("", TestApp.text(row, R.id.txt_type));
        assertEquals("", TestApp.text(row, R.id.txt_clinic));
    }

    @Test
    public void anImmunizationIsListedEditedAndDeleted() throws Exception {
        Activity_Immunization list = TestApp.option(TestApp.dashboard(TestApp.loggedInWithCard()), R.id.btn_immunizations, Activity_Immunization.class);
        list.findViewById(R.id.txt_add).performClick();
        Add_Immunazation add = TestApp.next(list, Add_Immunazation.class);
        TestApp.type(add, R.id.txt_ivaccine, "MMR");
        TestApp.type(add, R.id.txt_itype, "Booster");
        TestApp.type(add, R.id.txt_iclinic, "Northside Clinic");
        TestApp.type(add, R.id.txt_iaddress, "12 Elm Road");
        TestApp.type(add, R.id.txt_ireason, "School entry");
        TestApp.tap(add.findViewById(R.id.txt_idate));
        TestApp.pickDate(2021, Calendar.SEPTEMBER, 2);
        assertEquals("09/02/2021", TestApp.text(add, R.id.txt_idate));
        TestApp.choosePhoto(add, add.findViewById(R.id.photo));
        TestApp.tap(add.findViewById(R.id.txt_save));
        assertEquals(add.getString(R.string.success), TestApp.dialogMessage());
        TestApp.confirm();
        assertTrue(add.isFinishing());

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
        TestApp.waitUntil(delete::isFinishing);
        TestApp.returnTo(list);
        TestApp.settled();
        assertEquals(0, rows.getCount());
        assertEquals(View.VISIBLE, list.findViewById(R.id.llNoData).getVisibility());
    }

    @Test
    public void addImmunizationRefusesAnEmptyVaccineTypeOrDate() {
        Add_Immunazation screen = Robolectric.buildActivity(Add_Immunazation.class).setup().get();
        TestApp.tap(screen.findViewById(R.id.txt_save));
        assertEquals(screen.getString(R.string.vaccine), TestApp.dialogMessage());
        TestApp.type(screen, R.id.txt_ivaccine, "MMR");
        TestApp.tap(screen.findViewById(R.id.txt_save));
        assertEquals(screen.getString(R.string.type), TestApp.dialogMessage());
        TestApp.type(screen, R.id.txt_itype, "Booster");
        TestApp.tap(screen.findViewById(R.id.txt_save));
        assertEquals(screen.getString(R.string.date), TestApp.dialogMessage());
    }
}
