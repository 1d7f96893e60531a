package com.custom.service;

import android.util.Log;

public class RetrofitItemAction<T> {
    private static final String TAG = RetrofitItemAction.class.getName();

    public void onSuccess(T item) {
        Log.d(TAG, "onSuccess: " + item);
    }

    public void onFailure(Throwable throwable) {
        Log.d(TAG, "onFailure: " + throwable);
    }
}
