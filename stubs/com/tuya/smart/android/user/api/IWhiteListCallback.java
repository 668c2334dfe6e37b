// Stand-in for the Tuya home SDK: answer of the SMS country list query.
package com.tuya.smart.android.user.api;

import com.tuya.smart.android.user.bean.WhiteList;

public interface IWhiteListCallback {
    void onSuccess(WhiteList whiteList);

    void onError(String errorCode, String errorMsg);
}
