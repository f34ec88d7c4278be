/*
 * Holds the app's user settings as one row of the Settings table: notification options, a melody
 * number and a design number, policy acceptance, two contact identifiers and the export sender and
 * recipient with the last export time. Each persisted field pairs a COLUMN_ constant with an
 * @Column annotation that gives the column name, an SQL type and extra constraint text. Every
 * field is reached only through its getter and setter.
 */
package de.garletix.KiOApp.Models;

import java.util.Calendar;

public class Settings {

    public static final String TABLE_NAME="Settings";

    public static final String COLUMN_ID="ID";
    /**
     * The id is the auto-incremented, non-null primary key, and it is the only column here with
     * constraint text.
     */
    @Column(columnName = COLUMN_ID, columnType = "INTEGER", additionalInformations = "PRIMARY KEY AUTOINCREMENT NOT NULL")
    private int id;

    public static final String COLUMN_NOTIFY_WITH_MELODY="NOTIFY_WITH_MELODY";
    /**
     * Each boolean setting is declared with column type INTEGER, so storing or loading it needs a
     * conversion between a boolean and a number.
     */
    @Column(columnName = COLUMN_NOTIFY_WITH_MELODY, columnType = "INTEGER", additionalInformations = "")
    private boolean notifyWithMelody;

    /**
     * The column name string reads NOTIFY_MEDICAL_RESOURCES, while the constant and the field use
     * other spellings. Anything that addresses the column must use this constant's value, not the
     * field name.
     */
    public static final String COLUMN_NOTIFY_MEDICAL_RES="NOTIFY_MEDICAL_RESOURCES";
    @Column(columnName = COLUMN_NOTIFY_MEDICAL_RES, columnType = "INTEGER", additionalInformations = "")
    private boolean notifyMedicalRessources;

    public static final String COLUMN_MELODY="MELODY";
    /**
     * melody and design are plain ints with no range check in this class, so the setters accept
     * any value as given.
     */
    @Column(columnName = COLUMN_MELODY, columnType = "INTEGER", additionalInformations = "")
    private int melody;

    public static final String COLUMN_DESIGN="DESIGN";
    @Column(columnName = COLUMN_DESIGN, columnType = "INTEGER", additionalInformations = "")
    private int design;

    public static final String COLUMN_ACCEPT_POLICY_THERMS="ACCEPT_POLICY_THERMS";
    @Column(columnName = COLUMN_ACCEPT_POLICY_THERMS, columnType = "INTEGER", additionalInformations = "")
    private boolean acceptPolicyTherms;

    public static final String COLUMN_DOC_CONTACT="DOC_CONTACT";
    /**
     * Both contact references are kept as Strings, the same form that ContactHelper's lookup
     * methods take as their contactid argument. Both are null until set.
     */
    @Column(columnName = COLUMN_DOC_CONTACT, columnType = "TEXT", additionalInformations = "")
    private String docContactID;

    public static final String COLUMN_BUDDY_CONTACT="BUDDY_CONTACT";
    @Column(columnName = COLUMN_BUDDY_CONTACT, columnType = "TEXT", additionalInformations = "")
    private String buddyContactId;

    public static final String COLUMN_LAST_EXPORT_DATE="LAST_EXPORT_DATE";
    /**
     * A Calendar field is declared with column type INTEGER, so persisting it requires converting
     * it to a number and back.
     */
    @Column(columnName = COLUMN_LAST_EXPORT_DATE, columnType = "INTEGER", additionalInformations = "")
    private Calendar lastExportDate;

    public static final String COLUMN_EXPORT_SENDER_NAME="EXPORT_SENDER_NAME";
    @Column(columnName = COLUMN_EXPORT_SENDER_NAME, columnType = "TEXT", additionalInformations = "")
    private String exportSenderName;

    public static final String COLUMN_EXPORT_RECIPIENT_EMAIL="EXPORT_RECIPIENT_EMAIL";
    /**
     * Accepted as any String, with no format check in this class.
     */
    @Column(columnName = COLUMN_EXPORT_RECIPIENT_EMAIL, columnType = "TEXT", additionalInformations = "")
    private String exportRecipientEmail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isNotifyWithMelody() {
        return notifyWithMelody;
    }

    public void setNotifyWithMelody(boolean notifyWithMelody) {
        this.notifyWithMelody = notifyWithMelody;
    }

    public boolean isNotifyMedicalRessources() {
        return notifyMedicalRessources;
    }

    public void setNotifyMedicalRessources(boolean notifyMedicalRessources) {
        this.notifyMedicalRessources = notifyMedicalRessources;
    }

    public int getMelody() {
        return melody;
    }

    public void setMelody(int melody) {
        this.melody = melody;
    }

    public int getDesign() {
        return design;
    }

    public void setDesign(int design) {
        this.design = design;
    }

    public boolean isAcceptPolicyTherms() {
        return acceptPolicyTherms;
    }

    public void setAcceptPolicyTherms(boolean acceptPolicyTherms) {
        this.acceptPolicyTherms = acceptPolicyTherms;
    }

    public String getDocContactID() {
        return docContactID;
    }

    public void setDocContactID(String docContactID) {
        this.docContactID = docContactID;
    }

    public String getBuddyContactId() {
        return buddyContactId;
    }

    public void setBuddyContactId(String buddyContactId) {
        this.buddyContactId = buddyContactId;
    }

    /**
     * Returns the held Calendar object itself, so changes the caller makes to it alter this
     * setting directly.
     */
    public Calendar getLastExportDate() {
        return lastExportDate;
    }

    /**
     * Keeps a reference to the passed Calendar rather than a copy, so later changes by the caller
     * show through here.
     */
    public void setLastExportDate(Calendar lastExportDate) {
        this.lastExportDate = lastExportDate;
    }

    public String getExportSenderName() {
        return exportSenderName;
    }

    public void setExportSenderName(String exportSenderName) {
        this.exportSenderName = exportSenderName;
    }

    public String getExportRecipientEmail() {
        return exportRecipientEmail;
    }

    public void setExportRecipientEmail(String exportRecipientEmail) {
        this.exportRecipientEmail = exportRecipientEmail;
    }
}
