/*
 * Serializable surgery record: name, date, surgeon, location and id with documents, plus status,
 * error and message strings.
 */
package com.meldatra.app.model;

import java.io.Serializable;
import java.util.ArrayList;

public class SurgeryData implements Serializable {
    public String status ;
    public String error ;
    public String message;
    public String name ;
    public String date ;
    public String surgeon ;
    public String location ;
    public ArrayList<DocumentImage> documents;
    public String surgeryId ;
}
