/*
 * Extends an address with the account holder's name, the only field it adds.
 */
package com.velderia.donotcall.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class BillingAddress extends Address implements Serializable {
    /**
     * Marked for Gson, which includes it when set to serialize only annotated fields.
     */
    @Expose
    private String accountHolder;

    public String getAccountHolder() {
        return accountHolder;
    }

    public void setAccountHolder(String accountHolder) {
        this.accountHolder = accountHolder;
    }

    @Override
    public String toString() {
        // Reads the inherited parts through the parent getters.
        return "BillingAddress{" +
                "accountHolder='" + accountHolder + '\'' + "city='" + super.getCity() + '\'' + "street='" +
                super.getStreet() + '\'' + "state='" + super.getState() + '\'' + "zip='" +
                super.getZip() + '\'' + '}';
    }
}
