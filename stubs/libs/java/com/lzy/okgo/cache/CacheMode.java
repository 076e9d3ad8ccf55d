// Stand-in for OkGo 3's cache modes (com.lzy.net:okgo, not served): the app never caches.
package com.lzy.okgo.cache;

public enum CacheMode {
    NO_CACHE
}
