// Stand-in for GlideToVectorYou (com.github.2coffees1team, not served): hands on to Glide. Glide
// decodes the bitmap formats; no SVG decoder is registered here.
package com.github.twocoffeesoneteam.glidetovectoryou;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;

public class GlideToVectorYou {
    private Context context;

    public static GlideToVectorYou init() {
        return new GlideToVectorYou();
    }

    public GlideToVectorYou with(Context context) {
        this.context = context;
        return this;
    }

    public RequestBuilder<Drawable> getRequestBuilder() {
        return Glide.with(context).asDrawable();
    }
}
