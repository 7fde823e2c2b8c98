package com.rentara.plugin.dm_bioland;

/**
 * What BiolandDetect reports to the Bioland glucose module.
 */
public interface BiolandDetectCallBack {
    void paramError(String errorMessage);

    void MacAddInvalid();

    void bleError(String errorMessage);

    void bleState(String code, String state);

    void connected();

    void disConnected();

    void detectResult(double value);

    void indicateFaild();
}
