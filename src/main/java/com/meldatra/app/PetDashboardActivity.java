/*
 * Reuses PersonDashboardActivity for a pet card: it supplies the pet pager adapter, sends buttons
 * 1, 11, 12 and 14 to pet screens and every other number to the person dashboard's handling, and
 * deletes an owned card by petId through the base class's RemoveCardApi flow.
 */
package com.meldatra.app;

import androidx.viewpager.widget.PagerAdapter;

import com.meldatra.app.adapter.PetDashBoardViewPagerAdapter;
import com.meldatra.app.utils.ParsedResponse;
import com.meldatra.app.utils.Soap;

import java.io.IOException;

import org.json.JSONException;

/** The dashboard of a pet's card (is_type 2): PersonDashboardActivity with the pet's pages and records. */
public class PetDashboardActivity extends PersonDashboardActivity {

    @Override
    protected PagerAdapter getPagerAdapter() {
        return new PetDashBoardViewPagerAdapter(this, cardList, this);
    }

    @Override
    public void onButtonClicked(int buttonId, String userId) {
        switch (buttonId) {
            case 1:
                // Button 1 opens the pet form instead of the person form.
                openScreen(Pet_BasicInformation_Activity.class, userId);
                break;
            case 11:
                openScreen(Activity_Special_Diet.class, userId);
                break;
            case 12:
                openScreen(Activity_Vaccinations.class, userId);
                break;
            case 14:
                openScreen(Activity_Vet_Visit.class, userId);
                break;
            default:
                super.onButtonClicked(buttonId, userId);
                break;
        }
    }

    @Override
    protected ParsedResponse deleteOwnCard(int userId) throws IOException, JSONException {
        // petId is passed as the card holds it, unlike personId, which the base class parses.
        return Soap.apiDeletepet(userId, card.petId, this);
    }
}
