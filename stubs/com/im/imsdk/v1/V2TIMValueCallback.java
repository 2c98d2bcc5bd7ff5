// Stand-in for the IM SDK (com.im.imsdk): result of an IM operation that yields a value.
package com.im.imsdk.v1;

public abstract class V2TIMValueCallback<T> {
    public abstract void onSuccess(T t);

    public abstract void onError(int code, String desc);
}
