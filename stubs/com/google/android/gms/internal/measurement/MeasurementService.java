/*
 * Every method is void and may throw RemoteException, so replies such as the screen name, GMP app
 * id or conditional user properties come back as a Bundle through the zzn receiver passed in.
 */
package com.google.android.gms.internal.measurement;

import android.os.Bundle;
import android.os.RemoteException;

import com.google.android.gms.dynamic.IObjectWrapper;

import app.measurement.EventInterceptor;

/**
 * Stand-in for the Play services measurement service interface, the type of {@link zzbs#i} (its
 * obfuscated name is not known here, and no registry serves it). The service itself runs in Play
 * services, the host program, which hands in the implementation. Only the calls the
 * app.measurement tasks make are declared.
 */
public interface MeasurementService {

    void onActivityCreated(IObjectWrapper activity, Bundle savedState, long elapsedRealtime) throws RemoteException;

    void onActivityStarted(IObjectWrapper activity, long elapsedRealtime) throws RemoteException;

    void onActivityResumed(IObjectWrapper activity, long elapsedRealtime) throws RemoteException;

    void onActivityPaused(IObjectWrapper activity, long elapsedRealtime) throws RemoteException;

    void onActivityStopped(IObjectWrapper activity, long elapsedRealtime) throws RemoteException;

    void onActivityDestroyed(IObjectWrapper activity, long elapsedRealtime) throws RemoteException;

    void onActivitySaveInstanceState(IObjectWrapper activity, zzn result, long elapsedRealtime) throws RemoteException;

    void setConditionalUserProperty(Bundle property, long timestamp) throws RemoteException;

    void getCurrentScreenName(zzn result) throws RemoteException;

    void getConditionalUserProperties(String origin, String name, zzn result) throws RemoteException;

    void clearConditionalUserProperty(String origin, String name, Bundle params) throws RemoteException;

    void setCurrentScreen(IObjectWrapper activity, String screenName, String screenClass, long timestamp) throws RemoteException;

    void setDefaultEventParameters(Bundle params) throws RemoteException;

    void getTestFlag(zzn result, int flag) throws RemoteException;

    void setEventInterceptor(EventInterceptor interceptor) throws RemoteException;

    void logEvent(String origin, String name, Bundle params, boolean isAuto, boolean addToHistory, long timestamp) throws RemoteException;

    void logHealthData(int level, String name, IObjectWrapper value, IObjectWrapper second, IObjectWrapper third) throws RemoteException;

    void setMeasurementEnabled(boolean enabled, long timestamp) throws RemoteException;

    void clearMeasurementEnabled(long timestamp) throws RemoteException;

    void getGmpAppId(zzn result) throws RemoteException;

    void unregisterOnMeasurementEventListener(zzv listener) throws RemoteException;

    void performAction(Bundle params, zzn result, long timestamp) throws RemoteException;

    void setUserProperty(String origin, String name, IObjectWrapper value, boolean overwrite, long timestamp) throws RemoteException;

    void setUserId(String userId, long timestamp) throws RemoteException;

    void beginAdUnitExposure(String adUnitId, long elapsedRealtime) throws RemoteException;

    void getMaxUserProperties(String origin, zzn result) throws RemoteException;
}
