// Stand-in for the Tuya home SDK: told when the session needs a new log-in (never fired here).
package com.tuya.smart.sdk.api;

import android.content.Context;

public interface INeedLoginListener {
    void onNeedLogin(Context context);
}
