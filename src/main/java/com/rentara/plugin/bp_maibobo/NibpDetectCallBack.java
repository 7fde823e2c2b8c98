/*
 * Lists what NibpDetect can signal: parameter and address errors, Bluetooth errors and states,
 * command timeouts, live pressure, result, start, stop and link changes.
 */
package com.rentara.plugin.bp_maibobo;

/**
 * What NibpDetect reports to the blood-pressure module.
 */
public interface NibpDetectCallBack {
    void paramError(String msg);

    void MacAddInvalid();

    void bleError(String msg);

    void bleState(String errorCode, String msg);

    void commandTimeOut(int commandCode);

    void detectError(String msg);

    void detecting(String currentPress);

    void detectOver(String result);

    void detectStarted();

    void detectStop();

    void connected();

    void disConnect();
}
