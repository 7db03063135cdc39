/*
 * Serializable medical visit: date, type, reason, physician, diagnosis and id, with documents and
 * status, error and message strings.
 */
package com.meldatra.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class MedicalData implements Serializable {

    public String status ;
    public String error ;
    public String message;
    public ArrayList<DocumentImage> documents;
    public String visitDate ;
    public String visitType ;
    public String reason ;
    public String physician ;
    public String diagnosis ;
    public String medicalVisitId ;
}
