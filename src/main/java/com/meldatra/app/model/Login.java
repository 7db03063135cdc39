/*
 * The only field is static, so all instances share a single error value.
 */
package com.meldatra.app.model;

import java.io.Serializable;

public class Login implements Serializable {

    public static String error;

}
