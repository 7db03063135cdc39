/*
 * Serializable subscription with a float price, an int id and an int isExpired value.
 */
package com.meldatra.app.model;

import java.io.Serializable;

public class SubscriptionData implements Serializable {
    public float planPrice ;
    public String token ;
    public String autoRenew ;
    public String planType ;
    public int subscriptionId;
    public int isExpired;
}
