// Stand-in for OkGo 3's converter interface (com.lzy.net:okgo, not served): turns an OkHttp
// response into the result a request or callback hands on.
package com.lzy.okgo.convert;

public interface Converter<T> {
    T convertResponse(okhttp3.Response response) throws Throwable;
}
