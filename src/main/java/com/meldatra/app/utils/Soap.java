/*
 * Client for the app's HTTP backend. Each public static method first checks connectivity with
 * Utils.isNetworkAvailable, then builds a URL-encoded form, a multipart form or a path of
 * slash-joined ids. It hands that to one of four private senders, which prefix General.BASE_URL
 * and run the call synchronously with OkHttp. The pre-login sender puts a fixed value in the
 * Appkey header, while the token-based GET, POST and DELETE senders read the token saved under
 * General.token in the default SharedPreferences, so a successful login must have stored it first.
 * Every reply is read as a JSON envelope whose boolean status decides whether data is converted
 * with Gson or message is returned, and all of this is packed into a ParsedResponse whose error
 * flag, o payload and sometimes errortoken the caller inspects. IOException and JSONException are
 * not caught here, and because execute blocks, callers have to run these methods away from
 * Android's main thread.
 */
package com.meldatra.app.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.meldatra.app.R;
import com.meldatra.app.model.AlergyData;
import com.meldatra.app.model.AllCard;
import com.meldatra.app.model.EditLabData;
import com.meldatra.app.model.EditMedicalVisitData;
import com.meldatra.app.model.EmergencyData;
import com.meldatra.app.model.GetProfile;
import com.meldatra.app.model.ImmunazationData;
import com.meldatra.app.model.InsuranceCard_Data;
import com.meldatra.app.model.LabAllData;
import com.meldatra.app.model.LoginModel;
import com.meldatra.app.model.MedicalConditionData;
import com.meldatra.app.model.MedicalData;
import com.meldatra.app.model.MedicationData;
import com.meldatra.app.model.PetGetProfile;
import com.meldatra.app.model.ReminderData;
import com.meldatra.app.model.Singup;
import com.meldatra.app.model.SpecialDiet;
import com.meldatra.app.model.SubscriptionData;
import com.meldatra.app.model.SurgeryData;
import com.meldatra.app.model.VaccinationData;
import com.meldatra.app.model.VerifyModel;
import com.meldatra.app.model.VetVisitData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every request method is static and reads no instance field, so callers invoke them as
 * Soap.apiLogin(...) and similar without creating a Soap object.
 */
public class Soap {
    public static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * Key of the server's human-readable text in the reply envelope; its value is copied into
     * ParsedResponse.o on every failed status, and for a few calls on success as well.
     */
    private static final String MESSAGE = "message";
    private static final String TAG = Soap.class.getSimpleName();
    String tok;

    /**
     * Joins by plain concatenation without inserting a separator, so every relative path in this
     * class starts without a slash and relies on General.BASE_URL ending where a path segment may
     * begin; "signin" becomes BASE_URL immediately followed by signin.
     */
    private static String getAbsoluteURL(String relativeValue) {
        return General.BASE_URL + relativeValue;
    }

    // Calls made before login send the fixed app key instead of the stored token
    private static String getSoapResponsePost(Context context, String relativePath, RequestBody
            requestBody) throws IOException, JSONException {

        String absoluteURL = getAbsoluteURL(relativePath);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(absoluteURL)
                .addHeader("Appkey", "YOUR_APP_KEY")
                .post(requestBody)
                .build();
        // execute blocks until headers arrive and throws IOException on connection failure or
        // timeout; the body is returned as text whatever the HTTP status code, so the methods
        // above learn of server-side failure only from the JSON status field.
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Sends a GET to the relative path with the saved session token in the Appkey header. When
     * nothing is saved under General.token, the default "" is sent as the header value and the
     * server's answer still comes back as a body for the caller to parse.
     */
    private static String getSoapResponseToken(Context context, String relativePath) throws
            IOException, JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String token = prefs.getString(General.token, "");
        String absoluteURL = getAbsoluteURL(relativePath);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(absoluteURL)
                .addHeader("Appkey", token)
                .get()
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * POST sender for signed-in calls: identical to the pre-login sender except that the Appkey
     * header carries the token from General.token, so form and multipart writes reach endpoints
     * that check the session.
     */
    private static String getSoapResponsePosttoken(Context context, String relativePath,
                                                  RequestBody requestBody) throws IOException,
            JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String token = prefs.getString(General.token, "");
        String absoluteURL = getAbsoluteURL(relativePath);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(absoluteURL)
                .addHeader("Appkey", token)
                .post(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Issues an HTTP DELETE carrying a body plus the saved token. Every caller in this class
     * passes an empty FormBody, so the record to remove is identified entirely by the ids in the
     * path, for example v2/labresult/5/42.
     */
    private static String getSoapResponseDelete(Context context, String relativePath,
                                                RequestBody requestBody) throws IOException,
            JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String token = prefs.getString(General.token, "");
        String absoluteURL = getAbsoluteURL(relativePath);
        OkHttpClient client = new OkHttpClient();
        Request request = new Request.Builder()
                .url(absoluteURL)
                .addHeader("Appkey", token)
                .delete(requestBody)
                .build();
        Response response = client.newCall(request).execute();
        return response.body().string();
    }

    /**
     * Posts email, password and the device identity to signin using the fixed app key. On status
     * true the data object becomes a LoginModel in res.o with error false; on status false res.o
     * is the server message; an empty body or no connectivity gives a localized resource string,
     * both with error true. Callers must check res.error before casting res.o, since its type
     * differs per branch.
     */
    public static ParsedResponse apiLogin(String email, String password, String deviceId, String
            deviceType, Context context) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        // No request is attempted while offline; the caller immediately receives err_no_internet
        // in res.o with error set.
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("email", email)
                    .add("password", password)
                    .add("deviceId", deviceId)
                    .add("deviceType", deviceType)
                    .build();

            String response = getSoapResponsePost(context, "signin",
                    formBody);
            // An empty body is treated as a loading problem and reported through
            // err_prblm_loading_data instead of being handed to the JSON parser, which would throw
            // on it.
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                // getBoolean throws JSONException when status is missing or not readable as a
                // boolean, so a malformed envelope escapes as an exception rather than as an error
                // result.
                if (mainObj.getBoolean("status")) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    Gson gson = new Gson();
                    // Gson maps JSON names onto the model's fields from the re-serialized data
                    // object; unknown JSON names are ignored and model fields absent from the JSON
                    // are left as Gson finds them.
                    LoginModel loginRes = gson.fromJson(dataObj.toString(), LoginModel.class);
                    res.error = false;
                    res.o = loginRes;
                } else {
                    res.error = true;
                    // getString throws JSONException if the failure reply has no message, so the
                    // server must include one whenever status is false.
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Asks resetpassword to start a password reset for the email, sent with the fixed key because
     * no session exists yet. Success sets error false and leaves res.o null, so callers should
     * read only the flag on that path.
     */
    public static ParsedResponse apiForgetPWD(String email, Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("email", email)
                    .build();

            String response = getSoapResponsePost(context, "resetpassword", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                // Nothing from data is read on success, so a reply carrying only status true is
                // enough.
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Registers a new account at signup with the fixed app key. On success the data object becomes
     * a Singup model; on a false status res.o is the server's message string.
     */
    public static ParsedResponse apiSingUp(String email, String password, Context context) throws
            IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("email", email)
                    .add("password", password)
                    .build();

            String response = getSoapResponsePost(context, "signup",
                    formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    // getJSONObject requires data to be a JSON object; an array or a missing key
                    // throws JSONException instead of producing an error result.
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    Gson gson = new Gson();
                    Singup signup = gson.fromJson(dataObj.toString(), Singup.class);
                    res.error = false;
                    res.o = signup;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Confirms an account by posting email, deviceType and uniqueId to verify before any token
     * exists. Success yields a VerifyModel built from data; failures yield message text or a
     * resource string in res.o.
     */
    public static ParsedResponse apiVerify(String email, String deviceType, String uniqueId,
                                           Context context) throws IOException, JSONException {

        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("email", email)
                    .add("deviceType", deviceType)
                    .add("uniqueId", uniqueId)
                    .build();

            String response = getSoapResponsePost(context, "verify", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    Gson gson = new Gson();
                    VerifyModel verifyModel = gson.fromJson(dataObj.toString(), VerifyModel.class);
                    res.error = false;
                    res.o = verifyModel;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Posts only the email to resendlink with the fixed key. As with the password reset call,
     * success sets error false without filling res.o.
     */
    public static ParsedResponse apiResend(String email, Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("email", email)
                    .build();

            String response = getSoapResponsePost(context, "resendlink", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Checks a user's subscription using the saved token. Success gives a SubscriptionData built
     * from data; a false status gives the message in res.o and the server's integer error code in
     * res.errortoken.
     */
    public static ParsedResponse checkUserSubscription(String userId,
                                                       Context context) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("userId", userId)
                    .build();

            // The endpoint comes from the string resource checkUserSubscription rather than a
            // literal, so changing the path means editing that resource.
            String response = getSoapResponsePosttoken(context, context.getString(R.string
                    .checkUserSubscription), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    Gson gson = new Gson();
                    SubscriptionData subscriptionData = gson.fromJson(dataObj.toString(),
                            SubscriptionData.class);
                    res.error = false;
                    res.o = subscriptionData;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                    // getInt throws JSONException when a failed reply lacks a numeric error field,
                    // so this branch needs both message and error from the server to return
                    // normally.
                    res.errortoken = mainObj.getInt("error");

                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Records a subscription using the purchase token passed in. Apart from userId and token,
     * every form value is a fixed literal, so plan, price and flags cannot vary from call to call.
     * Unlike most write calls here, success also puts the server's message into res.o.
     */
    public static ParsedResponse userSubscription(String userId, String token,
                                                  Context context) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            // The literal values are sent exactly as written, as text parts of a URL-encoded form;
            // only userId and token come from the caller.
            RequestBody formBody = new FormBody.Builder()
                    .add("userId", userId)
                    .add("subscriptionId", "1")
                    .add("planType", "1")
                    .add("planPrice", "2.99")
                    .add("autoRenew", "1")
                    .add("token", token)
                    .add("deviceType", "1")
                    .add("sandbox", "0")
                    .build();

            String response = getSoapResponsePosttoken(context, context.getString(R.string
                    .userSubscription), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                    // The success message is returned for the caller to show; any data object in
                    // the reply is ignored.
                    res.o = mainObj.getString(MESSAGE);
                } else {

                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    public static ParsedResponse apiProfile(String userId, String firstName, String lastName,
                                            String dob, String gender, String marital, String
                                                    ethnicity, File file, String blood,
                                            String weight, String height, String personId,
                                            String age, Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {

            // Both branches send the same text field names in the same order; only the trailing
            // image part differs.
            RequestBody formBody = file != null ? new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("firstName", firstName)
                    .addFormDataPart("lastName", lastName)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("blood", blood)
                    .addFormDataPart("marital", marital)
                    .addFormDataPart("ethnicity", ethnicity)
                    .addFormDataPart("weight", weight)
                    .addFormDataPart("height", height)
                    .addFormDataPart("personId", personId)
                    .addFormDataPart("age", age)
                    .addFormDataPart("image", file.getName(), RequestBody.create(MediaType
                            .parse("image/*"), file))
                    .build() : new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("firstName", firstName)
                    .addFormDataPart("lastName", lastName)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("blood", blood)
                    .addFormDataPart("marital", marital)
                    .addFormDataPart("ethnicity", ethnicity)
                    .addFormDataPart("weight", weight)
                    .addFormDataPart("height", height)
                    .addFormDataPart("personId", personId)
                    .addFormDataPart("age", age)
                    .build();

            // The same path serves apiEditProfile, which adds cardid and sharedUserId to this
            // form.
            String response = getSoapResponsePosttoken(context, "v2/person-profile", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                // A successful save returns no payload; res.o stays null and callers rely on
                // res.error alone.
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Edits a person profile through the same v2/person-profile endpoint as apiProfile, adding
     * cardid and sharedUserId. Without a file no image part is sent, matching apiProfile.
     */
    public static ParsedResponse apiEditProfile(String cardId, String sharedUserId, String
            userId, String firstName, String lastName,
                                                String dob, String gender, String marital, String
                                                        ethnicity, File file, String blood,
                                                String weight, String height, String personId,
                                                String age, Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {

            // The two branches list sharedUserId at different positions, but both carry the same
            // set of names, and only the image part is conditional.
            RequestBody formBody = file != null ? new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("cardid", cardId)
                    .addFormDataPart("sharedUserId", sharedUserId)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("firstName", firstName)
                    .addFormDataPart("lastName", lastName)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("blood", blood)
                    .addFormDataPart("marital", marital)
                    .addFormDataPart("ethnicity", ethnicity)
                    .addFormDataPart("weight", weight)
                    .addFormDataPart("height", height)
                    .addFormDataPart("personId", personId)
                    .addFormDataPart("age", age)
                    .addFormDataPart("image", file.getName(), RequestBody.create(MediaType
                            .parse("image/*"), file))
                    .build() : new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("cardid", cardId)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("firstName", firstName)
                    .addFormDataPart("lastName", lastName)
                    .addFormDataPart("sharedUserId", sharedUserId)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("blood", blood)
                    .addFormDataPart("marital", marital)
                    .addFormDataPart("ethnicity", ethnicity)
                    .addFormDataPart("weight", weight)
                    .addFormDataPart("height", height)
                    .addFormDataPart("personId", personId)
                    .addFormDataPart("age", age)
                    .build();
            String response = getSoapResponsePosttoken(context, "v2/person-profile", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Saves the signed-in user's own profile at v2/profile, with no personId field. Unlike the
     * person-profile calls, the no-file branch still sends image as an empty text value, so this
     * request carries an image field in both cases.
     */
    public static ParsedResponse apiMainUserProfile(String userId, String firstName, String
            lastName, String dob, String gender,
                                                    String marital, String ethnicity, File file,
                                                    String blood, String weight, String
                                                            height, String age, Context context)
            throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {

            RequestBody formBody = file != null ? new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("firstName", firstName)
                    .addFormDataPart("lastName", lastName)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("blood", blood)
                    .addFormDataPart("marital", marital)
                    .addFormDataPart("ethnicity", ethnicity)
                    .addFormDataPart("weight", weight)
                    .addFormDataPart("height", height)
                    .addFormDataPart("age", age)
                    .addFormDataPart("image", file.getName(), RequestBody.create(MediaType
                            .parse("image/*"), file))
                    .build() : new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("firstName", firstName)
                    .addFormDataPart("lastName", lastName)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("blood", blood)
                    .addFormDataPart("marital", marital)
                    .addFormDataPart("ethnicity", ethnicity)
                    .addFormDataPart("weight", weight)
                    .addFormDataPart("height", height)
                    .addFormDataPart("age", age)
                    .addFormDataPart("image", "")
                    .build();
            String response = getSoapResponsePosttoken(context, "v2/profile", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Edit form of apiMainUserProfile, posting to the same v2/profile path with cardid and
     * sharedUserId added in front. Both branches send an image part, as empty text when file is
     * null.
     */
    public static ParsedResponse apiEditMainUserProfile(String cardId, String sharedUserId,
                                                        String userId, String firstName, String
                                                                lastName, String dob, String
                                                                gender, String marital, String
                                                                ethnicity, File file, String
                                                                blood, String weight, String
                                                                height, String age, Context
                                                                context) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {

            RequestBody formBody = file != null ? new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("cardid", cardId)
                    .addFormDataPart("sharedUserId", sharedUserId)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("firstName", firstName)
                    .addFormDataPart("lastName", lastName)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("blood", blood)
                    .addFormDataPart("marital", marital)
                    .addFormDataPart("ethnicity", ethnicity)
                    .addFormDataPart("weight", weight)
                    .addFormDataPart("height", height)
                    .addFormDataPart("age", age)
                    .addFormDataPart("image", file.getName(), RequestBody.create(MediaType
                            .parse("image/*"), file))
                    .build() : new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("cardid", cardId)
                    .addFormDataPart("sharedUserId", sharedUserId)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("firstName", firstName)
                    .addFormDataPart("lastName", lastName)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("blood", blood)
                    .addFormDataPart("marital", marital)
                    .addFormDataPart("ethnicity", ethnicity)
                    .addFormDataPart("weight", weight)
                    .addFormDataPart("height", height)
                    .addFormDataPart("age", age)
                    .addFormDataPart("image", "")
                    .build();
            String response = getSoapResponsePosttoken(context, "v2/profile", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Fetches shared profiles with a GET to the shareProfile resource path followed by a slash and
     * userId, so user 7 gives that resource value plus /7. The data array becomes an ArrayList of
     * GetProfile in res.o.
     */
    public static ParsedResponse getShareProfile(Context context, String userId) throws
            IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            // String.concat throws NullPointerException for a null argument, so userId must be
            // non-null here.
            String response = getSoapResponseToken(context, context.getString(R.string
                    .shareProfile).concat("/").concat(userId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONArray dataArray = mainObj.getJSONArray("data");
                    Gson gson = new Gson();
                    // For a List type Gson creates an ArrayList, which is why the assignment to
                    // ArrayList works; an empty array yields an empty list with error false.
                    ArrayList<GetProfile> getProfile = gson.fromJson(dataArray.toString(), new TypeToken<List<GetProfile>>() {
                    }.getType());
                    res.error = false;
                    res.o = getProfile;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Fetches one pet's profile from v2/pet/profile/userId/petId/cardId, for example
     * v2/pet/profile/5/9/2 for ids 5, 9 and 2, and maps the data object to PetGetProfile.
     */
    public static ParsedResponse apigetPetProfile(Context context, String userId, String
            petId, String cardId) throws IOException, JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            // All three ids go into the path in this fixed order, and each must be non-null
            // because concat rejects null.
            String response = getSoapResponseToken(context, "v2/pet/profile/".concat(userId)
                    .concat("/").concat(petId).concat("/").concat(cardId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    Gson gson = new Gson();
                    PetGetProfile petGetProfile = gson.fromJson(dataObj.toString(), PetGetProfile
                            .class);
                    res.error = false;
                    res.o = petGetProfile;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Loads a person profile from v2/person-profile/userId/personId/cardId into the GetProfile
     * model; the path starts with userId even though personId is the second parameter.
     */
    public static ParsedResponse apigetProfile(Context context, String userId, String personId,
                                               String cardId) throws IOException, JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/person-profile/"
                    .concat(userId).concat("/").concat(personId).concat
                    ("/").concat(cardId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    Gson gson = new Gson();
                    GetProfile getProfile = gson.fromJson(dataObj.toString(), GetProfile.class);
                    res.error = false;
                    res.o = getProfile;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Reads the signed-in user's own profile from v2/profile/userId, the read counterpart of
     * apiMainUserProfile, returning the same GetProfile model used for person profiles.
     */
    public static ParsedResponse apigetMainUserProfile(Context context, String userId) throws
            IOException, JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/profile".concat("/").concat(userId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    Gson gson = new Gson();
                    GetProfile getProfile = gson.fromJson(dataObj.toString(), GetProfile.class);
                    res.error = false;
                    res.o = getProfile;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Lists lab results for one card from v2/labresult/userId/personId/petId/cardId. The path puts
     * userId first although the parameters list personId first, so user 5, person 3, pet 0, card 2
     * give v2/labresult/5/3/0/2.
     */
    public static ParsedResponse apigetlabresult(Context context, String personId, String
            userId, String petId, String cardId) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/labresult/".concat(userId)
                    .concat("/").concat(personId)
                    .concat("/").concat(petId).concat("/").concat(cardId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONArray dataArray = mainObj.getJSONArray("data");
                    ArrayList<LabAllData> labAllDatas = new ArrayList<>();
                    Gson gson = new Gson();
                    // Each element is re-serialized and converted on its own, producing a list in
                    // server order; a non-object element makes getJSONObject throw JSONException,
                    // and an empty array gives an empty list.
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObj = dataArray.getJSONObject(j);
                        LabAllData labAllData = gson.fromJson(dataObj.toString(), LabAllData.class);
                        labAllDatas.add(labAllData);
                    }
                    res.error = false;
                    res.o = labAllDatas;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Creates or updates a lab result in one multipart POST to v2/labresult, combining the text
     * fields, ids of stored documents to remove, and the full current document list.
     */
    public static ParsedResponse apiLabResult(String cardId, String sharedUserId, String
            userId, String personId, String petId, String labResultId, String clinic, String
                                                      address, String date, String reason,
                                              ArrayList<String> mediaUrl, ArrayList<String>
                                                      removedMediaId, Context context)
            throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {

            // The builder is filled step by step because the number of removal and document parts
            // depends on the two list sizes.
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("cardid", cardId);
            builder.addFormDataPart("userId", userId);
            builder.addFormDataPart("personId", personId);
            builder.addFormDataPart("petId", petId);
            builder.addFormDataPart("labResultId", labResultId);
            builder.addFormDataPart("clinic", clinic);
            builder.addFormDataPart("address", address);
            builder.addFormDataPart("date", date);
            builder.addFormDataPart("reason", reason);
            builder.addFormDataPart("sharedUserId", sharedUserId);
            // removeDocuments[i] keys run from 0 without gaps, one per removed id; an empty list
            // adds no such parts, and a null list throws NullPointerException at size().
            for (int i = 0; i < removedMediaId.size(); i++) {
                builder.addFormDataPart("removeDocuments[" + i + "]", removedMediaId.get(i));
            }
            // Local paths are uploaded as files, existing URLs are sent as plain values
            for (int j = 0; j < mediaUrl.size(); j++) {
                // Index j follows the entry's position in mediaUrl for both kinds, so a list of a
                // local path then an accepted URL yields documents[0] as a file part and
                // documents[1] as a text part.
                if (!Utils.isValidUrl(mediaUrl.get(j)))
                    builder.addFormDataPart("documents[" + j + "]", new File(mediaUrl.get(j)).getName(), RequestBody
                            .create(MediaType.parse("image/*"), new File(mediaUrl.get(j))));
                else
                    builder.addFormDataPart("documents[" + j + "]", mediaUrl.get(j));

            }

            RequestBody formBody = builder.build();
            // The token POST sender is used, so the save only succeeds for a signed-in session;
            // success carries no payload in res.o.
            String response = getSoapResponsePosttoken(context, "v2/labresult", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Lists a person's medical visits from v2/medicalvisit/userId/personId/cardId, building an
     * ArrayList of MedicalData in the order the server returns them.
     */
    public static ParsedResponse apiMedicalData(Context context, String personId, String userId,
                                                String cardId) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/medicalvisit/"
                    .concat(userId).concat("/").concat(personId).concat
                    ("/").concat(cardId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONArray dataArray = mainObj.getJSONArray("data");
                    ArrayList<MedicalData> medicalDatas = new ArrayList<>();
                    Gson gson = new Gson();
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObj = dataArray.getJSONObject(j);
                        MedicalData medicalData = gson.fromJson(dataObj.toString(), MedicalData
                                .class);
                        medicalDatas.add(medicalData);
                    }
                    res.error = false;
                    res.o = medicalDatas;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Creates or edits a medical visit for a linked person at v2/medicalvisit, sending visit
     * details, removals and documents in the same part layout as apiLabResult.
     */
    public static ParsedResponse apiMedicalVisit(String cardId, String sharedUserId, String
            userId, String personId, String medicalVisitId, String visitType,
                                                 String physician, String reason, String
                                                         diagnosis, String visitDate,
                                                 ArrayList<String> mediaUrl,
                                                 ArrayList<String> removedMediaId, Context
                                                         context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("cardid", cardId);
            builder.addFormDataPart("userId", userId);
            builder.addFormDataPart("personId", personId);
            builder.addFormDataPart("medicalVisitId", medicalVisitId);
            builder.addFormDataPart("visitType", visitType);
            builder.addFormDataPart("physician", physician);
            builder.addFormDataPart("reason", reason);
            builder.addFormDataPart("diagnosis", diagnosis);
            builder.addFormDataPart("visitDate", visitDate);
            builder.addFormDataPart("sharedUserId", sharedUserId);

            // One removeDocuments part is added per removed id, numbered from zero.
            for (int i = 0; i < removedMediaId.size(); i++) {
                builder.addFormDataPart("removeDocuments[" + i + "]", removedMediaId.get(i));
            }
            // Every mediaUrl entry produces exactly one documents part, uploaded or referenced, so
            // the server receives as many documents entries as the list holds.
            for (int j = 0; j < mediaUrl.size(); j++) {
                if (!Utils.isValidUrl(mediaUrl.get(j)))
                    builder.addFormDataPart("documents[" + j + "]", new File(mediaUrl.get(j)).getName
                            (), RequestBody.create(MediaType.parse("image/*"), new File(mediaUrl.get(j))));
                else
                    builder.addFormDataPart("documents[" + j + "]", mediaUrl.get(j));

            }

            RequestBody formBody = builder.build();
            String response = getSoapResponsePosttoken(context, "v2/medicalvisit", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Same endpoint and parts as apiMedicalVisit but without a personId part; the remaining
     * fields, removals and documents are identical.
     */
    public static ParsedResponse apiMedicalVisitMainuser(String cardId, String sharedUserId,
                                                         String userId, String medicalVisitId,
                                                         String visitType, String physician,
                                                         String reason, String diagnosis, String
                                                                 visitDate, ArrayList<String>
                                                                 mediaUrl, ArrayList<String>
                                                                 removedMediaId,
                                                         Context context) throws
            IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("cardid", cardId);
            builder.addFormDataPart("userId", userId);
            builder.addFormDataPart("medicalVisitId", medicalVisitId);
            builder.addFormDataPart("visitType", visitType);
            builder.addFormDataPart("physician", physician);
            builder.addFormDataPart("reason", reason);
            builder.addFormDataPart("diagnosis", diagnosis);
            builder.addFormDataPart("visitDate", visitDate);
            builder.addFormDataPart("sharedUserId", sharedUserId);

            for (int i = 0; i < removedMediaId.size(); i++) {
                builder.addFormDataPart("removeDocuments[" + i + "]", removedMediaId.get(i));
            }
            // Document numbering restarts at zero for each request and mirrors mediaUrl positions.
            for (int j = 0; j < mediaUrl.size(); j++) {
                if (!Utils.isValidUrl(mediaUrl.get(j)))
                    builder.addFormDataPart("documents[" + j + "]", new File(mediaUrl.get(j)).getName
                            (), RequestBody.create(MediaType.parse("image/*"), new File(mediaUrl.get(j))));
                else
                    builder.addFormDataPart("documents[" + j + "]", mediaUrl.get(j));

            }

            RequestBody formBody = builder.build();
            String response = getSoapResponsePosttoken(context, "v2/medicalvisit", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Fetches one lab result for editing. userId is read from General.userId in SharedPreferences
     * instead of being passed in, and the path labresult/userId/labResultId has no v2 prefix; with
     * nothing saved, id 42 gives labresult//42.
     */
    public static ParsedResponse apieditlabresult(String labResultId, Context context)
            throws IOException,
            JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = prefs.getString(General.userId, "");
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "labresult"
                    .concat("/").concat(userId).concat("/").concat(labResultId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    Gson gson = new Gson();
                    EditLabData editLabData = gson.fromJson(dataObj.toString(), EditLabData
                            .class);
                    res.error = false;
                    res.o = editLabData;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }


    /**
     * Loads a single visit from v2/medicalvisit/userId/visitId into EditMedicalVisitData. It
     * shares the prefix of the list call but uses two segments instead of three, so the two
     * requests differ only by path depth.
     */
    public static ParsedResponse apieditMedicalresult(String medical_visit_id, String userId,
                                                      Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/medicalvisit"
                    .concat("/").concat(userId).concat("/").concat(medical_visit_id));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    Gson gson = new Gson();
                    EditMedicalVisitData editMedicalVisitData = gson.fromJson(dataObj.toString(),
                            EditMedicalVisitData.class);
                    res.error = false;
                    res.o = editMedicalVisitData;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Deletes a visit with DELETE on v2/medicalvisit/userId/visitId; the visit id is the first
     * parameter but the last path segment.
     */
    public static ParsedResponse apidelMedicalresult(String medical_visit_id, String userId,
                                                     Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            // An empty form body accompanies the DELETE; all identifying data travels in the path.
            RequestBody formBody = new FormBody.Builder()
                    .build();
            String response = getSoapResponseDelete(context, "v2/medicalvisit"
                    .concat("/").concat(userId).concat("/").concat(medical_visit_id), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);

                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Deletes a lab result at v2/labresult/userId/labResultId; labResultId comes first among the
     * parameters while userId comes first in the path.
     */
    public static ParsedResponse apideletelabresult(String labResultId, String userId,
                                                    Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .build();
            String response = getSoapResponseDelete(context, "v2/labresult"
                    .concat("/").concat(userId).concat("/").concat(labResultId), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);

                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Lists allergies from v2/allergy/userId/personId/petId/cardId into AlergyData objects; the
     * same request shape covers persons and pets, with both ids in the path.
     */
    public static ParsedResponse apiAlergyData(Context context, String personId, String userId,
                                               String petId, String cardId) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/allergy/"
                    .concat(userId).concat("/").concat(personId).concat
                    ("/").concat(petId).concat("/").concat(cardId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONArray dataArray = mainObj.getJSONArray("data");
                    ArrayList<AlergyData> alergyDatas = new ArrayList<>();
                    Gson gson = new Gson();
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObj = dataArray.getJSONObject(j);
                        AlergyData alergyData = gson.fromJson(dataObj.toString(), AlergyData.class);
                        alergyDatas.add(alergyData);
                    }
                    res.error = false;
                    res.o = alergyDatas;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Creates or updates an allergy at v2/allergy, sending name, treatment, note and amount as
     * text parts along with the shared removal and document layout.
     */
    public static ParsedResponse apiAlergyResult(String cardId, String sharedUserId, String
            userId, String allergyId, String personId, String petId, String name, String
                                                         treatment, String note,
                                                 String amount,
                                                 ArrayList<String> mediaUrl, ArrayList<String>
                                                         removedMediaId,
                                                 Context context)
            throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("cardid", cardId);
            builder.addFormDataPart("userId", userId);
            builder.addFormDataPart("allergyId", allergyId);
            builder.addFormDataPart("personId", personId);
            builder.addFormDataPart("petId", petId);
            builder.addFormDataPart("name", name);
            builder.addFormDataPart("treatment", treatment);
            builder.addFormDataPart("note", note);
            builder.addFormDataPart("amount", amount);
            builder.addFormDataPart("sharedUserId", sharedUserId);

            for (int i = 0; i < removedMediaId.size(); i++) {
                builder.addFormDataPart("removeDocuments[" + i + "]", removedMediaId.get(i));
            }
            // Both loops index from zero independently, so removeDocuments and documents numbering
            // do not affect each other.
            for (int j = 0; j < mediaUrl.size(); j++) {
                if (!Utils.isValidUrl(mediaUrl.get(j)))
                    builder.addFormDataPart("documents[" + j + "]", new File(mediaUrl.get(j)).getName(), RequestBody
                            .create(MediaType.parse("image/*"), new File(mediaUrl.get(j))));
                else
                    builder.addFormDataPart("documents[" + j + "]", mediaUrl.get(j));

            }

            RequestBody formBody = builder.build();
            String response = getSoapResponsePosttoken(context, "v2/allergy", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Reads one allergy from allergy/userId/allergyId, with userId from General.userId in
     * preferences; the single record maps to the same AlergyData model as list items.
     */
    public static ParsedResponse apieditalergyresult(String allergyId, Context context)
            throws IOException,
            JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = prefs.getString(General.userId, "");
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "allergy"
                    .concat("/").concat(userId).concat("/").concat(allergyId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    Gson gson = new Gson();
                    AlergyData alergyData = gson.fromJson(dataObj.toString(), AlergyData.class);
                    res.error = false;
                    res.o = alergyData;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Deletes an allergy at allergy/userId/allergyId, also without the v2 prefix and with userId
     * taken from preferences; an empty saved id yields allergy//id.
     */
    public static ParsedResponse apideletealergyresult(String allergyId, Context context)
            throws IOException,
            JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = prefs.getString(General.userId, "");
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .build();
            String response = getSoapResponseDelete(context, "allergy"
                    .concat("/").concat(userId).concat("/").concat(allergyId), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);

                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Creates or updates a surgery at v2/surgery with name, surgeon, date and location, followed
     * by removals and documents.
     */
    public static ParsedResponse apiAddSurgeryResult(String cardId, String sharedUserId, String
            userId, String petId, String personId, String surgeryId, String name,
                                                     String surgeon, String date, String
                                                             location,
                                                     ArrayList<String> mediaUrl, ArrayList<String>
                                                             removedMediaId,
                                                     Context context)
            throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("cardid", cardId);
            builder.addFormDataPart("userId", userId);
            builder.addFormDataPart("petId", petId);
            builder.addFormDataPart("personId", personId);
            builder.addFormDataPart("surgeryId", surgeryId);
            builder.addFormDataPart("name", name);
            builder.addFormDataPart("surgeon", surgeon);
            builder.addFormDataPart("date", date);
            builder.addFormDataPart("location", location);
            builder.addFormDataPart("sharedUserId", sharedUserId);

            // With an empty list neither the guard nor the loop adds parts, so the request then
            // carries only the text fields.
            if (removedMediaId.size() > 0)
                for (int i = 0; i < removedMediaId.size(); i++) {
                    builder.addFormDataPart("removeDocuments[" + i + "]", removedMediaId.get(i));
                }
            if (mediaUrl.size() > 0)
                for (int j = 0; j < mediaUrl.size(); j++) {
                    if (!Utils.isValidUrl(mediaUrl.get(j)))
                        builder.addFormDataPart("documents[" + j + "]", new File(mediaUrl.get(j)).getName(), RequestBody
                                .create(MediaType.parse("image/*"), new File(mediaUrl.get(j))));
                    else
                        builder.addFormDataPart("documents[" + j + "]", mediaUrl.get(j));

                }

            RequestBody formBody = builder.build();
            String response = getSoapResponsePosttoken(context, "v2/surgery", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Lists surgeries from v2/surgery/userId/personId/cardId/petId. Unlike the allergy and
     * medication lists, cardId comes before petId here: user 5, person 3, card 2, pet 9 give
     * v2/surgery/5/3/2/9.
     */
    public static ParsedResponse apiSurgeryData(String personId, String userId, String cardId,
                                                String petId, Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/surgery/"
                    .concat(userId).concat("/").concat(personId)
                    .concat("/").concat(cardId).concat("/").concat(petId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONArray dataArray = mainObj.getJSONArray("data");
                    ArrayList<SurgeryData> surgeryDatas = new ArrayList<>();
                    Gson gson = new Gson();
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObj = dataArray.getJSONObject(j);
                        SurgeryData surgeryData = gson.fromJson(dataObj.toString(), SurgeryData
                                .class);
                        surgeryDatas.add(surgeryData);
                    }
                    res.error = false;
                    res.o = surgeryDatas;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Fetches one surgery from v2/surgery/userId/surgeryId into the SurgeryData model also used
     * for list items.
     */
    public static ParsedResponse apieditsurgeryresult(String userId, String surgeryId, Context
            context) throws IOException,
            JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/surgery/"
                    .concat(userId).concat("/").concat(surgeryId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    Gson gson = new Gson();
                    SurgeryData surgeryData = gson.fromJson(dataObj.toString(), SurgeryData.class);
                    res.error = false;
                    res.o = surgeryData;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Deletes a surgery at surgery/userId/surgeryId with userId from General.userId; this path has
     * no v2 prefix, unlike the surgery create and read calls.
     */
    public static ParsedResponse apideletesurgeryresult(String surgery_id, Context context)
            throws IOException,
            JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = prefs.getString(General.userId, "");
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .build();
            String response = getSoapResponseDelete(context, "surgery"
                    .concat("/").concat(userId).concat("/").concat(surgery_id),
                    formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);

                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Deletes a medication at v2/medication/userId/medicationId; the server message is kept only
     * on failure.
     */
    public static ParsedResponse apideleteMedication(String userId, String medication_id, Context
            context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .build();
            String response = getSoapResponseDelete(context, "v2/medication/"
                    .concat(userId).concat("/")
                    .concat(medication_id), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;

                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);

                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Creates or updates an immunization at v2/immunization; the id parameter is sent under the
     * camel-case key immunizationId, followed by vaccine details, removals and documents.
     */
    public static ParsedResponse apiAddImmunization(String cardId, String sharedUserId, String
            userId, String personId, String immunization_id, String vaccine, String type,
                                                    String clinic, String address, String date,
                                                    String reason,
                                                    ArrayList<String> mediaUrl, ArrayList<String>
                                                            removedMediaId,
                                                    Context context)
            throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("cardid", cardId);
            builder.addFormDataPart("userId", userId);
            builder.addFormDataPart("personId", personId);
            builder.addFormDataPart("immunizationId", immunization_id);
            builder.addFormDataPart("vaccine", vaccine);
            builder.addFormDataPart("type", type);
            builder.addFormDataPart("clinic", clinic);
            builder.addFormDataPart("address", address);
            builder.addFormDataPart("date", date);
            builder.addFormDataPart("reason", reason);
            builder.addFormDataPart("sharedUserId", sharedUserId);

            if (removedMediaId.size() > 0)
                for (int i = 0; i < removedMediaId.size(); i++) {
                    builder.addFormDataPart("removeDocuments[" + i + "]", removedMediaId.get(i));
                }
            // When mediaUrl is empty no documents parts are added, and the server then receives
            // only the text fields and any removals.
            if (mediaUrl.size() > 0)
                for (int j = 0; j < mediaUrl.size(); j++) {
                    if (!Utils.isValidUrl(mediaUrl.get(j)))
                        builder.addFormDataPart("documents[" + j + "]", new File(mediaUrl.get(j)).getName(), RequestBody
                                .create(MediaType.parse("image/*"), new File(mediaUrl.get(j))));
                    else
                        builder.addFormDataPart("documents[" + j + "]", mediaUrl.get(j));

                }

            RequestBody formBody = builder.build();
            String response = getSoapResponsePosttoken(context, "v2/immunization", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Lists a person's immunizations from v2/immunization/userId/personId/cardId, converting data
     * items to ImmunazationData one at a time.
     */
    public static ParsedResponse apiImmunizationData(Context context, String personId, String
            userId, String cardId) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/immunization/"
                    .concat(userId).concat("/").concat(personId)
                    .concat("/").concat(cardId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONArray dataArray = mainObj.getJSONArray("data");
                    ArrayList<ImmunazationData> immunazationDatas = new ArrayList<>();
                    Gson gson = new Gson();
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObj = dataArray.getJSONObject(j);
                        ImmunazationData immunazationData = gson.fromJson(dataObj.toString(),
                                ImmunazationData.class);
                        immunazationDatas.add(immunazationData);
                    }
                    res.error = false;
                    res.o = immunazationDatas;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Loads one immunization from v2/immunization/personId/immunizationId, a two-segment path
     * built from personId and the record id; data becomes a single ImmunazationData.
     */
    public static ParsedResponse apieditImmunzation(String userId, String personId, String
            immunizationId, Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/immunization/"
                    .concat(personId).concat("/").concat
                    (immunizationId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    Gson gson = new Gson();
                    ImmunazationData immunazationData = gson.fromJson(dataObj.toString(),
                            ImmunazationData.class);
                    res.error = false;
                    res.o = immunazationData;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Deletes an immunization at immunization/userId/id with userId from preferences and no v2
     * prefix, so an empty saved id gives immunization//id.
     */
    public static ParsedResponse apidelimmunazation(String immunazationID, Context context)
            throws IOException,
            JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String userId = prefs.getString(General.userId, "");
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .build();
            String response = getSoapResponseDelete(context, "immunization"
                    .concat("/").concat(userId).concat("/")
                    .concat(immunazationID), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);

                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Lists emergency contacts from v2/emergency-contact/userId/personId/cardId into EmergencyData
     * items.
     */
    public static ParsedResponse apiEmergencyData(Context context, String personId, String
            userId, String cardId) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/emergency-contact/"
                    .concat(userId).concat("/").concat(personId)
                    .concat("/").concat(cardId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONArray dataArray = mainObj.getJSONArray("data");
                    ArrayList<EmergencyData> emergencyDatas = new ArrayList<>();
                    Gson gson = new Gson();
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObj = dataArray.getJSONObject(j);
                        EmergencyData emergencyData = gson.fromJson(dataObj.toString(),
                                EmergencyData.class);
                        emergencyDatas.add(emergencyData);
                    }
                    res.error = false;
                    res.o = emergencyDatas;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Creates or updates an emergency contact for the main user at v2/emergency-contact, with no
     * personId part. The relationship is sent under the key relation, and with no file the image
     * part is sent as empty text.
     */
    public static ParsedResponse apiAddEmergencyContactMainuser(String cardId, String
            sharedUserId, String emergencyContactId, String userId, String firstName, String
                                                                        lastName, String address,
                                                                String phone, String relationship,
                                                                String email, File file, String
                                                                        mobile, Context context)
            throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {

            // The branches differ in where image appears and whether it holds a file; sharedUserId
            // is sent in both.
            RequestBody formBody = file != null ? new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("cardid", cardId)
                    .addFormDataPart("emergencyContactId", emergencyContactId)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("firstName", firstName)
                    .addFormDataPart("lastName", lastName)
                    .addFormDataPart("address", address)
                    .addFormDataPart("phone", phone)
                    .addFormDataPart("relation", relationship)
                    .addFormDataPart("email", email)
                    .addFormDataPart("mobile", mobile)
                    .addFormDataPart("sharedUserId", sharedUserId)
                    .addFormDataPart("image", file.getName(), RequestBody.create(MediaType
                            .parse("image/*"), file))
                    .build() : new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("cardid", cardId)
                    .addFormDataPart("emergencyContactId", emergencyContactId)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("firstName", firstName)
                    .addFormDataPart("lastName", lastName)
                    .addFormDataPart("address", address)
                    .addFormDataPart("phone", phone)
                    .addFormDataPart("relation", relationship)
                    .addFormDataPart("email", email)
                    .addFormDataPart("mobile", mobile)
                    .addFormDataPart("image", "")
                    .addFormDataPart("sharedUserId", sharedUserId)
                    .build();
            String response = getSoapResponsePosttoken(context, "v2/emergency-contact", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Same as the main-user variant, with personId added after userId; both branches send every
     * text field plus an image part, empty when file is null.
     */
    public static ParsedResponse apiAddEmergencyContactPerson(String cardId, String
            sharedUserId, String emergencyContactId, String userId, String
                                                                      personId, String
                                                                      firstName, String lastName,
                                                              String address, String
                                                                      phone, String
                                                                      relationship, String
                                                                      email, File file,
                                                              String
                                                                      mobile, Context context)
            throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {

            RequestBody formBody = file != null ? new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("cardid", cardId)
                    .addFormDataPart("emergencyContactId", emergencyContactId)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("personId", personId)
                    .addFormDataPart("firstName", firstName)
                    .addFormDataPart("lastName", lastName)
                    .addFormDataPart("address", address)
                    .addFormDataPart("phone", phone)
                    .addFormDataPart("relation", relationship)
                    .addFormDataPart("email", email)
                    .addFormDataPart("mobile", mobile)
                    .addFormDataPart("sharedUserId", sharedUserId)
                    .addFormDataPart("image", file.getName(), RequestBody.create(MediaType
                            .parse("image/*"), file))
                    .build() : new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("cardid", cardId)
                    .addFormDataPart("emergencyContactId", emergencyContactId)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("personId", personId)
                    .addFormDataPart("firstName", firstName)
                    .addFormDataPart("lastName", lastName)
                    .addFormDataPart("address", address)
                    .addFormDataPart("phone", phone)
                    .addFormDataPart("relation", relationship)
                    .addFormDataPart("email", email)
                    .addFormDataPart("mobile", mobile)
                    .addFormDataPart("sharedUserId", sharedUserId)
                    .addFormDataPart("image", "")
                    .build();
            String response = getSoapResponsePosttoken(context, "v2/emergency-contact", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Lists medications from v2/medication/userId/personId/petId/cardId into an ArrayList of
     * MedicationData.
     */
    public static ParsedResponse apiMedicationData(Context context, String personId, String
            userId, String petId, String cardId) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/medication/"
                    .concat(userId).concat("/").concat(personId)
                    .concat("/").concat(petId).concat("/").concat(cardId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    // The discarded getJSONArray call throws JSONException when data is missing or
                    // not an array, so the Gson step below only receives array text.
                    mainObj.getJSONArray("data");
                    // getString returns the array's JSON text, which Gson converts into an
                    // ArrayList of MedicationData using the TypeToken's list type.
                    ArrayList<MedicationData> medicationDatas = new Gson().fromJson(mainObj
                            .getString("data"), new TypeToken<List<MedicationData>>() {
                    }.getType());
                    res.error = false;
                    res.o = medicationDatas;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Creates or updates a medication with reminders and documents at v2/medication; the
     * medication name is sent under the key name, and reminders are flattened into two text parts.
     */
    public static ParsedResponse apiMedication(String cardId, String sharedUserId, String
            userId, String personId, String petId, String medicationId, String medicationName,
                                               String type, String pharmacy, String dosage,
                                               String amount, String count, String note,
                                               ArrayList<ReminderData> reminderData,
                                               ArrayList<String> mediaUrl,
                                               ArrayList<String> removedMediaId, Context context)
            throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("cardid", cardId);
            builder.addFormDataPart("userId", userId);
            builder.addFormDataPart("personId", personId);
            builder.addFormDataPart("petId", petId);
            builder.addFormDataPart("medicationId", medicationId);
            builder.addFormDataPart("name", medicationName);
            builder.addFormDataPart("amount", amount);
            builder.addFormDataPart("type", type);
            builder.addFormDataPart("pharmacy", pharmacy);
            builder.addFormDataPart("dosage", dosage);
            builder.addFormDataPart("count", count);
            builder.addFormDataPart("note", note);
            builder.addFormDataPart("sharedUserId", sharedUserId);

            // Reminder times and types are sent as comma-separated lists
            String reminder = "";
            String remind_type = "";
            // The first entry starts both strings and later entries are prefixed with a comma, so
            // reminders with times A and B and types 1 and 2 give reminds "A,B" and remindType
            // "1,2"; an empty list sends both as "".
            for (int i = 0; i < reminderData.size(); i++) {
                if (i == 0) {
                    // String.valueOf turns reminderType into text; because String.concat rejects
                    // null, any null dateNTime in a list of two or more entries makes this loop
                    // throw NullPointerException.
                    remind_type = String.valueOf(reminderData.get(i).reminderType);
                    reminder = reminderData.get(i).dateNTime;
                } else {
                    reminder = reminder.concat(",").concat(reminderData.get(i).dateNTime);
                    remind_type = remind_type.concat(",").concat(String.valueOf(reminderData.get
                            (i).reminderType));
                }
            }

            // The two strings are built in step, so entry k of reminds pairs with entry k of
            // remindType as long as no dateNTime contains a comma.
            builder.addFormDataPart("reminds", reminder);
            builder.addFormDataPart("remindType", remind_type);
            // Removals are sent after the reminder parts; the part order does not change which
            // names the server receives.
            if (removedMediaId.size() > 0)
                for (int i = 0; i < removedMediaId.size(); i++) {
                    builder.addFormDataPart("removeDocuments[" + i + "]", removedMediaId.get(i));
                }
            if (mediaUrl.size() > 0)
                for (int j = 0; j < mediaUrl.size(); j++) {
                    if (!Utils.isValidUrl(mediaUrl.get(j)))
                        builder.addFormDataPart("documents[" + j + "]", new File(mediaUrl.get(j)).getName(), RequestBody
                                .create(MediaType.parse("image/*"), new File(mediaUrl.get(j))));
                    else
                        builder.addFormDataPart("documents[" + j + "]", mediaUrl.get(j));

                }
            RequestBody formBody = builder.build();
            String response = getSoapResponsePosttoken(context, "v2/medication", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Fetches one medication from v2/medication/medicationId/userId; the record id comes before
     * userId here, the reverse of the delete path.
     */
    public static ParsedResponse apieditMedication(String medicationId, String userId, Context
            context) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/medication/"
                    .concat(medicationId).concat("/").concat(userId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    Gson gson = new Gson();
                    MedicationData medicationData = gson.fromJson(dataObj.toString(),
                            MedicationData.class);
                    res.error = false;
                    res.o = medicationData;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Signs out by posting userId to signout with the fixed app key instead of the saved token;
     * this method does not clear the token saved in preferences.
     */
    public static ParsedResponse apiLogout(String userId, Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("userId", userId)
                    .build();

            String response = getSoapResponsePost(context, "signout", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Switches push delivery by posting userId and isPush to the path held in the pushNotification
     * resource; isOn is forwarded unchanged as text.
     */
    public static ParsedResponse apiPushNotification(String userId, String isOn, Context context)
            throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("userId", userId)
                    .add("isPush", isOn)
                    .build();

            String response = getSoapResponsePosttoken(context, context.getString(R.string
                    .pushNotification), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Changes the password at the changepassword resource path. Old, new and confirmation values
     * are all posted, nothing here compares them, and res.o holds the server message on success as
     * well as on failure.
     */
    public static ParsedResponse apiResetPassword(String userId, String oldPass, String newPass,
                                                  String confPass, Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();

        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("userId", userId)
                    .add("oldPass", oldPass)
                    .add("newPass", newPass)
                    .add("confPass", confPass)
                    .build();

            String response = getSoapResponsePosttoken(context, context.getString(R.string
                    .changepassword), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                    res.o = mainObj.getString(MESSAGE);
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Removes a share by POSTing userId and shareId to the removeShare resource path; success and
     * failure both return the server message in res.o. apiDeleteShareCard reaches a removal
     * endpoint with DELETE instead.
     */
    public static ParsedResponse apiRemoveSharedCard(String userId, String shareId,
                                                     Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();

        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("userId", userId)
                    .add("shareId", shareId)
                    .build();

            String response = getSoapResponsePosttoken(context, context.getString(R.string
                    .removeShare), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                    res.o = mainObj.getString(MESSAGE);
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);

            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Invites an email address to a card, with the type, card id and permission flags sent under
     * snake_case keys such as read_only, read_and_write and share_to_other; the flag values are
     * passed through as the strings given.
     */
    public static ParsedResponse apiInviteToShare(String isType, String cardId, String userId, String
            email, String readOnly, String readWrite, String shareToOther,
                                                  Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();

        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .add("is_type", isType)
                    .add("card_id", cardId)
                    .add("userId", userId)
                    .add("email", email)
                    .add("read_only", readOnly)
                    .add("read_and_write", readWrite)
                    .add("share_to_other", shareToOther)
                    .build();

            String response = getSoapResponsePosttoken(context, context.getString(R.string
                    .inviteToShare), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                // Success returns the server's message in res.o, so callers can show the server's
                // confirmation text.
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                    res.o = mainObj.getString(MESSAGE);
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Fetches one emergency contact from emergency-contact/userId/contactId, a path without the v2
     * prefix used by the list and delete calls.
     */
    public static ParsedResponse apiEmergencyEditContact(String userId, String
            emergencyContactId, Context context) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {

            String response = getSoapResponseToken(context, "emergency-contact"
                    .concat("/").concat(userId).concat("/").concat
                    (emergencyContactId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    Gson gson = new Gson();
                    EmergencyData emergencyData = gson.fromJson(dataObj.toString(),
                            EmergencyData.class);
                    res.error = false;
                    res.o = emergencyData;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Deletes a contact with DELETE on v2/emergency-contact/userId/contactId and an empty form
     * body.
     */
    public static ParsedResponse apiDelEmergencyData(String userId, String emergencyContactId,
                                                     Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();

        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .build();

            String response = getSoapResponseDelete(context, "v2/emergency-contact"
                    .concat("/").concat(userId).concat("/").concat
                    (emergencyContactId), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);

                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Creates or updates a medical condition at v2/medication-condition; its id goes under
     * medicationConditionId, followed by the linked medication ids, removals and documents.
     */
    public static ParsedResponse apiAddMedicalCondition(String cardId, String sharedUserId,
                                                        String userId, String personId, String
                                                                petId, String medical_condition_id,
                                                        String name, ArrayList<String>
                                                                selectedMedication,
                                                        ArrayList<String> mediaUrl,
                                                        ArrayList<String> removedMediaId,
                                                        Context context)
            throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("cardid", cardId);
            builder.addFormDataPart("userId", userId);
            builder.addFormDataPart("personId", personId);
            builder.addFormDataPart("petId", petId);
            builder.addFormDataPart("medicationConditionId", medical_condition_id);
            builder.addFormDataPart("name", name);
            builder.addFormDataPart("sharedUserId", sharedUserId);

            // Each linked medication id becomes medicationIds[i], so the selection "4", "7" yields
            // medicationIds[0]=4 and medicationIds[1]=7; an empty selection sends none.
            for (int i = 0; i < selectedMedication.size(); i++) {
                builder.addFormDataPart("medicationIds[" + i + "]", selectedMedication.get(i));
            }

            for (int i = 0; i < removedMediaId.size(); i++) {
                builder.addFormDataPart("removeDocuments[" + i + "]", removedMediaId.get(i));
            }
            for (int j = 0; j < mediaUrl.size(); j++) {
                if (!Utils.isValidUrl(mediaUrl.get(j)))
                    builder.addFormDataPart("documents[" + j + "]", new File(mediaUrl.get(j)).getName
                            (), RequestBody.create(MediaType.parse("image/*"), new File(mediaUrl.get(j))));
                else
                    builder.addFormDataPart("documents[" + j + "]", mediaUrl.get(j));

            }

            RequestBody formBody = builder.build();
            String response = getSoapResponsePosttoken(context, "v2/medication-condition", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Lists conditions from v2/medication-condition/userId/personId/petId/cardId into
     * MedicalConditionData items.
     */
    public static ParsedResponse apiMedicalConditionData(Context context, String personId, String
            userId, String petId, String cardId) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/medication-condition/"
                    .concat(userId).concat("/")
                    .concat(personId).concat("/").concat(petId).concat("/")
                    .concat(cardId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONArray dataArray = mainObj.getJSONArray("data");
                    ArrayList<MedicalConditionData> medicalConditionDatas = new ArrayList<>();
                    Gson gson = new Gson();
                    for (int j = 0; j < dataArray.length(); j++) {
                        JSONObject dataObj = dataArray.getJSONObject(j);
                        MedicalConditionData medicalConditionData = gson.fromJson(dataObj
                                .toString(), MedicalConditionData.class);
                        medicalConditionDatas.add(medicalConditionData);
                    }
                    res.error = false;
                    res.o = medicalConditionDatas;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Loads one condition from v2/medication-condition/userId/conditionId into
     * MedicalConditionData, a two-id path under the same prefix as the list.
     */
    public static ParsedResponse apieditMedicalCondition(String userId, String
            medical_condition_id, Context context) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/medication-condition/"
                    .concat(userId).concat("/").concat
                    (medical_condition_id));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    Gson gson = new Gson();
                    MedicalConditionData medicalConditionData = gson.fromJson(dataObj.toString(),
                            MedicalConditionData.class);
                    res.error = false;
                    res.o = medicalConditionData;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Deletes a condition; the condition id is the first parameter, yet the path is
     * v2/medication-condition/userId/conditionId.
     */
    public static ParsedResponse apiDelMedicalCondition(String medical_condition_id, String
            userId, Context context) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();

        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .build();

            String response = getSoapResponseDelete(context, "v2/medication-condition"
                    .concat("/").concat(userId).concat("/").concat
                    (medical_condition_id), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);

                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Creates a pet with a multipart POST to v2/create-pet, with the pet photo sent as image and a
     * second picture as proof_image; the spayOrNeuter value travels under the key spray_or_neuter.
     */
    public static ParsedResponse apiPetProfile(String userId, String petsId, String firstname,
                                               String dob, String gender, String breed, String tagOrchip,
                                               String behavior, String weight, String spayOrNeuter,
                                               String mark, File file, File proofFile, Context
                                                       context) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {

            // The nested conditions choose one of four bodies. Both files send both parts; only
            // proofFile sends proof_image and omits image; only file sends image and omits
            // proof_image; neither sends both keys as empty text. For file null and proofFile set,
            // the second body is built.
            RequestBody formBody = file != null && proofFile != null ? new
                    MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("petId", petsId)
                    .addFormDataPart("firstName", firstname)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("breed", breed)
                    .addFormDataPart("tag_or_chip", tagOrchip)
                    .addFormDataPart("behavior", behavior)
                    .addFormDataPart("weight", weight)
                    .addFormDataPart("spray_or_neuter", spayOrNeuter)
                    .addFormDataPart("markings", mark)
                    .addFormDataPart("proof_image", proofFile.getName(), RequestBody.create
                            (MediaType.parse("image/*"), proofFile))
                    .addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse
                            ("image/*"), file))
                    .build() : file == null && proofFile != null ? new MultipartBody
                    .Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("petId", petsId)
                    .addFormDataPart("firstName", firstname)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("breed", breed)
                    .addFormDataPart("tag_or_chip", tagOrchip)
                    .addFormDataPart("behavior", behavior)
                    .addFormDataPart("weight", weight)
                    .addFormDataPart("spray_or_neuter", spayOrNeuter)
                    .addFormDataPart("markings", mark)
                    .addFormDataPart("proof_image", proofFile.getName(), RequestBody.create
                            (MediaType.parse("image/*"), proofFile))
                    .build() : file != null ? new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("petId", petsId)
                    .addFormDataPart("firstName", firstname)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("breed", breed)
                    .addFormDataPart("tag_or_chip", tagOrchip)
                    .addFormDataPart("behavior", behavior)
                    .addFormDataPart("weight", weight)
                    .addFormDataPart("spray_or_neuter", spayOrNeuter)
                    .addFormDataPart("markings", mark)
                    .addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse
                            ("image/*"), file))
                    .build() : new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("petId", petsId)
                    .addFormDataPart("firstName", firstname)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("breed", breed)
                    .addFormDataPart("tag_or_chip", tagOrchip)
                    .addFormDataPart("behavior", behavior)
                    .addFormDataPart("weight", weight)
                    .addFormDataPart("spray_or_neuter", spayOrNeuter)
                    .addFormDataPart("markings", mark)
                    .addFormDataPart("image", "")
                    .addFormDataPart("proof_image", "")
                    .build();

            // Success returns no payload; on failure res.o carries the server message.
            String response = getSoapResponsePosttoken(context, "v2/create-pet", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Edit variant of apiPetProfile posting to the same v2/create-pet path, with cardid and
     * sharedUserId placed before the pet fields; the same four-way choice on file and proofFile
     * decides which picture parts are present.
     */
    public static ParsedResponse apiEditPetProfile(String cardId, String sharedUserId, String
            userId, String petsId, String firstname, String dob, String gender,
                                                   String breed, String tagOrchip, String behavior,
                                                   String weight, String spayOrNeuter, String mark,
                                                   File file, File proofFile, Context
                                                           context) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {

            // As in apiPetProfile, a missing picture is omitted when the other exists, and only
            // the no-picture body sends both keys as "".
            RequestBody formBody = file != null && proofFile != null ? new
                    MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("cardid", cardId)
                    .addFormDataPart("sharedUserId", sharedUserId)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("petId", petsId)
                    .addFormDataPart("firstName", firstname)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("breed", breed)
                    .addFormDataPart("tag_or_chip", tagOrchip)
                    .addFormDataPart("behavior", behavior)
                    .addFormDataPart("weight", weight)
                    .addFormDataPart("spray_or_neuter", spayOrNeuter)
                    .addFormDataPart("markings", mark)
                    .addFormDataPart("proof_image", proofFile.getName(), RequestBody.create
                            (MediaType.parse("image/*"), proofFile))
                    .addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse
                            ("image/*"), file))
                    .build() : file == null && proofFile != null ? new MultipartBody
                    .Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("cardid", cardId)
                    .addFormDataPart("sharedUserId", sharedUserId)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("petId", petsId)
                    .addFormDataPart("firstName", firstname)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("breed", breed)
                    .addFormDataPart("tag_or_chip", tagOrchip)
                    .addFormDataPart("behavior", behavior)
                    .addFormDataPart("weight", weight)
                    .addFormDataPart("spray_or_neuter", spayOrNeuter)
                    .addFormDataPart("markings", mark)
                    .addFormDataPart("proof_image", proofFile.getName(), RequestBody.create
                            (MediaType.parse("image/*"), proofFile))
                    .build() : file != null ? new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("cardid", cardId)
                    .addFormDataPart("sharedUserId", sharedUserId)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("petId", petsId)
                    .addFormDataPart("firstName", firstname)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("breed", breed)
                    .addFormDataPart("tag_or_chip", tagOrchip)
                    .addFormDataPart("behavior", behavior)
                    .addFormDataPart("weight", weight)
                    .addFormDataPart("spray_or_neuter", spayOrNeuter)
                    .addFormDataPart("markings", mark)
                    .addFormDataPart("image", file.getName(), RequestBody.create(MediaType.parse
                            ("image/*"), file))
                    .build() : new MultipartBody.Builder()
                    .setType(MultipartBody.FORM)
                    .addFormDataPart("cardid", cardId)
                    .addFormDataPart("sharedUserId", sharedUserId)
                    .addFormDataPart("userId", userId)
                    .addFormDataPart("petId", petsId)
                    .addFormDataPart("firstName", firstname)
                    .addFormDataPart("dob", dob)
                    .addFormDataPart("gender", gender)
                    .addFormDataPart("breed", breed)
                    .addFormDataPart("tag_or_chip", tagOrchip)
                    .addFormDataPart("behavior", behavior)
                    .addFormDataPart("weight", weight)
                    .addFormDataPart("spray_or_neuter", spayOrNeuter)
                    .addFormDataPart("markings", mark)
                    .addFormDataPart("image", "")
                    .addFormDataPart("proof_image", "")
                    .build();

            String response = getSoapResponsePosttoken(context, "v2/create-pet", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Lists a pet's special diets from v2/get-special-diet/userId/petId/cardId; like the
     * medication list, it checks that data is an array and lets Gson convert its text into
     * SpecialDiet items.
     */
    public static ParsedResponse apiSpecialDiet(Context context, String petId, String userId,
                                                String cardId) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/get-special-diet/"
                    .concat(userId).concat("/").concat(petId).concat
                    ("/").concat(cardId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    mainObj.getJSONArray("data");
                    ArrayList<SpecialDiet> specialDiets = new Gson().fromJson(mainObj
                            .getString("data"), new TypeToken<List<SpecialDiet>>() {
                    }.getType());
                    res.error = false;
                    res.o = specialDiets;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Adds or updates a diet at v2/add-special-diet, renaming fields on the wire: feeding goes as
     * food, amount as portion and howToFeed as notes.
     */
    public static ParsedResponse apiAddSpecialDiet(String cardId, String sharedUserId, String
            userId, String petId, String time, String feeding, String amount,
                                                   String howToFeed,
                                                   String dietId, ArrayList<String> mediaUrl,
                                                   Context context)
            throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);

            // Both branches send the same text fields; only the first adds documents, so an empty
            // mediaUrl produces a request without document parts. This call has no removal list.
            if (mediaUrl.size() > 0) {

                builder.addFormDataPart("cardid", cardId);
                builder.addFormDataPart("userId", userId);
                builder.addFormDataPart("petId", petId);
                builder.addFormDataPart("time", time);
                builder.addFormDataPart("food", feeding);
                builder.addFormDataPart("portion", amount);
                builder.addFormDataPart("notes", howToFeed);
                builder.addFormDataPart("dietId", dietId);
                builder.addFormDataPart("sharedUserId", sharedUserId);
                // Each entry keeps its list position as its documents index, whether it is
                // uploaded as a file or sent as text.
                for (int j = 0; j < mediaUrl.size(); j++) {
                    if (!Utils.isValidUrl(mediaUrl.get(j)))
                        builder.addFormDataPart("documents[" + j + "]", new File(mediaUrl.get(j)).getName(), RequestBody
                                .create(MediaType.parse("image/*"), new File(mediaUrl.get(j))));
                    else
                        builder.addFormDataPart("documents[" + j + "]", mediaUrl.get(j));

                }


            } else {
                builder.addFormDataPart("cardid", cardId);
                builder.addFormDataPart("userId", userId);
                builder.addFormDataPart("petId", petId);
                builder.addFormDataPart("time", time);
                builder.addFormDataPart("food", feeding);
                builder.addFormDataPart("portion", amount);
                builder.addFormDataPart("notes", howToFeed);
                builder.addFormDataPart("dietId", dietId);
                builder.addFormDataPart("sharedUserId", sharedUserId);
            }

            RequestBody formBody = builder.build();
            String response = getSoapResponsePosttoken(context, "v2/add-special-diet", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Creates or updates a vaccination at v2/vaccination/create; the id goes as vaccination_id and
     * the date as vaccination_date, and only the current documents are sent, with no removal list.
     */
    public static ParsedResponse apiAddVaccination(String cardId, String sharedUserId, String
            userId, String petId, String name, String type, String vet, String address,
                                                   String vaccination_date, String reason,
                                                   String vaccinationId,
                                                   ArrayList<String> mediaUrl,
                                                   Context context)
            throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);

            builder.addFormDataPart("cardid", cardId);
            builder.addFormDataPart("userId", userId);
            builder.addFormDataPart("petId", petId);
            builder.addFormDataPart("name", name);
            builder.addFormDataPart("type", type);
            builder.addFormDataPart("vet", vet);
            builder.addFormDataPart("address", address);
            builder.addFormDataPart("vaccination_date", vaccination_date);
            builder.addFormDataPart("reason", reason);
            builder.addFormDataPart("vaccination_id", vaccinationId);
            builder.addFormDataPart("sharedUserId", sharedUserId);


            for (int j = 0; j < mediaUrl.size(); j++) {
                if (!Utils.isValidUrl(mediaUrl.get(j)))
                    builder.addFormDataPart("documents[" + j + "]", new File(mediaUrl.get(j)).getName(), RequestBody
                            .create(MediaType.parse("image/*"), new File(mediaUrl.get(j))));
                else
                    builder.addFormDataPart("documents[" + j + "]", mediaUrl.get(j));

            }


            RequestBody formBody = builder.build();
            String response = getSoapResponsePosttoken(context, "v2/vaccination/create", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;

                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Lists a pet's vaccinations from v2/vaccination/userId/cardId/petId, so user 5, card 2 and
     * pet 9 give v2/vaccination/5/2/9, and converts the data text through a TypeToken.
     */
    public static ParsedResponse apiGetVaccinationAll(Context context, String cardId, String userId,
                                                      String petId) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String url = "v2/vaccination/".concat(userId)
                    .concat("/").concat(cardId).concat("/").concat(petId);

            RequestBody formBody = new FormBody.Builder()
                    .add("userId", userId)
                    .add("petId", petId)
                    .build();

            // The request is a plain GET with the token header; everything the server needs is in
            // the URL.
            String response = getSoapResponseToken(context, url);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    // This check throws JSONException unless data is an array, before Gson reads
                    // the same value as text.
                    mainObj.getJSONArray("data");
                    ArrayList<VaccinationData> vaccinationDatas = new Gson().fromJson(mainObj
                            .getString("data"), new TypeToken<List<VaccinationData>>() {
                    }.getType());
                    res.error = false;
                    res.o = vaccinationDatas;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Reads one vaccination from v2/vaccination/userId/petId/vaccinationId; the path has three ids
     * like the list call, but petId sits where the list puts cardId.
     */
    public static ParsedResponse apiGetSingleVaccination(String userId, String petId, String
            vaccinationId, Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String url = "v2/vaccination/".concat(userId).concat
                    ("/").concat(petId).concat("/").concat(vaccinationId);

            RequestBody formBody = new FormBody.Builder()
                    .add("userId", userId)
                    .add("petId", petId)
                    .build();

            String response = getSoapResponseToken(context, url);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    // getJSONObject throws JSONException unless data is an object, guarding the
                    // single-record conversion below.
                    mainObj.getJSONObject("data");
                    VaccinationData vaccinationData = new Gson().fromJson(mainObj
                            .getString("data"), new TypeToken<VaccinationData>() {
                    }.getType());
                    res.error = false;
                    res.o = vaccinationData;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Deletes at v2/vaccination/userId/petId/vaccinationId, the same path shape as the single read
     * but with the DELETE method.
     */
    public static ParsedResponse apideleteVaccination(String userId, String petId, String
            vaccination_id, Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .build();
            String response = getSoapResponseDelete(context, "v2/vaccination/"
                    .concat(userId).concat("/").concat(petId)
                    .concat("/").concat(vaccination_id), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Lists vet visits from v2/vet/visit/userId/petId/cardId into VetVisitData items through Gson
     * and a list TypeToken.
     */
    public static ParsedResponse apiGetVetVisitAll(Context context, String petId, String userId,
                                                   String cardId) throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/vet/visit/"
                    .concat(userId).concat("/").concat(petId)
                    .concat("/").concat(cardId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    // Only a JSON array is accepted as data here; anything else throws
                    // JSONException before conversion.
                    mainObj.getJSONArray("data");
                    ArrayList<VetVisitData> vetVisitDatas = new Gson().fromJson(mainObj
                            .getString("data"), new TypeToken<List<VetVisitData>>() {
                    }.getType());
                    res.error = false;
                    res.o = vetVisitDatas;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Creates or updates a vet visit at v2/vet/visit/create; physician_name is sent as physician,
     * and date, reason and diagnosis go under visit_ prefixed keys. No removal list is sent.
     */
    public static ParsedResponse apiAddVetVisit(String cardId, String sharedUserId, String userId,
                                                String petId, String physician_name,
                                                String type, String visitDate, String reason,
                                                String diagnosis, String vetVisitId,
                                                ArrayList<String> mediaUrl,
                                                Context context)
            throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);


            builder.addFormDataPart("cardid", cardId);
            builder.addFormDataPart("userId", userId);
            builder.addFormDataPart("petId", petId);
            builder.addFormDataPart("physician", physician_name);
            builder.addFormDataPart("type", type);
            builder.addFormDataPart("visit_date", visitDate);
            builder.addFormDataPart("visit_reason", reason);
            builder.addFormDataPart("visit_diagnosis", diagnosis);
            builder.addFormDataPart("vetVisitId", vetVisitId);
            builder.addFormDataPart("sharedUserId", sharedUserId);

            for (int j = 0; j < mediaUrl.size(); j++) {
                if (!Utils.isValidUrl(mediaUrl.get(j)))
                    builder.addFormDataPart("documents[" + j + "]", new File(mediaUrl.get(j)).getName(), RequestBody
                            .create(MediaType.parse("image/*"), new File(mediaUrl.get(j))));
                else
                    builder.addFormDataPart("documents[" + j + "]", mediaUrl.get(j));

            }
            RequestBody formBody = builder.build();
            String response = getSoapResponsePosttoken(context, "v2/vet/visit/create", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Loads the card set for a share from v2/shareProfile/shareId into one AllCard. The parsed
     * object is written to the error log under tag card, and a failed reply also carries the
     * numeric error code in res.errortoken.
     */
    public static ParsedResponse apiGetDashBoardCard(Context context, String shareId) throws
            IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/shareProfile/".concat(shareId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    // data is read as text and converted as a single object, so an array or a
                    // missing key makes Gson or getString fail with an exception.
                    AllCard allCard = new Gson().fromJson(mainObj.getString("data"),
                            new TypeToken<AllCard>() {
                            }.getType());
                    Log.e("card", "" + allCard);
                    res.error = false;
                    res.o = allCard;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                    // A failed reply without an integer error field makes getInt throw
                    // JSONException out of this method.
                    res.errortoken = mainObj.getInt("error");
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Deletes a pet at v2/pet/userId/petId; the ids arrive as int and become decimal text, so 5
     * and 9 give v2/pet/5/9.
     */
    public static ParsedResponse apiDeletepet(int userId, int petId, Context context) throws
            IOException, JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .build();
            String response = getSoapResponseDelete(context, "v2/pet/"
                    .concat(String.valueOf(userId)).concat("/")
                    .concat(String.valueOf(petId)), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);

                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Deletes a linked person at v2/person-profile/userId/personId with both int ids written as
     * decimal text; a failed reply also puts the server's error code in res.errortoken.
     */
    public static ParsedResponse apiDeletePerson(int userId, int personId, Context context) throws
            IOException, JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .build();
            String response = getSoapResponseDelete(context, "v2/person-profile/"
                    .concat(String.valueOf(userId))
                    .concat("/")
                    .concat(String.valueOf(personId)), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                    res.errortoken = mainObj.getInt("error");
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Fetches one vet visit from v2/vet-visit/userId/petId/visitId; note the hyphenated vet-visit
     * segment, unlike the v2/vet/visit paths used to list and delete.
     */
    public static ParsedResponse apiVetVisitEditresult(String userId, String pet_id, String
            vet_visit_id, Context context) throws IOException,
            JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/vet-visit/"
                    .concat(userId).concat("/").concat(pet_id)
                    .concat("/").concat(vet_visit_id));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONObject dataObj = mainObj.getJSONObject("data");
                    Gson gson = new Gson();
                    VetVisitData vetVisitData = gson.fromJson(dataObj.toString(), VetVisitData
                            .class);
                    res.error = false;
                    res.o = vetVisitData;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);

                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Deletes a vet visit with DELETE on v2/vet/visit/userId/petId/visitId, matching the list path
     * with the visit id appended.
     */
    public static ParsedResponse apideleteVetVisit(String userId, String petId, String
            vet_visit_id, Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .build();
            String response = getSoapResponseDelete(context, "v2/vet/visit/"
                    .concat(userId).concat("/").concat(petId)
                    .concat("/").concat(vet_visit_id), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Deletes a diet at v2/specialdiet/petId/dietId with both int ids converted to text, so pet 9
     * and diet 14 give v2/specialdiet/9/14.
     */
    public static ParsedResponse apideleteSpecialDiet(int petId, String userId, int specialDietId,
                                                      Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .build();
            String response = getSoapResponseDelete(context, "v2/specialdiet/"
                    .concat(String.valueOf(petId)).concat("/")
                    .concat(String.valueOf(specialDietId)), formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    public static ParsedResponse apiAddInsuranceCard(String cardId, String sharedUserId, String
            userId, String personId, String petId, String providerName, String
                                                             nameOnCard,
                                                     String contactNumber, String policyOrMemberId,
                                                     String insuranceCardId, File frontFile,
                                                     File backFile,
                                                     Context context)
            throws IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);

            // Four branches cover which pictures exist. A missing side is sent as empty text
            // rather than left out, so front_img and back_img are present in every case; for
            // frontFile null and backFile set, the second branch sends front_img as "".
            if (frontFile != null && backFile != null) {
                builder.addFormDataPart("cardid", cardId);
                builder.addFormDataPart("userId", userId);
                builder.addFormDataPart("personId", personId);
                builder.addFormDataPart("petId", petId);
                builder.addFormDataPart("provider", providerName);
                builder.addFormDataPart("name_on_card", nameOnCard);
                builder.addFormDataPart("contact_number", contactNumber);
                builder.addFormDataPart("policy_number", policyOrMemberId);
                builder.addFormDataPart("insuranceCardId", insuranceCardId);
                builder.addFormDataPart("front_img", frontFile.getName(), RequestBody.create
                        (MediaType.parse("image/*"), frontFile));
                builder.addFormDataPart("back_img", backFile.getName(), RequestBody.create
                        (MediaType.parse("image/*"), backFile));
            } else if (frontFile == null && backFile != null) {
                builder.addFormDataPart("cardid", cardId);
                builder.addFormDataPart("userId", userId);
                builder.addFormDataPart("personId", personId);
                builder.addFormDataPart("petId", petId);
                builder.addFormDataPart("provider", providerName);
                builder.addFormDataPart("name_on_card", nameOnCard);
                builder.addFormDataPart("contact_number", contactNumber);
                builder.addFormDataPart("policy_number", policyOrMemberId);
                builder.addFormDataPart("insuranceCardId", insuranceCardId);
                builder.addFormDataPart("front_img", "");
                builder.addFormDataPart("back_img", backFile.getName(), RequestBody.create
                        (MediaType.parse("image/*"), backFile));
            } else if (frontFile != null) {
                builder.addFormDataPart("cardid", cardId);
                builder.addFormDataPart("userId", userId);
                builder.addFormDataPart("personId", personId);
                builder.addFormDataPart("petId", petId);
                builder.addFormDataPart("provider", providerName);
                builder.addFormDataPart("name_on_card", nameOnCard);
                builder.addFormDataPart("contact_number", contactNumber);
                builder.addFormDataPart("policy_number", policyOrMemberId);
                builder.addFormDataPart("insuranceCardId", insuranceCardId);
                builder.addFormDataPart("front_img", frontFile.getName(), RequestBody.create
                        (MediaType.parse("image/*"), frontFile));
                builder.addFormDataPart("back_img", "");
            } else {
                builder.addFormDataPart("cardid", cardId);
                builder.addFormDataPart("userId", userId);
                builder.addFormDataPart("personId", personId);
                builder.addFormDataPart("petId", petId);
                builder.addFormDataPart("provider", providerName);
                builder.addFormDataPart("name_on_card", nameOnCard);
                builder.addFormDataPart("contact_number", contactNumber);
                builder.addFormDataPart("policy_number", policyOrMemberId);
                builder.addFormDataPart("insuranceCardId", insuranceCardId);
                builder.addFormDataPart("front_img", "");
                builder.addFormDataPart("back_img", "");
            }
            // sharedUserId is added once after the branches, so it comes last in all four layouts.
            builder.addFormDataPart("sharedUserId", sharedUserId);

            RequestBody formBody = builder.build();
            String response = getSoapResponsePosttoken(context, "v2/insurance-card/create", formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;

                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Reads a card from v2/insurance-card/userId/personId/petId/cardId as one InsuranceCard_Data
     * object; the getJSONObject call throws JSONException unless data is an object.
     */
    public static ParsedResponse apiGetInsuranceCard(String personId, String userId, String cardId,
                                                     String petId, Context context) throws IOException,
            JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/insurance-card/"
                    .concat(userId).concat("/").concat(personId)
                    .concat("/").concat(petId).concat("/").concat(cardId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    mainObj.getJSONObject("data");
                    InsuranceCard_Data insuranceCard = new Gson().fromJson(mainObj.getString
                            ("data"), new TypeToken<InsuranceCard_Data>() {
                    }.getType());
                    res.error = false;
                    res.o = insuranceCard;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Collects physician names from v2/vet-visit/physician/userId into a list of strings in res.o.
     */
    public static ParsedResponse apiGetVetVisitPhysician(Context context, String userId) throws
            IOException, JSONException {
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            String response = getSoapResponseToken(context, "v2/vet-visit/physician/".concat(userId));
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    JSONArray dataArray = mainObj.getJSONArray("data");
                    ArrayList<String> physician = new ArrayList<>();
                    Gson gson = new Gson();

                    for (int j = 0; j < dataArray.length(); j++) {
                        // String.valueOf renders each element as text: a string stays as it is,
                        // the number 12 becomes "12", and a JSON null becomes "null".
                        physician.add(String.valueOf(dataArray.get(j)));
                    }
                    res.error = false;
                    res.o = physician;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }

    /**
     * Removes a share with DELETE on v2/removeShare/userId/shareId, unlike apiRemoveSharedCard,
     * which posts the same ids; a failure also puts the error code in res.errortoken.
     */
    public static ParsedResponse apiDeleteShareCard(String userId, String shareId,
                                                    Context context) throws IOException,
            JSONException {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        ParsedResponse res = new ParsedResponse();
        if (Utils.isNetworkAvailable(context)) {
            RequestBody formBody = new FormBody.Builder()
                    .build();
            String response = getSoapResponseDelete(context, "v2/removeShare/"
                    .concat(userId).concat("/").concat(shareId),
                    formBody);
            if (!TextUtils.isEmpty(response)) {
                JSONObject mainObj = new JSONObject(response);
                if (mainObj.getBoolean("status")) {
                    res.error = false;
                } else {
                    res.error = true;
                    res.o = mainObj.getString(MESSAGE);
                    res.errortoken = mainObj.getInt("error");
                }
            } else {
                res.error = true;
                res.o = context.getString(R.string.err_prblm_loading_data);
            }
        } else {
            res.error = true;
            res.o = context.getString(R.string.err_no_internet);
        }
        return res;
    }
}
