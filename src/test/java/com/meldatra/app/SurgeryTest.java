package com.meldatra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.meldatra.app.adapter.List_SurgeryAdapter;
import com.meldatra.app.model.SurgeryData;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurgeryTest {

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
        TestApp.tap(add.findViewById(R.id.txt_date));
        TestApp.pickDate(2019, Calendar.MARCH, 14);
        assertEquals("03/14/2019", TestApp.text(add, R.id.txt_date));
        TestApp.choosePhoto(add, add.findViewById(R.id.photo));
        TestApp.tap(add.findViewById(R.id.txt_save));
        assertEquals(add.getString(R.string.success), TestApp.dialogMessage());
        TestApp.confirm();
        assertTrue(add.isFinishing());

        TestApp.returnTo(list);
        ListView rows = list.findViewById(R.id.lst_surgery);
        View row = TestApp.row(rows, 0);
        assertEquals(1, rows.getCount());
        assertEquals("Appendectomy", TestApp.text(row, R.id.txt_slname));
        assertEquals("Dr. Ortiz", TestApp.text(row, R.id.txt_slsurgeon));
        assertEquals("14/03/2019", TestApp.text(row, R.id.txt_sldate));
        assertEquals("City Hospital", TestApp.text(row, R.id.txt_slocation));
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.llimggetphoto)).getChildCount());

        // opened from its row and edited; the date the stand-in answered is sent back unchanged
        row.findViewById(R.id.txt_sedit).performClick();
        Add_Surgery edit = TestApp.next(list, Add_Surgery.class);
        assertEquals("Appendectomy", TestApp.text(edit, R.id.txt_sname));
        assertEquals("14/03/2019", TestApp.text(edit, R.id.txt_date));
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
        assertEquals(1, ((ViewGroup) row.findViewById(R.id.llimggetphoto)).getChildCount());

        // deleted after its confirmation
        row.findViewById(R.id.txt_sedit).performClick();
        Add_Surgery delete = TestApp.next(list, Add_Surgery.class);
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
    public void addSurgeryRefusesAnEmptyNameSurgeonOrDate() {
        Add_Surgery screen = Robolectric.buildActivity(Add_Surgery.class).setup().get();
        TestApp.tap(screen.findViewById(R.id.txt_save));
        assertEquals(screen.getString(R.string.name), TestApp.dialogMessage());
        TestApp.type(screen, R.id.txt_sname, "Appendectomy");
        TestApp.tap(screen.findViewById(R.id.txt_save));
        assertEquals(screen.getString(R.string.surgeon), TestApp.dialogMessage());
        TestApp.type(screen, R.id.txt_ssurgeon, "Dr. Ortiz");
        TestApp.tap(screen.findViewById(R.id.txt_save));
        assertEquals(screen.getString(R.string.date), TestApp.dialogMessage());
    }
}
