/*
 * Serializable signup result in which status and error are booleans, not strings as in the other
 * models.
 */
package com.meldatra.app.model;

import java.io.Serializable;

public class Singup implements Serializable {
    public boolean status;
    public boolean error;
    public String dtCreatedAt;
    public String dtUpdatedAt;
    public String iUserId;
    public String vEmail;
}
