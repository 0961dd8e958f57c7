/*
 * Holds the four text parts of a street address as a serializable model. Every field carries
 * Gson's @Expose, so a Gson instance that honours that annotation writes and reads all four.
 * toString gives a readable dump of the address.
 */
package com.velderia.donotcall.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * A street address. BillingAddress extends it with the account holder.
 */
public class Address implements Serializable {
    @Expose
    private String street;
    @Expose
    private String city;
    @Expose
    private String state;
    @Expose
    private String zip;

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getZip() {
        return zip;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    @Override
    public String toString() {
        // A null field prints as the text null inside its quotes.
        return "Address{" +
                "street='" + street + '\'' +
                ", city='" + city + '\'' +
                ", state='" + state + '\'' +
                ", zip='" + zip + '\'' +
                '}';
    }
}
