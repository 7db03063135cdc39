package com.meldatra.app;

import static org.junit.Assert.assertEquals;

import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.meldatra.app.model.AlergyData;
import com.meldatra.app.model.Your_Cards;
import com.meldatra.app.utils.SessionManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class AllergyTest {

    @Test
    public void anAllergySavedIsListedFromTheServer() throws Exception {
        Activity_Alergy list = TestApp.option(TestApp.dashboard(TestApp.loggedInWithCard()), R.id.btn_allergies, Activity_Alergy.class);
        list.findViewById(R.id.txt_add).performClick();
        Add_Alergy add = TestApp.next(list, Add_Alergy.class);
        ((EditText) add.findViewById(R.id.txtalergy_name)).setText("Peanuts");
        ((EditText) add.findViewById(R.id.txtalergy_treatment)).setText("Antihistamine");
        ((EditText) add.findViewById(R.id.txtalergy_amount)).setText("10 mg");
        ((EditText) add.findViewById(R.id.txtalergy_notes)).setText("Since childhood");
        TestApp.choosePhoto(add, add.findViewById(R.id.photo));
        add.findViewById(R.id.txt_save).performClick();
        assertEquals(add.getString(R.string.success), TestApp.dialogMessage());

        TestApp.returnTo(list);
        ListView rows = list.findViewById(R.id.lst_alergy_result);
        TestApp.waitUntil(() -> rows.getAdapter().getCount() == 1);
        AlergyData saved = (AlergyData) rows.getAdapter().getItem(0);
        assertEquals("Peanuts", saved.name);
        assertEquals(1, saved.documents.size());
        TestApp.open(saved.documents.get(0).documentURL);
    }

    @Test
    public void addAllergyRefusesAnEmptyName() {
        Your_Cards card = new Your_Cards();
        card.is_type = 0;
        new SessionManager(RuntimeEnvironment.getApplication()).saveCardData(card);

        Add_Alergy screen = Robolectric.buildActivity(Add_Alergy.class).setup().get();
        screen.findViewById(R.id.txt_save).performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(screen.getString(R.string.name), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
    }
}
