/*
 * Serializable profile: personal details, a petId, and lists of physicians, medication conditions
 * and allergies, plus status, error and message strings.
 */
package com.meldatra.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class GetProfile implements Serializable {

    public String status;
    public String error;
    public String message;
    public String isPush;
    public String userId;
    public String firstName;
    public String lastName;
    public String email;
    public String blood;
    public String ethnicity;
    public String dob;
    public String age;
    public String marital;
    public String weight;
    public String height;
    public String image;
    public String gender;
    public ArrayList<String> physician;
    public ArrayList<String> medicationConditions;
    public ArrayList<String> allergies;
    public String petId;
    /**
     * Starts true for each new instance, so the profile counts as shown unless something sets this
     * to false.
     */
    public boolean isShowProfile = true;

}
