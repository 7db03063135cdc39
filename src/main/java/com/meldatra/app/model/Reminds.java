/*
 * Serializable reminder with id, date and time strings and an int type.
 */
package com.meldatra.app.model;

import java.io.Serializable;

public class Reminds implements Serializable {
    public String remindId ;
    public String date ;
    public String time ;
    public int remindType;
}
