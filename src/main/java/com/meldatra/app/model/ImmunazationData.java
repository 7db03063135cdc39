/*
 * Serializable immunization record: vaccine, type, clinic, date, address, reason and id, with
 * documents and status, error and message strings.
 */
package com.meldatra.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class ImmunazationData implements Serializable {

    public String status ;
    public String error ;
    public String message;
    public ArrayList<DocumentImage> documents;
    public String vaccine ;
    public String type ;
    public String clinic ;
    public String date ;
    public String address ;
    public String reason ;
    public String immunizationId;
}
