/*
 * Serializable vet visit with int ids for itself, the user and the pet, snake_case string visit
 * details, and attached documents.
 */
package com.meldatra.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class VetVisitData implements Serializable {
        public int vet_visit_id ;
        public String visit_date ;
        public String visit_type ;
        public String visit_physician ;
        public String visit_reason ;
        public String vaccination_date ;
        public String visit_diagnosis ;
        public int user_id ;
        public int pet_id ;
        public ArrayList<DocumentImage> documents;
}
