/*
 * Login response model that converts itself to and from JSON with Gson.
 */
package com.meldatra.app.model;

import com.google.gson.Gson;

public class LoginModel {

    public String status;
    public String error;
    public String message;
    public String userId;
    public String eLogin;
    public String token;
    public String isProfileBuild;

    /**
     * Returns a new instance parsed from json; the object it is called on is left unchanged.
     */
    public LoginModel toLoginModel(String json){
        return new Gson().fromJson(json, getClass());
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }

}
