package com.dradetor.mobile.register.common.libary.data;

/**
 * Callback type of GetMemoList's (unused) parentFunction field.
 */
public interface ICallbackUtils {
}
