/*
 * Serializable lab result used for editing: date, clinic, reason, address and id, with documents
 * and status, error and message strings.
 */
package com.meldatra.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class EditLabData implements Serializable {
    public String status ;
    public String error ;
    public String message;
    public ArrayList<DocumentImage> documents;
    public String date ;
    public String clinic ;
    public String reason ;
    public String address ;
    public String labResultId;
}
