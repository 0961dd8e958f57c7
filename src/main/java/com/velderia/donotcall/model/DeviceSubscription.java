/*
 * Carries a subscription's id and active flag, both boxed and so able to be null.
 */
package com.velderia.donotcall.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class DeviceSubscription implements Serializable {
    /**
     * With Gson's default naming the keys are "Id" and "Active".
     */
    @Expose
    private Long Id;

    @Expose
    private Boolean Active;

    public Long getId() {
        return Id;
    }

    public void setId(Long id) {
        Id = id;
    }

    public Boolean getActive() {
        return Active;
    }

    public void setActive(Boolean active) {
        Active = active;
    }
}
