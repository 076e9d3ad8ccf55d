package cn.dorritra.app.bluetoothprint.util.http;

import com.lzy.okgo.model.Progress;

import io.reactivex.disposables.Disposable;

/**
 * Callback of HttpUtil.download: progress, then onComplete with the file in place, or onError.
 */
public interface HttpDownloadCallBack {
    void showDialog();

    void hideDialog();

    void addDisposable(Disposable d);

    void onNext(Progress progress);

    void onError(String errorMessage);

    void onComplete();
}
