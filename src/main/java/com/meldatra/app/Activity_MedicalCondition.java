/*
 * Supplies the medical-condition parts to the hooks of Activity_Medication: the layout, the add
 * screen, an adapter over medicalConditionDatas, the fetch through Soap.apiMedicalConditionData
 * and the refill of that list. One list instance is created here and handed to the adapter in
 * newAdapter, and setList changes what it holds instead of replacing it.
 */
package com.meldatra.app;

import android.widget.BaseAdapter;

import com.meldatra.app.adapter.ListMedicalConditionAdapter;
import com.meldatra.app.model.MedicalConditionData;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;

/** The medical conditions of the open card: Activity_Medication's list with conditions in it. */
public class Activity_MedicalCondition extends Activity_Medication {
    ArrayList<MedicalConditionData> medicalConditionDatas = new ArrayList<>();

    @Override
    int layout() {
        return R.layout.activity_medical_condition;
    }

    @Override
    Class<?> addScreen() {
        return Add_MedicalCondition.class;
    }

    @Override
    BaseAdapter newAdapter(int read_only, int readwrite) {
        ListMedicalConditionAdapter adapter = new ListMedicalConditionAdapter(this, medicalConditionDatas, mSessionManager.isSharedCard(), read_only, readwrite, isFromNotification);
        adapter.setPushNotificationData(createduserId, read_and_write, is_typepush, pushTypeId, pushcardId);
        return adapter;
    }

    @Override
    ParsedResponse getList(String ownerUserId, String is_type, String cardId) throws IOException, JSONException {
        return Soap.apiMedicalConditionData(this, ownerUserId, userId, is_type, cardId);
    }

    @Override
    @SuppressWarnings("unchecked")
    void setList(ArrayList<?> list) {
        // Cleared first, so a new fetch replaces the rows instead of appending to them.
        medicalConditionDatas.clear();
        // The cast is unchecked, so an element of another type fails with ClassCastException only
        // when it is read as MedicalConditionData.
        medicalConditionDatas.addAll((ArrayList<MedicalConditionData>) list);
    }
}
