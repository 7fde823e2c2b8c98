/*
 * Plain mutable holder of six device strings, each with a getter and setter. Nothing is checked,
 * defaulted or copied, so an unset field stays null and is passed on as null.
 */
package com.rentara.plugin.common;

/**
 * 设备信息: Mac地址、厂商、型号、名称、SN、类型, copied from connectBle's options and sent back as
 * "devinfo" in every payload.
 */
public class DeviceInfo {
    /**
     * No format check is made here, unlike connectBle in the detectors, which validates its
     * address with checkBluetoothAddress.
     */
    private String devmac;
    private String devmanuid;
    private String devmode;
    private String devname;
    private String devsn;
    private String devtype;

    public String getDevmac() {
        return devmac;
    }

    public void setDevmac(String devmac) {
        this.devmac = devmac;
    }

    public String getDevmanuid() {
        return devmanuid;
    }

    public void setDevmanuid(String devmanuid) {
        this.devmanuid = devmanuid;
    }

    public String getDevmode() {
        return devmode;
    }

    public void setDevmode(String devmode) {
        this.devmode = devmode;
    }

    public String getDevname() {
        return devname;
    }

    public void setDevname(String devname) {
        this.devname = devname;
    }

    public String getDevsn() {
        return devsn;
    }

    public void setDevsn(String devsn) {
        this.devsn = devsn;
    }

    public String getDevtype() {
        return devtype;
    }

    public void setDevtype(String devtype) {
        this.devtype = devtype;
    }
}
