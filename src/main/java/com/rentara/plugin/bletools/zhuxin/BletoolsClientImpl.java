/*
 * Keeps one process-wide IBleSettingCallback, created lazily with double-checked locking and
 * wrapped in a JDK proxy that uses the same object as both target and interceptor. Every call on
 * the proxy reaches onIntercept, which packs the proxy, method and arguments into a ProxyBulk,
 * passes it to ProxyBulk.safeInvoke and returns false. The interface methods on the object itself
 * are empty and return 0 or null.
 */
package com.rentara.plugin.bletools.zhuxin;

import android.content.Context;

import com.rentara.plugin.bletools.util.proxy.ProxyBulk;
import com.rentara.plugin.bletools.util.proxy.ProxyInterceptor;
import com.rentara.plugin.bletools.util.proxy.ProxyUtils;
import com.rentara.plugin.bletools.zhuxin.callback.IBleOutputCallBack;
import com.rentara.plugin.bletools.zhuxin.callback.IBleSettingCallback;

import java.lang.reflect.Method;

public class BletoolsClientImpl implements IBleSettingCallback, ProxyInterceptor{

    /**
     * volatile lets a thread that reads a non-null value also see the proxy fully built, which
     * double-checked locking depends on.
     */
    private static volatile IBleSettingCallback sInstance;
    /**
     * Only the context from the first getInstance call is kept; the context arguments of later
     * calls are ignored.
     */
    private Context context;

    public static IBleSettingCallback getInstance(Context context) {
        // The unlocked check avoids synchronizing once the instance exists, and the second check
        // inside the lock stops two racing threads from each building one.
        if (sInstance == null) {
            synchronized (BletoolsClientImpl.class) {
                if (sInstance == null) {
                    // the same instance is both the proxy target and its interceptor
                    BletoolsClientImpl impl = new BletoolsClientImpl(context);
                    // The three-argument getProxy sets weak and uiThread to false for this proxy.
                    sInstance = ProxyUtils.getProxy(impl, IBleSettingCallback.class, impl);
                }
            }
        }
        return sInstance;
    }

    /**
     * Being public, this constructor can also make instances outside the singleton, and those are
     * not wrapped in a proxy.
     */
    public BletoolsClientImpl(Context context) {
        this.context = context;
    }

    @Override
    public boolean onIntercept(Object proxy, Method method, Object[] args) {
        // The bulk carries the proxy itself, not this target, together with the intercepted method
        // and its arguments.
        ProxyBulk bulk = new ProxyBulk(proxy, method, args);
        ProxyBulk.safeInvoke(bulk);
        return false;
    }

    @Override
    public void setBleOutputCallback(IBleOutputCallBack outPutCallBack) {

    }

    @Override
    public void resetAnalyse(int i) {

    }

    @Override
    public int GetAiNeuralNetWorkVersion() {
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
