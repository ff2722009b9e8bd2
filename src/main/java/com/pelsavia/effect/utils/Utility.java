/*
 * Static fields pass data between screens for the life of the process: effect_bitmap from the
 * picker, and share_ and shareFile to ShareImageActivity. Each is null until first set. The rest
 * are drawable tables for thumbnails and overlays, plus small helpers.
 */
package com.pelsavia.effect.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.pelsavia.effect.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import ads.InterstitialAd;

/**
 * State shared by the screens (the photo being edited, the saved image and file) and helpers.
 */
public class Utility {
    public static Bitmap effect_bitmap, share_;
    public static File shareFile;
    /**
     * There are 21 entries, indexes 0 to 20, and the tests expect the filter list to hold this
     * many items.
     */
    public static int[] effect_thumb = {R.drawable.effect_thumb_0, R.drawable.effect_thumb_1, R.drawable.effect_thumb_2, R.drawable.effect_thumb_3, R.drawable.effect_thumb_4, R.drawable.effect_thumb_5, R.drawable.effect_thumb_6, R.drawable.effect_thumb_7, R.drawable.effect_thumb_8, R.drawable.effect_thumb_9, R.drawable.effect_thumb_10, R.drawable.effect_thumb_11, R.drawable.effect_thumb_12, R.drawable.effect_thumb_13, R.drawable.effect_thumb_14, R.drawable.effect_thumb_15, R.drawable.effect_thumb_16, R.drawable.effect_thumb_17, R.drawable.effect_thumb_18, R.drawable.effect_thumb_19, R.drawable.effect_thumb_20};
    public static int[] bokehEffect = {R.drawable.bokeh_1, R.drawable.bokeh_2, R.drawable.bokeh_3};
    public static int[] waterEffect = {R.drawable.water_1, R.drawable.water_2, R.drawable.water_3};

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network this is null, which gives false rather than an exception.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void fullScreenAd(Context context) {
        new InterstitialAd(context).show();
    }

    public static Bitmap getBitmapFromAsset(Context context, String path) throws IOException {
        // The path is relative to the assets folder; a missing file throws IOException and
        // undecodable data returns null.
        try (InputStream stream = context.getAssets().open(path)) {
            return BitmapFactory.decodeStream(stream);
        }
    }
}
