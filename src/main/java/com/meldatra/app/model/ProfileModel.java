/*
 * Serializable response carrying only status, error and message strings.
 */
package com.meldatra.app.model;

import java.io.Serializable;

public class ProfileModel implements Serializable {
    public String status ;
    public String error ;
    public String message;
}
