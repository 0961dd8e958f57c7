/*
 * Describes one phone number tied to a registration id, with its service provider and whether it
 * is a landline.
 */
package com.velderia.donotcall.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class ManagedPhoneNumber implements Serializable {
    @Expose
    private String registrationId;
    @Expose
    private String value;
    @Expose
    private String serviceProvider;
    private Boolean landline;

    public String getRegistrationId() {
        return registrationId;
    }

    public void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getServiceProvider() {
        return serviceProvider;
    }

    public void setServiceProvider(String serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    /**
     * Returns the boxed value, which is null until setLandline is called.
     */
    public Boolean isLandline() {
        return landline;
    }

    public void setLandline(Boolean landline) {
        this.landline = landline;
    }

    @Override
    public String toString() {
        // Puts quotes around landline too, though it is a Boolean.
        return "ManagedPhoneNumber{" +
                "registrationId='" + registrationId + '\'' +
                ", value='" + value + '\'' +
                ", serviceProvider='" + serviceProvider + '\'' +
                ", landline='" + landline + '\'' +
                '}';
    }
}
