/*
 * Serializable insurance card: front and back image strings and card and policy details, with int
 * ids for the card, user, pet and person, and an int type.
 */
package com.meldatra.app.model;

import java.io.Serializable;

public class InsuranceCard_Data implements Serializable {
    public int insurance_id;
    public String front_img;
    public String back_img;
    public String name_on_card;
    public String policy_number;
    public String provider;
    public String contact_number;
    public int user_id;
    public int pet_id;
    public int is_type;
    public int personId;
}
