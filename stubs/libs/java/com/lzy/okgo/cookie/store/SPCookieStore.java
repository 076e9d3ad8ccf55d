// Stand-in for OkGo 3's SPCookieStore (com.lzy.net:okgo, not served): keeps cookies in shared
// preferences, one set of Set-Cookie texts per host, so they outlive the process.
package com.lzy.okgo.cookie.store;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

public class SPCookieStore {
    private final SharedPreferences preferences;

    public SPCookieStore(Context context) {
        preferences = context.getSharedPreferences("okgo_cookie", Context.MODE_PRIVATE);
    }

    public synchronized void saveCookie(HttpUrl url, List<Cookie> cookies) {
        List<Cookie> kept = new ArrayList<>();
        for (Cookie old : stored(url)) {
            boolean replaced = false;
            for (Cookie cookie : cookies) {
                replaced |= cookie.name().equals(old.name()) && cookie.domain().equals(old.domain())
                        && cookie.path().equals(old.path());
            }
            if (!replaced) kept.add(old);
        }
        kept.addAll(cookies);
        Set<String> texts = new HashSet<>();
        for (Cookie cookie : kept) {
            if (cookie.expiresAt() > System.currentTimeMillis()) texts.add(cookie.toString());
        }
        // Each host key holds a plain set of Set-Cookie texts, and every load and save reads it
        // back from preferences, unlike OkGo, which keeps all cookies in memory and stores each
        // one serialized under its own key.
        preferences.edit().putStringSet(url.host(), texts).apply();
    }

    public synchronized List<Cookie> loadCookie(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (Cookie cookie : stored(url)) {
            if (cookie.expiresAt() > System.currentTimeMillis() && cookie.matches(url)) cookies.add(cookie);
        }
        return cookies;
    }

    private List<Cookie> stored(HttpUrl url) {
        List<Cookie> cookies = new ArrayList<>();
        for (String text : preferences.getStringSet(url.host(), new HashSet<>())) {
            Cookie cookie = Cookie.parse(url, text);
            if (cookie != null) cookies.add(cookie);
        }
        return cookies;
    }
}
