/*
 * Gives callers a device-setting object: the constructor rejects a null context, then fetches the
 * shared proxied instance from BletoolsClientImpl into mClient. The interface methods here have
 * empty bodies that return 0 or null, and none of them calls mClient.
 */
package com.rentara.plugin.bletools.zhuxin;

import android.content.Context;

import com.rentara.plugin.bletools.zhuxin.callback.IBleOutputCallBack;
import com.rentara.plugin.bletools.zhuxin.callback.IBleSettingCallback;

public class BletoolsClient implements  IBleSettingCallback{

    /**
     * Holds the process-wide proxy from getInstance, so clients built from different contexts all
     * share one instance bound to whichever context reached getInstance first.
     */
    private IBleSettingCallback mClient;

    public BletoolsClient(Context context) {
        // The check runs before getInstance, so a null context never reaches the impl constructor.
        if (context == null) {
            throw new NullPointerException("Context null");
        }
        mClient = BletoolsClientImpl.getInstance(context);
    }

    @Override
    public void setBleOutputCallback(IBleOutputCallBack outPutCallBack) {

    }

    @Override
    public void resetAnalyse(int i) {

    }

    @Override
    public int GetAiNeuralNetWorkVersion() {
        // A fixed 0; every int method here returns 0, String methods return null and void methods
        // do nothing.
        return 0;
    }

    @Override
    public int GetAiNeuralNetWorkPBVersion() {
        return 0;
    }

    @Override
    public String GetCurrHeartPrintDeepId(String s) {
        return null;
    }

    @Override
    public int GetMatchedHeartPrintDeepIdIndex(String[] s, String[] s1, String s2) {
        return 0;
    }

    @Override
    public void addBLEDeviceSupport(int i) {

    }

    @Override
    public void setHuaWeiInterval(int i, int i1) {

    }

    @Override
    public void onResume(String s, String s1) {

    }

    @Override
    public void onPause() {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public String ecgSympEngine(String s) {
        return null;
    }

    @Override
    public void ecgAnalyzeSdkStart(String s) {

    }

    @Override
    public void ecgAnalyzeSdkStop() {

    }

    @Override
    public int ecgAnalyzeSdkGetEcgDataLength(String s) {
        return 0;
    }

    @Override
    public void ecgAnalyzeSdkGetEcgDataFromFile(String s, int i, int i1, int[] ints, int[] ints1) {

    }

    @Override
    public void ecgAnalyzeSdkCheckMakeReportFile() {

    }

    @Override
    public String ecgAnalyzeSdkCheckMakeReportFileEx() {
        return null;
    }

    @Override
    public void ecgAnalyzeSdkPackReportFile(String s) {

    }

    @Override
    public void ecgAnalyzeSdkUnPackReportFile(String s) {

    }

    @Override
    public int getUnitsFromMillimeterX(int i, String s) {
        return 0;
    }

    @Override
    public int getUnitsFromMillimeterY(int i, String s) {
        return 0;
    }
}
