/*
 * Serializable date-and-time string paired with an int reminder type.
 */
package com.meldatra.app.model;

import java.io.Serializable;

public class ReminderData implements Serializable {

    public String dateNTime;
    public int reminderType;
}
