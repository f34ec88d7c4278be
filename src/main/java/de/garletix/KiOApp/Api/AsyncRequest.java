/*
 * Performs one JSON POST on AsyncTask's background thread and routes the reply back to Api on the
 * main thread. setRequestJSON should be called before execute. doInBackground writes the body,
 * reads either the response or the error stream, and keeps the parsed JSON and the URL in fields.
 * onPostExecute uses those fields to choose between an error report and the didFinish callback
 * whose endpoint string matches.
 */
package de.garletix.KiOApp.Api;

import android.os.AsyncTask;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncRequest extends AsyncTask<String, Void, Boolean> {

    private JSONObject requestJSON;
    private URL requestURL = null;

    private String data;
    private JSONObject resultJSON;

    /**
     * A null argument leaves the empty object from the constructor in place and returns false, so
     * the task then sends "{}".
     */
    public Boolean setRequestJSON(JSONObject json) {
        boolean returnValue;
        if (json != null) {
            this.requestJSON = json;
            returnValue = true;
        } else {
            returnValue = false;
        }
        return returnValue;
    }

    public AsyncRequest() {
        this.requestJSON = new JSONObject();
    }

    @Override
    protected Boolean doInBackground(String... urls) {

        // The first exchange that completes returns at once. After an exception the loop moves on
        // to the next URL, and with a single URL it falls through to return false.
        for(String url : urls) {

            if (this.requestJSON != null) {
                try {
                    this.requestURL = new URL(url);

                    HttpURLConnection con = (HttpURLConnection) this.requestURL.openConnection();
                    con.setDoOutput(true);
                    con.setDoInput(true);
                    con.setRequestProperty("Content-Type", "application/json");
                    con.setRequestProperty("Accept", "application/json");
                    con.setRequestMethod("POST");
                    con.connect();

                    OutputStreamWriter osr = new OutputStreamWriter(con.getOutputStream());

                    osr.write(requestJSON.toString());
                    osr.close();

                    // An error status comes with its JSON error body, which onPostExecute reports.
                    boolean ok = con.getResponseCode() < HttpURLConnection.HTTP_BAD_REQUEST;
                    StringBuilder sb = new StringBuilder();
                    BufferedReader br = new BufferedReader(new InputStreamReader(ok ? con.getInputStream() : con.getErrorStream(), "utf-8"));
                    String line;

                    // Lines are rejoined with newline characters, which the JSON parser accepts as
                    // whitespace.
                    while ((line = br.readLine()) != null) {
                        sb.append(line + "\n");
                    }

                    br.close();

                    Log.d(AsyncRequest.class.getName(), sb.toString());

                    con.disconnect();

                    // A body that is not a JSON object throws here and lands in the catch, leaving
                    // resultJSON null so onPostExecute reports the generic error.
                    resultJSON = new JSONObject(sb.toString());

                    Log.v("Server","Connection established");
                    return ok;

                } catch (Exception e) {
                    Log.v("Server", e.toString());
                }
            } else {
                return false;
            }
        }
        return false;
    }

    @Override
    protected void onPostExecute(Boolean result) {
        // No parsed body gives the generic error, and a parsed body with a failing status reports
        // the text under error then de-DE. If those keys are absent, only the stack trace is
        // printed and no error broadcast is sent.
        if(!result && resultJSON == null) {
            Log.wtf(this.getClass().getName(), data);
            Api.finishedWithError();
        } else if(!result) {
            Log.d(AsyncRequest.class.toString(), "result => " + resultJSON.toString());
            try {
                JSONObject error = resultJSON.getJSONObject("error");
                String errorDescription = error.getString("de-DE");
                Api.finishedWithError(errorDescription);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            // Dispatch compares the full URL string, so these strings must match the ones in Api
            // exactly. A successful reply from an endpoint not listed here gets no callback.
            if (requestURL.toString().equals("https://api.service.example/Registration.json")) {
                Api.didFinishRegistrationRequest(resultJSON);
            } else if (requestURL.toString().equals("https://api.service.example/Registration/requestStatus.json")) {
                Api.didFinishStateRequest(resultJSON);
            } else if (requestURL.toString().equals("https://api.service.example/Registration/confirmGuardian.json")) {
                Api.didFinishRegistration(resultJSON);
            } else if (requestURL.toString().equals("https://api.service.example/Registration/refreshKidToken.json")) {
                Api.didFinishTokenRefresh(resultJSON);
            } else if (requestURL.toString().equals("https://api.service.example/Registration/updateKidVCard.json")) {
                Api.didFinishVCardUpdate(resultJSON);
            } else if (requestURL.toString().equals("https://api.service.example/Registration/getGuardianVCard.json")) {
                Api.didFinishVCardRequest(resultJSON);
            } else if (requestURL.toString().equals("https://api.service.example/Location/updateKidLocation.json")) {
                Api.didFinishLocationUpdate(resultJSON);
            } else if (requestURL.toString().equals("https://api.service.example/Location/getGuardianLocation.json")) {
                Api.didFinishLocationRequest(resultJSON);
            } else if (requestURL.toString().equals("https://api.service.example/Registration/deleteKidAndGuardian.json")) {
                Api.didFinishReadyForRestart(resultJSON);
            }

        }
    }
}
