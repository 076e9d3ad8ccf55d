package jp.co.fenrovex.android.print.ij.internal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Renders a JPEG image into a page file of the printer's page size in pixels.
 */
public final class PageRenderer {

    /**
     * Hears of each page rendered and of the end of the render.
     */
    public interface RenderListener {
        /**
         * @param page      the page file
         * @param pageNo    number of the page, from 1
         * @param pageCount pages in all
         * @param printable true when the page file is the renderer's own and may be deleted after
         *                  printing
         * @return false to stop rendering
         */
        boolean onPageRendered(File page, int pageNo, int pageCount, boolean printable);

        void onRenderFinished(boolean rendered);
    }

    private static final int JPEG_QUALITY = 95;

    private final Context context;

    public PageRenderer(Context context) {
        this.context = context;
    }

    /**
     * Renders the image, turned to the page's orientation and fitted into it on white, as one
     * page of width x height pixels. A JPEG has one page, so the page range does not apply to it.
     *
     * @param source    the JPEG file
     * @param endPage   last page of the range
     * @param width     page width in pixels
     * @param height    page height in pixels
     * @param startPage first page of the range
     * @param listener  hears of the page and of the end
     */
    public void render(File source, int endPage, int width, int height, int startPage, RenderListener listener) {
        File page = width > 0 && height > 0 && source != null ? renderImage(source, width, height) : null;
        if (page == null) {
            listener.onRenderFinished(false);
            return;
        }
        listener.onRenderFinished(listener.onPageRendered(page, 1, 1, true));
    }

    private File renderImage(File source, int width, int height) {
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getPath(), bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        boolean turn = (bounds.outWidth > bounds.outHeight) != (width > height);
        int imageWidth = turn ? bounds.outHeight : bounds.outWidth;
        int imageHeight = turn ? bounds.outWidth : bounds.outHeight;
        // Decode no larger than needed: halve while the image stays at least twice the page.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 1;
        while (imageWidth / (options.inSampleSize * 2) >= width && imageHeight / (options.inSampleSize * 2) >= height) {
            options.inSampleSize *= 2;
        }
        Bitmap image = BitmapFactory.decodeFile(source.getPath(), options);
        if (image == null) {
            return null;
        }
        Bitmap pageBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pageBitmap);
        canvas.drawColor(Color.WHITE);
        Matrix matrix = new Matrix();
        if (turn) {
            matrix.postRotate(90);
            matrix.postTranslate(image.getHeight(), 0);
        }
        float drawnWidth = turn ? image.getHeight() : image.getWidth();
        float drawnHeight = turn ? image.getWidth() : image.getHeight();
        float scale = Math.min(width / drawnWidth, height / drawnHeight);
        matrix.postScale(scale, scale);
        matrix.postTranslate((width - drawnWidth * scale) / 2, (height - drawnHeight * scale) / 2);
        canvas.drawBitmap(image, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
        image.recycle();

        try {
            File page = File.createTempFile("page", ".jpg", context.getCacheDir());
            try (OutputStream out = new FileOutputStream(page)) {
                pageBitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
            }
            return page;
        } catch (IOException e) {
            return null;
        } finally {
            pageBitmap.recycle();
        }
    }
}
