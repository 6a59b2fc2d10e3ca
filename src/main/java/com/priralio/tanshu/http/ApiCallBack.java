package com.priralio.tanshu.http;

import com.blankj.utilcode.util.ToastUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Splits a retrofit reply into onSuccess for a 2xx reply with a body and onFail for the rest.
 */
public abstract class ApiCallBack<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        if (response.isSuccessful() && body != null) {
            onSuccess(body);
        } else {
            onFail(response.code(), response.message());
        }
    }

    /**
     * A network or parsing error is reported with the code -1.
     */
    @Override
    public void onFailure(Call<T> call, Throwable t) {
        onFail(-1, t.getMessage());
    }

    public abstract void onSuccess(T t);

    /**
     * Shows the message as a short toast. Subclasses call super.onFail to keep it.
     */
    public void onFail(int errorCode, String msg) {
        ToastUtils.showShort(msg);
    }
}
