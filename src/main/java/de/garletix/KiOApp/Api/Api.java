/*
 * Builds JSON request bodies for a remote registration, location, vCard and medication-schedule
 * service and hands each one to a new AsyncRequest, whose onPostExecute calls back into the
 * matching didFinish method here. Shared state (id, token, accepted, daysLeft) lives in static
 * fields that setContext loads from private shared preferences, so setContext must run before any
 * request or callback that touches prefs or context. Most authenticated requests start from
 * getStandardRequestJSON, which yields a body only once a non-negative id and a non-empty token
 * exist. Results and failures reach the UI as broadcasts on one intent action, told apart by their
 * extra.
 */
package de.garletix.KiOApp.Api;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import de.garletix.KiOApp.App;
import de.garletix.KiOApp.DataAccess.TakingDAO;
import de.garletix.KiOApp.Models.Interval;
import de.garletix.KiOApp.Models.Taking;
import de.garletix.KiOApp.Models.TakingTime;
import de.garletix.KiOApp.Util.VCardContacts;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Api {
    private static final String TAG = "APIREQUEST";
    /**
     * Both sentinels are negative, so the id >= 0 check in getStandardRequestJSON refuses to build
     * an authenticated body until the server has assigned a real id.
     */
    public static final int API_START_ID = -2;
    public static final int API_RESTART_ID = -3;

    public static boolean accepted;
    public static int daysLeft;
    private static Context context;
    private static SharedPreferences prefs;
    public static int id = API_START_ID;
    public static String token;
    /**
     * Holds the token sent by refreshToken until didFinishTokenRefresh runs; only then is it
     * copied into token and persisted.
     */
    public static String new_token;

    /**
     * Overwrites the API_START_ID initial value of id with the stored one, or -1 if none was ever
     * stored. Until this runs, prefs and context are null.
     */
    public static void setContext(Context context) {
        Api.context = context;
        prefs = context.getSharedPreferences("KIO_PREFERENCES", Context.MODE_PRIVATE);
        id = prefs.getInt("API_ID", -1);
        token = prefs.getString("KEY_API_TOKEN", "KEY_API_TOKEN");
        accepted = prefs.getBoolean("KEY_REQUEST_ACCEPTED", false);
        Log.d(TAG, "Api.id: " + id);
    }

    /**
     * Returns to the unregistered state: id becomes API_RESTART_ID so no standard body can be
     * built, and daysLeft goes back to 14. The stored id and acceptance flag are removed
     * synchronously with commit, while the stored token is kept.
     */
    public static void reset() {
        accepted = false;
        daysLeft = 14;
        id = API_RESTART_ID;
        prefs.edit().remove("API_ID").remove("KEY_REQUEST_ACCEPTED").commit();
    }

    //region standard requestJSON
    private static JSONObject getStandardRequestJSON() {
        // Stays null when id is negative or token is null or empty. Callers that pass this
        // straight to setRequestJSON, such as requestState, then send AsyncRequest's empty default
        // body.
        JSONObject requestJSON = null;
        if(id >= 0) {
            if (token != null && !token.isEmpty()) {
                requestJSON = new JSONObject();
                try {
                    requestJSON.putOpt("id", id);
                    requestJSON.putOpt("token", token);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return requestJSON;
    }
    //endregion

    //region VCard Registration

    public static void registerNewGuardian(String guardianMail, String vCardGuardian, String ownVCard) {

        // First registration step. It sends the guardian mail, both vCards and the token but no
        // id, because the id only arrives in the response that didFinishRegistrationRequest
        // stores. device is fixed at 1.
        if(token == null) {
            Log.e(TAG, "missing TOKEN...");
            Api.finishedWithError("Api.token == NULL");
        } else {
            AsyncRequest asyncRequest = new AsyncRequest();

            JSONObject requestJSON = new JSONObject();
            try {
                requestJSON.putOpt("guardianMail", guardianMail);
                requestJSON.putOpt("vCardGuardian", vCardGuardian);
                requestJSON.putOpt("vCardKid", ownVCard);
                requestJSON.putOpt("token", Api.token);
                requestJSON.put("device", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            asyncRequest.setRequestJSON(requestJSON);
            asyncRequest.execute("https://api.service.example/Registration.json");
        }
    }
    /**
     * When the Kid has entered the Code about the Guardian
     */
    public static void regsiterWidthInitCode(String code, String token) {
        // The server's answer to this confirmation goes to didFinishRegistration, which takes no
        // action on it.
        AsyncRequest asyncRequest = new AsyncRequest();
        JSONObject requestJSON = new JSONObject();
        try {
            requestJSON.putOpt("code", code);
            requestJSON.putOpt("token", Api.token);
            requestJSON.put("device",1);

            asyncRequest.setRequestJSON(requestJSON);
            asyncRequest.execute("https://api.service.example/Registration/confirmGuardian.json");

        } catch (JSONException e) {
            e.printStackTrace();
            Api.finishedWithError(e.getMessage());
        }
    }

    /**
     * didFinishStateRequest handles the answer, storing acceptance or the remaining days.
     */
    public static void requestState() {
        AsyncRequest asyncRequest = new AsyncRequest();
        JSONObject requestJSON = getStandardRequestJSON();

        asyncRequest.setRequestJSON(requestJSON);
        asyncRequest.execute("https://api.service.example/Registration/requestStatus.json");
    }

    /**
     * Requests a token refresh
     * @param new_token
     */
    public static void refreshToken(String new_token) {
        // Nothing is sent before registration has produced a non-negative id. The new token is
        // stashed first so didFinishTokenRefresh can adopt it, while the old token still
        // authenticates this request.
        if(Api.id >= 0) {
            Api.new_token = new_token;
            AsyncRequest asyncRequest = new AsyncRequest();
            JSONObject requestJSON = getStandardRequestJSON();

            // Null here means the stored token is null or empty, even though the id check passed.
            if (requestJSON == null) {
                Log.w(TAG, "token refresh failed!");
                return;
            }
            try {
                requestJSON.putOpt("new_token", new_token);
            } catch (JSONException e) {
                e.printStackTrace();
                Api.finishedWithError(e.getMessage());
            }
            asyncRequest.setRequestJSON(requestJSON);
            asyncRequest.execute("https://api.service.example/Registration/refreshKidToken.json");
        }
    }

    //region help request
    public static void requestHelp(double lat, double longi) {
        // The coordinates go under the keys lat and long. AsyncRequest maps no callback to this
        // endpoint, so a successful reply triggers nothing.
        AsyncRequest asyncRequest = new AsyncRequest();
        JSONObject requestJSON = getStandardRequestJSON();
        try {
            requestJSON.put("lat",lat);
            requestJSON.put("long",longi);
        } catch (JSONException e) {
            e.printStackTrace();
            Api.finishedWithError(e.getMessage());
        }
        asyncRequest.setRequestJSON(requestJSON);
        asyncRequest.execute("https://api.service.example/Registration/requestHelp.json");
    }
     //endregion

    //region vCard

    public static void sendVCard() {

        // Reads the kid's vCard from preferences. If none is stored, an error broadcast is sent
        // and no request is made.
        String vCard = prefs.getString("KEY_KID_VCARD", null);
        if(vCard == null) {
            Api.finishedWithError("vCard == NULL");
        } else {
            AsyncRequest asyncRequest = new AsyncRequest();
            JSONObject requestJSON = getStandardRequestJSON();
            try {
                requestJSON.put("vCard", vCard);
            } catch (JSONException e) {
                e.printStackTrace();
                Api.finishedWithError(e.getMessage());
            }
            asyncRequest.setRequestJSON(requestJSON);
            asyncRequest.execute("https://api.service.example/Registration/updateKidVCard.json");
        }
    }

    public static void requestVCard() {
        // The guardian vCard returned by this call is saved and published by
        // didFinishVCardRequest.
        AsyncRequest asyncRequest = new AsyncRequest();
        JSONObject requestJSON = getStandardRequestJSON();
        asyncRequest.setRequestJSON(requestJSON);
        asyncRequest.execute("https://api.service.example/Registration/getGuardianVCard.json");
    }
    //endregion

    //region Location
    public static void sendLocation(double lat, double longi) {

        AsyncRequest asyncRequest = new AsyncRequest();
        // The reply goes to didFinishLocationUpdate, which takes no action on it.
        JSONObject requestJSON = getStandardRequestJSON();
        try {
            requestJSON.put("lat",lat);
            requestJSON.put("long", longi);
        } catch (JSONException e) {
            e.printStackTrace();
            Api.finishedWithError(e.getMessage());
        }
        asyncRequest.setRequestJSON(requestJSON);
        asyncRequest.execute("https://api.service.example/Location/updateKidLocation.json");
    }

    public static void requestLocation() {
        AsyncRequest asyncRequest = new AsyncRequest();
        JSONObject requestJSON = getStandardRequestJSON();
        asyncRequest.setRequestJSON(requestJSON);
        asyncRequest.execute("https://api.service.example/Location/getGuardianLocation.json");
    }

    //endregion

    //region medical


    public static void sendMedicalChanges() {
        AsyncRequest request = new AsyncRequest();
        // Sends only id and token, with no medical data in the body.
        JSONObject requestJSON = getStandardRequestJSON();
        request.setRequestJSON(requestJSON);
        request.execute("https://api.service.example/Schedule/updateMedical.json");
    }

    public static void sendTakingSchedules() {
        AsyncRequest request = new AsyncRequest();
        JSONObject requestJSON = getStandardRequestJSON();

        try {
            // Every stored taking is serialized into one schedule array, so each call transmits
            // the full local set.
            List<Taking> takings = TakingDAO.getInstance(context).getAll();
            JSONArray takingJsonArray = new JSONArray();
            for (Taking t : takings) {
                takingJsonArray.put(Api.serializeTakingSchedule(t));
            }
            requestJSON.put("schedule", takingJsonArray);

            request.setRequestJSON(requestJSON);
            request.execute("https://api.service.example/Schedule/updateDosageSchedule.json");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * when deleting a taking
     * @param takingID
     */
    public static void deleteTakingSchedules(int takingID) {
        AsyncRequest request = new AsyncRequest();
        JSONObject requestJSON = getStandardRequestJSON();

        try {
            // Uses the same schedule array shape as sendTakingSchedules, but the single entry
            // carries only the taking id.
            JSONArray takingJsonArray = new JSONArray();
            JSONObject jsonObject = new JSONObject();
            jsonObject.putOpt("id", takingID);
            takingJsonArray.put(jsonObject);

            requestJSON.put("schedule", takingJsonArray);

            request.setRequestJSON(requestJSON);
            request.execute("https://api.service.example/Schedule/deleteSchedule.json");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    private static JSONObject serializeTakingSchedule(Taking t) {
        JSONObject jObj = new JSONObject();

        int interval = Api.convertTakingInterval(t.getInterval());

        JSONArray time = Api.serializeTimes(t.getTakingTimeList());

        Calendar calStart = t.getStart();
        String start = null;
        if(calStart != null) {
            // Converts to Unix seconds as a string. Milliseconds are divided by 1000 in long
            // arithmetic, so floor has nothing left to round: 1700000000123 ms becomes
            // "1700000000".
            start = String.valueOf( (int) Math.floor(calStart.getTime().getTime() / 1000) );
        }


        Calendar calEnd = t.getEnd();
        String end = null;
        if(calEnd != null) {
            end = String.valueOf( (int) Math.floor(calEnd.getTime().getTime() / 1000) );
        }

        try {
            jObj.putOpt("start", start);
            jObj.putOpt("time", time);
            // A missing end is sent as explicit JSON null. With putOpt, a null start omits the
            // start key entirely.
            jObj.putOpt("end", end == null ? JSONObject.NULL : end);
            jObj.putOpt("interval", String.valueOf(interval));
            jObj.putOpt("medId", String.valueOf(t.getId()));
            jObj.putOpt("pzn", t.getMedical().getPzn());
        } catch (JSONException e) {
            e.printStackTrace();
            // On failure the null is returned and placed into the schedule array as it is.
            jObj = null;
        }
        return jObj;
    }

    private static JSONArray serializeTimes(List<TakingTime> timeList) {
        JSONArray timeJArray = new JSONArray();

        // Each time is formatted as 24-hour hours and minutes in the default time zone, for
        // example 08:05.
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm");

        for(TakingTime t : timeList) {
            Date d = t.getTime().getTime();
            timeJArray.put(dateFormat.format(d));
        }
        return timeJArray;
    }

    /**
     * One interval maps to its taking id plus one. Several intervals form a weekday bitmask in
     * which each taking id at or above MONTAGS's contributes 2^(id-2) and lower ids are dropped:
     * ids 3 and 5 give 2 + 8 = 10. An empty list takes the else branch and yields 0.
     */
    private static int convertTakingInterval(List<Interval> list) {
        int returnValue;
        if(list.size() == 1) {
            returnValue = list.get(0).getTakingId() + 1;
        } else {
            double val = 0;
            for(Interval i : list) {
                int takingId = i.getTakingId();
                if(takingId >= Interval.MONTAGS.getTakingId()) {
                    takingId -= 2;
                    double value = Math.pow(2, takingId);
                    val += value;
                }
            }
            returnValue = (int) val;
        }
        return returnValue;
    }

    /**
     * When a medical has been taken by the kid
     */
    public static void confirmTaking(List<String> takingIDs) {
        AsyncRequest request = new AsyncRequest();
        JSONObject requestJSON = getStandardRequestJSON();

        // The confirmed taking ids go as an array under medId, and the current local time in
        // yyyy-MM-dd HH:mm form goes as latestDosage.
        JSONArray takingIds_JArray = new JSONArray(takingIDs);

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        String dateString = sdf.format(new Date());

        Log.d(TAG, dateString);

        try {
            requestJSON.put("medId", takingIds_JArray);
            requestJSON.put("latestDosage", dateString);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        request.setRequestJSON(requestJSON);
        request.execute("https://api.service.example/Schedule/confirmDosage.json");
    }

    //endregion

    public static void remove() {
        AsyncRequest request = new AsyncRequest();
        // A successful deletion is routed to didFinishReadyForRestart, which resets local state
        // and broadcasts the restart.
        JSONObject requestJSON = getStandardRequestJSON();
        request.setRequestJSON(requestJSON);
        request.execute("https://api.service.example/Registration/deleteKidAndGuardian.json");
    }

    //region RequestCallback

    public static void didFinishRegistrationRequest(JSONObject resultJSON) {
        // Stores the server-assigned id both in memory and in preferences. A response without an
        // integer id reports an error and returns before apply, so nothing is persisted and no
        // completion broadcast goes out.
        if(context == null) {
            Log.e(TAG, "Context == NULL");
            Api.finishedWithError("Context == NULL");
        } else {
            SharedPreferences.Editor editor = prefs.edit();
            try {
                int apiID = resultJSON.getInt("id");
                editor.putInt("API_ID", apiID);
                Api.id = apiID;
            } catch (JSONException ex) {
                ex.printStackTrace();
                Api.finishedWithError(ex.getMessage());
                return;
            }
            editor.apply();
            Api.sendBroadcast("API_BROADCAST_EXTRA_REGISTRATION_COMPLETE");
        }
    }

    /**
     * When Kid has entered the init code
     */
    public static void didFinishRegistration(JSONObject resultJSON) {
    }

    public static void didFinishTokenRefresh(JSONObject resultJSON) {

        // The response body is not read. Arriving here means the HTTP status was below 400, so the
        // stashed new token is adopted and persisted.
        Api.token = new_token;
        prefs.edit().putString("KEY_API_TOKEN", Api.token).apply();

    }

    public static void didFinishStateRequest(JSONObject resultJSON) {

        SharedPreferences.Editor editor = prefs.edit();

            if (context == null) {
                Log.wtf(TAG, "Context == NULL");
                Api.finishedWithError("Context == NULL");
            } else {

                try {
                    // Status accepted sets and persists the flag, while wait updates daysLeft in
                    // memory only. Any other status changes nothing but still broadcasts. A
                    // missing key takes the error path and sends no state broadcast.
                    String status = resultJSON.getString("status");

                    if (status.equals("accepted")) {
                        Api.accepted = true;
                        editor.putBoolean("KEY_REQUEST_ACCEPTED", true);
                    } else if (status.equals("wait")) {
                        Api.daysLeft = resultJSON.getInt("daysLeft");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Api.finishedWithError(e.getMessage());
                    return;
                }
                editor.apply();
                Api.sendBroadcast("API_BROADCAST_EXTRA_REGISTRATION_STATE");
            }
    }

    public static void didFinishVCardRequest(JSONObject resultJSON) {
        try {

            // The received vCard becomes the app-wide kid contact after being saved. On a parse
            // error, the error broadcast is followed by the completion broadcast below anyway.
            String vCard = resultJSON.getString("vCard");
            VCardContacts contact = new VCardContacts(Api.context, vCard, VCardContacts.ContactType.KID);
            contact.save();
            App.kidContact = contact;
        } catch (JSONException e) {
            e.printStackTrace();
            Api.sendErrorBroadcast(e.getMessage());
        }
        Api.sendBroadcast("API_BROADCAST_EXTRA_VCARD");
    }

    public static void didFinishVCardUpdate(JSONObject resultJSON) {
    }

    public static void didFinishLocationUpdate(JSONObject resultJSON) {

    }

    public static void didFinishLocationRequest(JSONObject resultJSON) {

    }



    public static void didFinishReadyForRestart(JSONObject resultJSON) {
        // Clears the registration state before telling listeners that a restart is possible.
        Api.reset();
        Api.sendBroadcast("API_BROADCAST_EXTRA_RESTART");
    }

    //endregion

    //region ErrorCallback
    public static void finishedWithError(String errorDescription) {

        // Logs under a different tag from TAG, then notifies listeners through the error
        // broadcast.
        Log.e("API", errorDescription);
        Api.sendErrorBroadcast(errorDescription);

    }

    public static void finishedWithError() {
        finishedWithError("UNKNOWN API ERROR!");
    }
    //endregion

    //region LocalBroadcast
    private static void sendBroadcast(String extra) {
        // Success and error broadcasts share one action. Receivers tell them apart by which extra
        // key is present: API_BROADCAST_INTENT_EXTRA carries the event name and
        // API_BROADCAST_EXTRA_ERROR the message.
        Intent intent = new Intent("API_BROADCAST_INTENT");
        intent.putExtra("API_BROADCAST_INTENT_EXTRA", extra);
        Api.context.sendBroadcast(intent);
    }

    private static void sendErrorBroadcast(String errorDescription) {
        Intent intent = new Intent("API_BROADCAST_INTENT");
        intent.putExtra("API_BROADCAST_EXTRA_ERROR", errorDescription);
        Api.context.sendBroadcast(intent);
    }
    //endregion
}
