/*
 * Serializable vaccination record with int ids for itself, the user and the pet, and snake_case
 * names, unlike ImmunazationData's String id.
 */
package com.meldatra.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VaccinationData implements Serializable {
        public int vaccination_id ;
        public String type ;
        public String vaccination_date ;
        public String vet ;
        public String reason ;
        public String address ;
        public int user_id ;
        public int pet_id ;
        public String name ;
        public ArrayList<DocumentImage> documents;
}
