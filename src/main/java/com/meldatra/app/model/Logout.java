/*
 * Plain holder of status, error and message strings; not Serializable.
 */
package com.meldatra.app.model;

public class Logout {
    public String status;
    public String error;
    public String message;

}
