/*
 * Methods a caller supplies for a request: show and hide a dialog, keep the request's Disposable,
 * and receive either the response text or an error message.
 */
package cn.dorritra.app.bluetoothprint.util.http;

import io.reactivex.disposables.Disposable;

/**
 * Callback of the requests HttpUtil sends.
 */
public interface HttpCallBack {
    void showDialog();

    void hideDialog();

    void addDisposable(Disposable d);

    void onSuccess(String response);

    void onError(String errorMessage);
}
