// Stand-in for okrx2's ObservableResponse (com.lzy.net:okrx2, not served), over RxJava 2: on
// subscribe it runs the call on the subscribing thread, then emits the converted response and
// completes, or emits the failure. Disposing cancels the call.
package com.lzy.okrx2.adapter;

import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.model.Response;
import com.lzy.okgo.request.base.Request;

import io.reactivex.Observable;

import okhttp3.Call;

public class ObservableResponse<T> implements CallAdapter<T, Observable<Response<T>>> {
    @Override
    public Observable<Response<T>> adapt(Request<T, ?> request) {
        return Observable.create(emitter -> {
            Call call = request.newCall();
            emitter.setCancellable(call::cancel);
            T body;
            try {
                body = request.convert(call.execute());
            } catch (Throwable e) {
                emitter.tryOnError(e);
                return;
            }
            emitter.onNext(Response.success(body));
            emitter.onComplete();
        });
    }
}
