/*
 * Checks a binder round trip against an in-process Binder that rejects any request whose data
 * doesn't begin with the "test.IService" token, and replies with writeNoException followed by code
 * * 100 plus the first int written.
 */
package com.google.android.gms.internal.ads_identifier;

import static org.junit.Assert.assertEquals;

import android.os.Binder;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BinderProxyTest {

    @Test
    public void transactionCarriesTokenAndReturnsReply() throws Exception {
        Binder service = new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
                data.enforceInterface("test.IService");
                reply.writeNoException();
                // With code 2 and the 7 written by the test, 2 * 100 + 7 gives the asserted 207.
                reply.writeInt(code * 100 + data.readInt());
                return true;
            }
        };
        zza proxy = new zza(service, "test.IService");
        Parcel request = proxy.b();
        request.writeInt(7);
        Parcel reply = proxy.c(2, request);
        assertEquals(207, reply.readInt());
        reply.recycle();
    }
}
