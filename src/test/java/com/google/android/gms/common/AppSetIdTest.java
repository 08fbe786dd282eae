// In this package so that the test can report Play services as installed, as the host would:
// GoogleApiAvailabilityLight's constructor is package-private.
package com.google.android.gms.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.os.Binder;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.appset.AppSetIdInfo;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.internal.appset.zzc;
import com.google.android.gms.internal.appset.zzp;
import com.google.android.gms.tasks.Task;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppSetIdTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void failsWithStatus17WithoutPlayServices() {
        // The shared availability instance is used unchanged; the failure must already be set,
        // since nothing is idled before the exception is read.
        Task<AppSetIdInfo> task = new zzp(context, GoogleApiAvailabilityLight.getInstance()).getAppSetIdInfo();
        // The status code is compared as the plain number 17.
        assertEquals(17, ((ApiException) task.getException()).getStatusCode());
    }

    @Test
    public void readsIdThroughServiceBinder() {
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                // Other codes return false, which Binder reports to the caller as an unhandled
                // transaction.
                if (code != 1) return false;
                // The reads follow the order the request is written in: interface token, an int,
                // two strings, then the callback binder; skipping one would read the callback from
                // the wrong slot.
                data.enforceInterface("com.google.android.gms.appset.internal.IAppSetService");
                data.readInt();
                data.readString();
                data.readString();
                IBinder callback = data.readStrongBinder();
                Parcel answer = Parcel.obtain();
                zzc.zzb(answer, Status.RESULT_SUCCESS);
                zzc.zzb(answer, new com.google.android.gms.appset.zzc("app-set-id", 1));
                // The result goes back as a separate transaction with code 1 on the caller's
                // callback binder, carrying a success status and then the id "app-set-id" with
                // scope 1 that the test expects.
                callback.transact(1, answer, null, 0);
                answer.recycle();
                // The outer call itself returns normally, with no exception recorded.
                reply.writeNoException();
                return true;
            }
        };
        // Robolectric hands this binder to any bindService for that component, so the exchange
        // stays in process.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(new ComponentName("com.google.android.gms", "AppSetService"), service);
        GoogleApiAvailabilityLight installed = new GoogleApiAvailabilityLight() {
            @Override
            public int isGooglePlayServicesAvailable(Context context, int minApkVersion) {
                // Returning 0 reports Play services as available for any minimum version.
                return 0;
            }
        };
        Task<AppSetIdInfo> task = new zzp(context, installed).getAppSetIdInfo();
        // The service connection is delivered through the main looper, so the task has its result
        // only after idling.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("app-set-id", task.getResult().getId());
        assertEquals(1, task.getResult().getScope());
    }
}
