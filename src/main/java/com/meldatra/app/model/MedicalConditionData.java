/*
 * Serializable medical condition: name and id, linked medications, attached documents, and status,
 * error and message strings.
 */
package com.meldatra.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MedicalConditionData implements Serializable {
    public String status ;
    public String error ;
    public String message;
    public String name ;
    public String medicationConditionId ;
    public ArrayList<Medications> medications;
    public ArrayList<DocumentImage> documents;
}
