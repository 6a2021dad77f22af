/*
 * Mutable holder for seven device strings sent with activation, login and register. There are no
 * defaults, so each field left unset stays null.
 */
package com.common.lib.entity;

/**
 * Device fields sent with activation, login and register.
 */
public class DeviceInfo {

    private String version;
    /**
     * refer and version are plain strings like the device fields; nothing here checks their
     * format.
     */
    private String refer;
    private String device;
    private String device_brand;
    private String device_manufacturer;
    private String device_model;
    /**
     * device_id is one more string; this class neither derives nor validates it.
     */
    private String device_id;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getRefer() {
        return refer;
    }

    public void setRefer(String refer) {
        this.refer = refer;
    }

    public String getDevice() {
        return device;
    }

    public void setDevice(String device) {
        this.device = device;
    }

    public String getDevice_brand() {
        return device_brand;
    }

    public void setDevice_brand(String device_brand) {
        this.device_brand = device_brand;
    }

    public String getDevice_manufacturer() {
        return device_manufacturer;
    }

    public void setDevice_manufacturer(String device_manufacturer) {
        this.device_manufacturer = device_manufacturer;
    }

    public String getDevice_model() {
        return device_model;
    }

    public void setDevice_model(String device_model) {
        this.device_model = device_model;
    }

    public String getDevice_id() {
        return device_id;
    }

    public void setDevice_id(String device_id) {
        this.device_id = device_id;
    }
}
