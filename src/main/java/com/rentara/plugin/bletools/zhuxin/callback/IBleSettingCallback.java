/*
 * Declares the Bluetooth tools' settings and ECG analysis calls as one interface. ProxyUtilsTest
 * gets it back as a proxy from BletoolsClientImpl.getInstance, where the int method it calls
 * answers 0 and the String method null.
 */
package com.rentara.plugin.bletools.zhuxin.callback;

/**
 * The Bluetooth tools' settings and analysis calls.
 */
public interface IBleSettingCallback {
    /**
     * IBleOutputCallBack declares no methods, so it carries no calls of its own back to the
     * caller.
     */
    void setBleOutputCallback(IBleOutputCallBack outPutCallBack);

    void resetAnalyse(int i);

    int GetAiNeuralNetWorkVersion();

    int GetAiNeuralNetWorkPBVersion();

    String GetCurrHeartPrintDeepId(String s);

    int GetMatchedHeartPrintDeepIdIndex(String[] s, String[] s1, String s2);

    void addBLEDeviceSupport(int i);

    void setHuaWeiInterval(int i, int i1);

    void onResume(String s, String s1);

    void onPause();

    void onDestroy();

    String ecgSympEngine(String s);

    void ecgAnalyzeSdkStart(String s);

    void ecgAnalyzeSdkStop();

    int ecgAnalyzeSdkGetEcgDataLength(String s);

    void ecgAnalyzeSdkGetEcgDataFromFile(String s, int i, int i1, int[] ints, int[] ints1);

    void ecgAnalyzeSdkCheckMakeReportFile();

    String ecgAnalyzeSdkCheckMakeReportFileEx();

    void ecgAnalyzeSdkPackReportFile(String s);

    void ecgAnalyzeSdkUnPackReportFile(String s);

    int getUnitsFromMillimeterX(int i, String s);

    int getUnitsFromMillimeterY(int i, String s);
}
