/*
 * Both fields are static, so all instances share one message and one error value.
 */
package com.meldatra.app.model;

import java.io.Serializable;

public class ForgetPWD implements Serializable {
    public static String message ;
    public static String error;

}
