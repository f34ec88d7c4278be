/*
 * Gathers app-wide string keys, push message type names, service endpoint URLs, broadcast names
 * and default measurement values in one class that cannot be instantiated. It also offers three
 * static helpers. getMonth builds on getMonths to turn a zero-based month number into a German
 * month name. getTemperatureDefault combines the two temperature constants into one float.
 */
package de.garletix.KiOApp.Util;

import java.text.DateFormatSymbols;
import java.util.Locale;

public class Constants {

    /**
     * Private so the class cannot be instantiated, which leaves every member reachable only
     * statically.
     */
    private Constants() {
    }

    /**
     * These keys are plain strings, and a sender and receiver match only by using the same
     * constant. Changing a value therefore breaks matching with anything written under the old
     * key.
     */
    public static final String IMAGE_PATH="IAMGE_PATH";
    public static final String DIARYENTRY_ID="DIARYENTRY_ID";
    public static final String ADD_DIARYENTRY="addDiaryEntry";
    public static final String CUSTOMLIST_ID="CUSTOMLIST_ID";
    public static final String ADD_MEDICAL="addMedical";
    public static final String ADD_TAKING="addTaking";
    public static final String GCM_RECEIVED_MESSAGE="GCM_RECEIVED_MESSAGE";
    public static final String GCM_RECEIVED_MESSAGE_DATA="GCM_RECEIVED_MESSAGE_DATA";

    public static final String PUSH_ACCEPTED="accepted";

    public static final String REGISTRATION_COMPLETE = "registrationComplete";

    public static final String PUSH_MEDICINE_CHANGES="medicineChanges";

    public static final String PUSH_SCHEDULE_CHANGES="scheduleChanges";

    public static final String PUSH_MEDICAL_TAKEN="medicalTaken";

    public static final String PUSH_LOCATION="location";

    public static final String PUSH_VCARD="vCard";

    public static final String PUSH_MEDICAL="medical";

    public static final String PUSH_UPDATE_LOCATION="plsUpdateLocation";

    public static final String PUSH_KILL="kill";



    public static final String COLUMN1="COLUMN1";
    public static final String COLUMN2="COLUMN2";
    public static final String COLUMN3="COLUMN3";
    public static final String COLUMN4="COLUMN4";
    public static final String COLUMN5="COLUMN5";
    public static final String COLUMN6="COLUMN6";
    public static final String COLUMN7="COLUMN7";

    public static final String FROM="FROM";
    public static final int FROM_ADD_TAKING=88;

    public static final int FIELD_TRUNCATE = 25;

    /**
     * Each endpoint is a complete absolute https URL ending in .json, so changing the host means
     * editing every one of these lines.
     */
    public static final String URL_NEW_GUARDIAN ="https://service.example/Registration.json";
    public static final String URL_REFRESH_TOKEN ="https://service.example/Registration/refreshKidToken.json";
    public static final String URL_REQUEST_STATE ="https://service.example/Registration/requestStatus.json";
    public static final String URL_REQUEST_LOCATION ="https://service.example/Location/getGuardianLocation.json";
    public static final String URL_REQUEST_VCARD ="https://service.example/Registration/getGuardianVCard.json";
    public static final String URL_INIT_WITH_CODE="https://service.example/Registration/confirmGuardian.json";
    public static final String URL_REQUEST_HELP = "https://service.example/Registration/requestHelp.json";
    public static final String URL_CONFIRM_TAKING ="https://service.example/Schedule/confirmDosage.json";
    public static final String URL_SEND_LOCATION = "https://service.example/Location/updateKidLocation.json";
    public static final String URL_SEND_VCARD = "https://service.example/Registration/updateKidVCard.json";
    public static final String URL_REMOVE = "https://service.example/Registration/deleteKidAndGuardian.json";
    public static final String URL_UPDATE_TAKING_SCHEDULE = "https://service.example/Schedule/updateDosageSchedule.json";
    public static final String URL_DELETE_TAKING_SCHEDULE = "https://service.example/Schedule/deleteSchedule.json";
    public static final String URL_UPDATE_MEDICAL= "https://service.example/Schedule/updateMedical.json";

    /**
     * API_BROADCAST_INTENT names the broadcast, and the EXTRA keys that follow name the values it
     * can carry.
     */
    public static final String API_BROADCAST_INTENT="API_BROADCAST_INTENT";
    public static final String API_BROADCAST_INTENT_EXTRA="API_BROADCAST_INTENT_EXTRA";
    public static final String API_BROADCAST_INTENT_DESCRIPTION="API_BROADCAST_INTENT_DESCRIPTION";
    /* content properties */
    public static final String API_BROADCAST_EXTRA_ERROR="API_BROADCAST_EXTRA_ERROR";
    public static final String API_BROADCAST_EXTRA_RESTART="API_BROADCAST_EXTRA_RESTART";
    public static final String API_BROADCAST_EXTRA_REGISTRATION_COMPLETE="API_BROADCAST_EXTRA_REGISTRATION_COMPLETE";
    public static final String API_BROADCAST_EXTRA_REGISTRATION_STATE="API_BROADCAST_EXTRA_REGISTRATION_STATE";
    public static final String API_BROADCAST_EXTRA_VCARD="API_BROADCAST_EXTRA_VCARD";
    public static final String API_BROADCAST_EXTRA_UPDATE_LOCATION="API_BROADCAST_EXTRA_UPDATE_LOCATION";


    public static final String STARTING_CONTEXT="STARTING_CONTEXT";
    public static final String FEHLER="FEHLER";
    public static final String TAKINGTIME_ID="TAKINGTIME_ID";
    public static final String TAKINGTIME_UNIT="TAKINGTIME_UNIT";
    public static final String TAKINGTIME_AMOUNT="TAKINGTAKINGTIME_AMOUNTTIME_UNIT";
    public static final String TAKINGTIME_TIME_HOUR="TAKINGTIME_TIME_HOUR";
    public static final String TAKINGTIME_TIME_MIN="TAKINGTIME_TIME_MIN";
    public static final int CALL_MEDICALLIST=1;
    public static final String PARTICULARITY="PARTICULARITY";
    public static final String CALLING_ACTIVITY="CALLING_ACTIVITY";
    public static final int RESULT_FROM_SEARCH=-99;
    public static final String PZN_SEARCH_RESULT="PZN_SEARCH_RESULT";
    public static final String PZN_SCAN_RESULT="PZN_SCAN_RESULT";
    public static final String SENT_TOKEN_TO_SERVER = "sentTokenToServer";
    /**
     * Default vital values are blood pressure 120 over 80 and a temperature split into a whole
     * part (36) and a decimal part (0), which getTemperatureDefault joins into one float.
     */
    public static final int DEFAULT_BLOODPRESSURE_SYSTOLIC= 120;
    public static final int DEFAULT_BLOODPRESSURE_DIASTOLIC= 80;
    public static final int DEFAULT_TEMPERATURE= 36;
    public static final int DEFAULT_TEMPERATURE_DECIMAL= 0;
    public static final String NOTIFICATION_ID = "NOTIFICATION_ID";

    /**
     *
     * @return January - December
     */
    public static String[] getMonths(){
        return DateFormatSymbols.getInstance(Locale.GERMAN).getMonths();
    }

    /**
     * Indexes getMonths directly, so the argument is zero-based like Calendar.MONTH: 0 gives
     * January and 11 gives December. A negative value or one past the array end throws
     * ArrayIndexOutOfBoundsException.
     */
    public static String getMonth(int Monthasint){
        return getMonths()[Monthasint];
    }

    public static float getTemperatureDefault(){
        // Joins the two constants as text and parses the result: 36 and 0 give "36.0", which is
        // 36.0f. The decimal part is read as the digits after the point, so 5 would give 36.5 and
        // 25 would give 36.25.
        return Float.parseFloat(DEFAULT_TEMPERATURE+"."+DEFAULT_TEMPERATURE_DECIMAL);
    }
    private static final String PROTOCOL="https://";
    private static final String DOMAIN="service.example";
    public static final String EXPORT_DIARYENTRIES="exportDiaryEntries";

}
