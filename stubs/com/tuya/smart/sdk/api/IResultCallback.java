// Stand-in for the Tuya home SDK: answer of a cloud call with no result.
package com.tuya.smart.sdk.api;

public interface IResultCallback {
    void onError(String code, String error);

    void onSuccess();
}
