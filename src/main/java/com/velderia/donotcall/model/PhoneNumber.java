/*
 * Bundles an index, a number, its provider and a landline flag as public, writable fields filled
 * by the constructor.
 */
package com.velderia.donotcall.model;

import java.io.Serializable;

public class PhoneNumber implements Serializable {
    public int idx;
    public String number;
    public String provider;
    public Boolean landline;

    public PhoneNumber(int idx, String number, String provider, Boolean landline) {
        this.idx = idx;
        this.number = number;
        this.provider = provider;
        this.landline = landline;
    }
}
