// Stand-in for the phone's HMS Core push token service (not served, and not on this machine):
// a token for a non-empty app id, an exception for an empty one.
package com.huawei.hms.aaid;

import android.content.Context;
import android.text.TextUtils;

import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) {
        if (TextUtils.isEmpty(appId)) {
            throw new IllegalArgumentException("HMS getToken: no app id");
        }
        return UUID.nameUUIDFromBytes((context.getPackageName() + appId + scope).getBytes()).toString();
    }
}
