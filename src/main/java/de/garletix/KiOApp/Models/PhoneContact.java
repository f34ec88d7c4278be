/*
 * Plain holder for the name, email and home phone of a contact to be added to the address book; it
 * has no table mapping.
 */
package de.garletix.KiOApp.Models;

/**
 * Data for a new contact in the phone's address book (ContactHelper.addContact).
 */
public class PhoneContact {

    /**
     * All four fields start as null.
     */
    private String firstName;
    private String lastName;
    private String email;
    private String phoneHome;

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneHome() {
        return phoneHome;
    }
}
