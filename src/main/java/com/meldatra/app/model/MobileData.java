/*
 * Plain holder of a mobile number and its id; not Serializable.
 */
package com.meldatra.app.model;

public class MobileData {
    public String mobile ;
    public String emergencyContactMobileId;
}
