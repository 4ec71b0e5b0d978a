/*
 * Serializable holder of three strings for an insurance option: a code, a value and a description
 * URL, each null until its setter runs.
 */
package com.jalvetix.train.domain;

import java.io.Serializable;

public class InsuranceType implements Serializable {

    private static final long serialVersionUID = 1L;
    
    private String code;
    private String descUrl;
    private String value;

    public String getCode() {
        return code;
    }

    public String getDescUrl() {
        return descUrl;
    }

    public String getValue() {
        return value;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setDescUrl(String descUrl) {
        this.descUrl = descUrl;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
