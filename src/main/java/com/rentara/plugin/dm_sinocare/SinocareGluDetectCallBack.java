/*
 * Covers address and Bluetooth errors, link up and down, a reading in mmol/L, and the meter's HI
 * and LO out-of-range marks.
 */
package com.rentara.plugin.dm_sinocare;

/**
 * What SinocareGluDetect reports to the Sinocare glucose module.
 */
public interface SinocareGluDetectCallBack {
    void paramError(String errorMessage);

    void MacAddInvalid();

    void bleError(String errorMessage);

    void bleState(String code, String state);

    void connected();

    void disconnected();

    void dataHi();

    void dataLow();

    void detectResult(float value);
}
