/*
 * Collects a user's sign-up data: name, phone, email, provider, county and three addresses. The
 * constructor creates empty physical, billing and mailing address objects. The copy and clear
 * methods then write into these, so the billing or mailing address can be filled from another
 * address or reset. The yes-or-no flags start null and are not marked @Expose, while the data
 * fields and deviceId are.
 */
package com.velderia.donotcall.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class Registration implements Serializable {
    @Expose
    private BillingAddress billingAddress;
    @Expose
    private String name;
    @Expose
    private String phoneNumber;
    @Expose
    private String phoneType;
    /**
     * Boxed so that null stays distinct from false; it stays null until setLandline is called.
     */
    private Boolean landline;
    @Expose
    private String email;
    @Expose
    private String serviceProvider;
    @Expose
    private String county;
    @Expose
    private Address physicalAddress;
    @Expose
    private Address mailingAddress;
    private Boolean msAddress;

    /**
     * The constructor leaves both flags null, and copyMailingAddressToBillingAddress treats null
     * the same as false.
     */
    private Boolean billingAddressSame;
    private Boolean mailingAddressSame;

    @Expose
    private String deviceId;

    /**
     * The three address objects are created here so the copy and clear methods never write into
     * null, unless a setter later passes one.
     */
    public Registration() {
        this.physicalAddress = new Address();
        this.billingAddress = new BillingAddress();
        this.mailingAddress = new Address();
        this.msAddress = null;
        this.billingAddressSame = null;
        this.mailingAddressSame = null;
        this.landline = null;
    }

    public BillingAddress getBillingAddress() {
        return billingAddress;
    }

    public void setBillingAddress(BillingAddress billingAddress) {
        this.billingAddress = billingAddress;
    }

    /**
     * Reads and writes serviceProvider under a different name.
     */
    public String getCellProvider() {
        return serviceProvider;
    }

    public void setCellProvider(String serviceProvider) {
        this.serviceProvider = serviceProvider;
    }

    public String getCounty() {
        return county;
    }

    public void setCounty(String county) {
        this.county = county;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Address getMailingAddress() {
        return mailingAddress;
    }

    public void setMailingAddress(Address mailingAddress) {
        this.mailingAddress = mailingAddress;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phoneNumber;
    }

    public void setPhone(String phone) {
        this.phoneNumber = phone;
    }

    public String getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(String phoneType) {
        this.phoneType = phoneType;
    }

    public Address getPhysicalAddress() {
        return physicalAddress;
    }

    public void setPhysicalAddress(Address physicalAddress) {
        this.physicalAddress = physicalAddress;
    }

    public void setMsAddress(Boolean isMsAddress) {
        this.msAddress = isMsAddress;
    }

    /**
     * Returns the same value as getMsAddress.
     */
    public Boolean isMsAddress() {
        return msAddress;
    }

    public void setLandline(Boolean landline) {
        this.landline = landline;
    }

    public Boolean isLandline() {
        return landline;
    }

    /**
     * Returns null until a setter runs, and unboxing that null into a boolean throws.
     */
    public Boolean getBillingAddressSame() {
        return billingAddressSame;
    }

    public void setBillingAddressSame(Boolean billingAddressSame) {
        this.billingAddressSame = billingAddressSame;
    }

    public Boolean getMailingAddressSame() {
        return mailingAddressSame;
    }

    public void setMailingAddressSame(Boolean mailingAddressSame) {
        this.mailingAddressSame = mailingAddressSame;
    }

    public Boolean getMsAddress() {
        return msAddress;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * Copies street, city, state and zip into the billing address and leaves accountHolder
     * unchanged. With mailingAddressSame true and physical street "1 Main St", the billing street
     * becomes "1 Main St" even if the mailing address was never filled; with it false or null the
     * mailing values are used.
     */
    public void copyMailingAddressToBillingAddress() {
        // When the mailing address equals the physical address, take the values from the physical address
        if (mailingAddressSame != null && mailingAddressSame) {
            this.billingAddress.setStreet(this.physicalAddress.getStreet());
            this.billingAddress.setCity(this.physicalAddress.getCity());
            this.billingAddress.setState(this.physicalAddress.getState());
            this.billingAddress.setZip(this.physicalAddress.getZip());
        } else {
            this.billingAddress.setStreet(this.mailingAddress.getStreet());
            this.billingAddress.setCity(this.mailingAddress.getCity());
            this.billingAddress.setState(this.mailingAddress.getState());
            this.billingAddress.setZip(this.mailingAddress.getZip());
        }
    }

    /**
     * Empties street, city and zip but sets state back to "MS" rather than empty; accountHolder is
     * not touched.
     */
    public void clearBillingAddress() {
        this.billingAddress.setStreet("");
        this.billingAddress.setCity("");
        this.billingAddress.setState("MS");
        this.billingAddress.setZip("");
    }

    /**
     * Copies values into the existing mailing object rather than sharing the physical one, so
     * later edits to the physical address do not reach the mailing address.
     */
    public void copyPhysicalAddressToMailingAddress() {
        this.mailingAddress.setStreet(this.physicalAddress.getStreet());
        this.mailingAddress.setCity(this.physicalAddress.getCity());
        this.mailingAddress.setState(this.physicalAddress.getState());
        this.mailingAddress.setZip(this.physicalAddress.getZip());
    }

    /**
     * The same reset as clearBillingAddress: state returns to "MS".
     */
    public void clearMailingAddress() {
        this.mailingAddress.setStreet("");
        this.mailingAddress.setCity("");
        this.mailingAddress.setState("MS");
        this.mailingAddress.setZip("");
    }

    @Override
    public String toString() {
        // Nested addresses print through their own toString.
        return "Registration{" +
                "billingAddress=" + billingAddress +
                ", name='" + name + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", phoneType='" + phoneType + '\'' +
                ", landline='" + landline + '\'' +
                ", email='" + email + '\'' +
                ", serviceProvider='" + serviceProvider + '\'' +
                ", county='" + county + '\'' +
                ", physicalAddress=" + physicalAddress +
                ", mailingAddress=" + mailingAddress +
                ", msAddress=" + msAddress +
                ", billingAddressSame=" + billingAddressSame +
                ", mailingAddressSame=" + mailingAddressSame +
                ", deviceId=" + deviceId +
                '}';
    }
}
