// Stand-in for OkGo 3's request base (com.lzy.net:okgo, not served): url, tag and converter of
// one call. execute() queues it on OkGo's OkHttp client and hands the result to the callback on
// the main thread; adapt() hands the request to a call adapter (okrx2's Observable).
package com.lzy.okgo.request.base;

import com.lzy.okgo.OkGo;
import com.lzy.okgo.adapter.CallAdapter;
import com.lzy.okgo.callback.AbsCallback;
import com.lzy.okgo.convert.Converter;
import com.lzy.okgo.model.Response;

import java.io.IOException;

import okhttp3.Call;

public abstract class Request<T, R extends Request> {
    protected final String url;
    private Object tag;
    private Converter<T> converter;

    protected Request(String url) {
        this.url = url;
    }

    @SuppressWarnings("unchecked")
    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    @SuppressWarnings("unchecked")
    public R converter(Converter<T> converter) {
        this.converter = converter;
        return (R) this;
    }

    public <E> E adapt(CallAdapter<T, E> adapter) {
        return adapter.adapt(this);
    }

    /** The callback converts the response itself, so its type need not be the request's. */
    public <C> void execute(AbsCallback<C> callback) {
        newCall().enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliver(call, callback, Response.error(e));
            }

            @Override
            public void onResponse(Call call, okhttp3.Response response) {
                Response<C> result;
                try {
                    result = Response.success(convert(response, callback));
                } catch (Throwable e) {
                    result = Response.error(e);
                }
                deliver(call, callback, result);
            }
        });
    }

    /** The OkHttp call for this request, tagged so that OkGo.cancelTag finds it. */
    public Call newCall() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder().url(url);
        if (tag != null) builder.tag(tag);
        return OkGo.getInstance().getOkHttpClient().newCall(build(builder));
    }

    /** Converts with the converter set on this request. */
    public T convert(okhttp3.Response response) throws Throwable {
        return convert(response, converter);
    }

    /** An HTTP status other than 2xx is a failure, as a failed connection is. */
    private static <C> C convert(okhttp3.Response response, Converter<C> converter) throws Throwable {
        try {
            if (!response.isSuccessful()) {
                throw new IOException("HTTP " + response.code() + " " + response.message());
            }
            return converter.convertResponse(response);
        } finally {
            response.close();
        }
    }

    private static <C> void deliver(Call call, AbsCallback<C> callback, Response<C> result) {
        OkGo.getInstance().runOnMain(() -> {
            if (call.isCanceled()) return;
            if (result.getException() == null) {
                callback.onSuccess(result);
            } else {
                callback.onError(result);
            }
        });
    }

    /** Sets the method and body of the OkHttp request. */
    protected abstract okhttp3.Request build(okhttp3.Request.Builder builder);
}
