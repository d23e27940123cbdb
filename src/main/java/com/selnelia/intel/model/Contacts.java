/*
 * One phone-number entry of a contact. Only status changes after construction: ContactsHelper sets
 * it to 1 for a current user, and otherwise it stays 0. There is no equals override, so
 * comparisons use identity.
 */
package com.selnelia.intel.model;

public class Contacts {
    private int id;
    private String name;
    private String phoneNumber;
    private int status;

    public Contacts(int id, String name, String phoneNumber) {
        this.id = id;
        this.name = name;
        this.phoneNumber = phoneNumber;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

}
