/*
 * Supplies the picture selector with Glide image loading, and one shared instance, created lazily
 * by createGlideEngine, serves every load. Plain previews, folder covers and grid cells go
 * straight into an ImageView. A long picture is decoded to a Bitmap and handed to the subsampling
 * view, while the selector's callback shows a loading sign until the load ends or fails.
 */
package cn.dorritra.app.bluetoothprint.imageeditlibrary.editimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.luck.picture.lib.engine.ImageEngine;
import com.luck.picture.lib.listener.OnImageCompleteCallback;
import com.luck.picture.lib.widget.longimage.ImageSource;
import com.luck.picture.lib.widget.longimage.SubsamplingScaleImageView;

/**
 * Loads the picture selector's images with Glide.
 */
public class GlideEngine implements ImageEngine {

    /**
     * The single shared engine; it stays null until the first createGlideEngine call.
     */
    private static GlideEngine instance;

    /**
     * Private, so instances come only from createGlideEngine.
     */
    private GlideEngine() {
    }

    public static GlideEngine createGlideEngine() {
        // The unlocked check skips the lock once the instance exists. The second check inside the
        // lock stops two threads that both saw null from each building an engine.
        if (instance == null) {
            synchronized (GlideEngine.class) {
                if (instance == null) {
                    instance = new GlideEngine();
                }
            }
        }
        return instance;
    }

    @Override
    public void loadImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).into(imageView);
    }

    /**
     * The preview shows a long picture in longImageView (the selector makes it visible) and any
     * other in imageView; callback shows a loading sign meanwhile.
     */
    @Override
    public void loadImage(Context context, String url, ImageView imageView,
                          SubsamplingScaleImageView longImageView, OnImageCompleteCallback callback) {
        // A null or hidden long view means the selector is not showing a long picture, so the
        // plain ImageView takes the load and no loading sign is shown.
        if (longImageView == null || longImageView.getVisibility() != View.VISIBLE) {
            Glide.with(context).load(url).into(imageView);
            return;
        }
        if (callback != null) {
            callback.onShowLoading();
        }
        // The load goes to a Bitmap target because the subsampling view is fed an ImageSource
        // built from a Bitmap rather than through an ImageView request.
        Glide.with(context).asBitmap().load(url).into(new CustomTarget<Bitmap>() {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                longImageView.setImage(ImageSource.cachedBitmap(resource));
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            // A failed load still hides the loading sign, so the preview does not stay in its
            // loading state; the long view is left as it was.
            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                if (callback != null) {
                    callback.onHideLoading();
                }
            }

            // Nothing needs releasing here: the bitmap was handed to longImageView and is not kept
            // by this target.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    @Override
    public void loadFolderImage(Context context, String url, ImageView imageView) {
        // Folder covers are decoded as a Bitmap, so an animated image shows as a still frame.
        Glide.with(context).asBitmap().load(url).centerCrop().into(imageView);
    }

    @Override
    public void loadGridImage(Context context, String url, ImageView imageView) {
        Glide.with(context).load(url).centerCrop().into(imageView);
    }
}
