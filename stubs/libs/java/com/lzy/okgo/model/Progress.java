// Stand-in for OkGo 3's download progress (com.lzy.net:okgo, not served): bytes so far, bytes in
// all (-1 when the server does not say) and the fraction done.
package com.lzy.okgo.model;

public class Progress {
    public long currentSize;
    public long totalSize;
    public float fraction;

    public Progress(long currentSize, long totalSize) {
        this.currentSize = currentSize;
        this.totalSize = totalSize;
        this.fraction = totalSize > 0 ? (float) currentSize / totalSize : 0;
    }
}
