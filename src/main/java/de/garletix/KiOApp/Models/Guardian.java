/*
 * Keeps the guardian link: the user's own profile ID and the guardian's profile ID as text, plus
 * whether a request was sent and to which email address. Each of these maps to a column through
 * @Column.
 */
package de.garletix.KiOApp.Models;

/**
 * Der Schutzengel: eigenes Profil und Profil des Schutzengels als Kontakt-IDs.
 */
public class Guardian {

    public static final String TABLE_NAME = "Guardian";

    /**
     * Row key assigned by SQLite; it is 0 until the row is stored.
     */
    @Column(columnName = "ID", columnType = "INTEGER", additionalInformations = "PRIMARY KEY AUTOINCREMENT NOT NULL")
    private int id;

    /**
     * Profile IDs are strings, for example "7" and "8" in DataLayerTest, not integers.
     */
    @Column(columnName = "OWN_PROFILE", columnType = "TEXT", additionalInformations = "")
    private String ownProfileID;

    @Column(columnName = "GUARDIAN_PROFILE", columnType = "TEXT", additionalInformations = "")
    private String guardianProfileID;

    /**
     * A boolean kept in an INTEGER column, because SQLite has no boolean type, so it must be
     * mapped to a number and back.
     */
    @Column(columnName = "REQUEST_SENDED", columnType = "INTEGER", additionalInformations = "")
    private boolean requestSended;

    @Column(columnName = "REQUEST_EMAIL", columnType = "TEXT", additionalInformations = "")
    private String requestEmail;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getOwnProfileID() {
        return ownProfileID;
    }

    public void setOwnProfileID(String ownProfileID) {
        this.ownProfileID = ownProfileID;
    }

    public String getGuardianProfileID() {
        return guardianProfileID;
    }

    public void setGuardianProfileID(String guardianProfileID) {
        this.guardianProfileID = guardianProfileID;
    }

    public boolean isRequestSended() {
        return requestSended;
    }

    public void setRequestSended(boolean requestSended) {
        this.requestSended = requestSended;
    }

    public String getRequestEmail() {
        return requestEmail;
    }

    public void setRequestEmail(String requestEmail) {
        this.requestEmail = requestEmail;
    }
}
