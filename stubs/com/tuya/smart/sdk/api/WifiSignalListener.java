// Stand-in for the Tuya home SDK: answer of a Wi-Fi signal request (dBm as a string).
package com.tuya.smart.sdk.api;

public interface WifiSignalListener {
    void onSignalValueFind(String signal);

    void onError(String errorCode, String errorMsg);
}
