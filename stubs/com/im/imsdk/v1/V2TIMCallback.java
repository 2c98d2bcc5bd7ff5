// Stand-in for the IM SDK (com.im.imsdk): result of an IM operation without a value.
package com.im.imsdk.v1;

public interface V2TIMCallback {
    void onSuccess();

    void onError(int code, String desc);
}
