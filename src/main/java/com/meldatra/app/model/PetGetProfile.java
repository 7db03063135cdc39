/*
 * Serializable pet profile in which every field, petId included, is a String, unlike the Integer
 * petId in the card models.
 */
package com.meldatra.app.model;

import java.io.Serializable;

public class PetGetProfile implements Serializable {
    public String first_name;
    public String dob;
    public String gender;
    public String weight;
    public String spray_or_neuter;
    public String behavior;
    public String markings;
    public String tag_or_chip;
    public String breed;
    public String proof_image;
    public String petId;
    public String image;
}
