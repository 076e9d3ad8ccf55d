/*
 * Loads an image from a URL into an ImageView through GlideToVectorYou's Glide request builder,
 * with a cross-fade and a centre crop.
 */
package cn.dorritra.app.bluetoothprint.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.github.twocoffeesoneteam.glidetovectoryou.GlideToVectorYou;

public class GlideToSVG {
    public static void load(Context context, ImageView imageView, String url) {
        // Exceptions thrown while the request is built are printed here and don't reach the
        // caller.
        try {
            GlideToVectorYou.init()
                    .with(context)
                    .getRequestBuilder()
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .apply(new RequestOptions().centerCrop())
                    .into(imageView);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
