/*
 * Serializable emergency contact: names, phone, mobile, email, relation, address, image and id,
 * plus status, error and message strings.
 */
package com.meldatra.app.model;

import java.io.Serializable;

public class EmergencyData implements Serializable {
    public String status ;
    public String error ;
    public String message;
    public String image;
    public String emergencyContactId;
    public String firstName ;
    public String lastName ;
    public String phone ;
    public String mobile ;
    public String email;
    public String relation;
    public String address ;
}
