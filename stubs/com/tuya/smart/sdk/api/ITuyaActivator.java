// Stand-in for the Tuya home SDK: one pairing run (start binds the next waiting device).
package com.tuya.smart.sdk.api;

public interface ITuyaActivator {
    void start();

    void stop();

    void onDestroy();
}
