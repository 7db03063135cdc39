/*
 * Serializable medication record: name, type, dosage, count, pharmacy, amount, note and id, with
 * documents, a reminds list, and status, error and message strings.
 */
package com.meldatra.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MedicationData implements Serializable {
    public String status ;
    public String error ;
    public String message;
    public ArrayList<DocumentImage> documents;
    public String name ;
    public String type ;
    public String dosage ;
    public String count ;
    public String pharmacy ;
    public String amount ;
    public String note ;
    public String medicationId ;
    public ArrayList<Reminds> reminds;
}
