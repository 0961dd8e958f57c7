package com.velderia.donotcall.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DeviceRegistration implements Serializable {
    /**
     * With Gson's default naming, the JSON key is the capitalised field name "DeviceToken".
     */
    @Expose
    private String DeviceToken;

    public void setDeviceToken(String deviceToken) {
        DeviceToken = deviceToken;
    }
}
