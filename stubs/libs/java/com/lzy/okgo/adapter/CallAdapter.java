// Stand-in for OkGo 3's call adapter interface (com.lzy.net:okgo, not served): turns a request
// into another form of call, such as okrx2's Observable.
package com.lzy.okgo.adapter;

import com.lzy.okgo.request.base.Request;

public interface CallAdapter<T, R> {
    R adapt(Request<T, ?> request);
}
