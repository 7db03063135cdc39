/*
 * Serializable card model with the same fields as Share_Cards in a different order; it is the
 * element type of AllCard.your_cards, while Share_Cards is the element type of share_cards.
 */
package com.meldatra.app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Your_Cards implements Serializable {

    public String firstName;
    public String lastName;
    public String email;
    public String isPush;
    public String dob;
    public String age;
    public Integer cardid;
    public Integer userId;
    public Integer is_type;
    public Integer is_insurance_add;
    public Integer share_id;

    public String marital;

    public String weight;
    public String height;

    public String gender;
    public String blood;
    public String ethnicity;

    /**
     * As in Share_Cards, these flags start at 0 rather than null, so they hold 0 when a parser
     * leaves them unset. The other Integer fields start null, and unboxing one of them then
     * throws.
     */
    public Integer read_only = 0;
    public Integer read_and_write = 0;
    public Integer share_to_other = 0;

    public List<String> physician = null;
    public ArrayList<String> medicationConditions = null;
    public ArrayList<String> allergies = null;
    public String image;
    public String spray_or_neuter;
    public String markings;
    public String breed;
    public Integer petId;
    public Insurance insurance;
    public String tag_or_chip;
    public String proof_image;
    public String behavior;
    public String personId;

}
