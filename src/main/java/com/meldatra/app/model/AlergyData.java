/*
 * Serializable allergy record: name, treatment, amount, note and id with attached documents,
 * alongside status, error and message strings.
 */
package com.meldatra.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class AlergyData implements Serializable {

    public String status;
    public String error;
    public String message;
    public ArrayList<DocumentImage> documents;
    public String name ;
    public String allergyId;
    public String treatment ;
    public String amount ;
    public String note ;
}
