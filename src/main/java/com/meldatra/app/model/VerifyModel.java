/*
 * Serializable verification result holding eLogin, token, userId and message strings.
 */
package com.meldatra.app.model;

import java.io.Serializable;

public class VerifyModel implements Serializable {
    public String eLogin;
    public String token;
    public String userId;
    public String message;

}
