// Stand-in for Google Play services' advertising-ID service (an ad service, not rebuilt here): the
// binder that the host registers for the bind that AdvertisingIdClient makes. It answers the ID
// request with an ID it generates once per instance.
package com.google.android.gms.ads.identifier;

import android.os.Binder;
import android.os.Parcel;

import java.util.UUID;

public class AdvertisingIdService extends Binder
{
    public static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
    private static final int GET_ID = 1;

    public final String id = UUID.randomUUID().toString();

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags)
    {
        if (code != GET_ID)
        {
            return false;
        }
        data.enforceInterface(DESCRIPTOR);
        reply.writeNoException();
        reply.writeString(id);
        return true;
    }
}
