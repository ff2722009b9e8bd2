/*
 * Tests the launcher and provides helpers for the effect screen tests. open drives MainActivity
 * through a real pick of a solid-colour PNG and builds the InstantEffectActvity it starts. shown
 * reads the bitmap an ImageView displays.
 */
package com.pelsavia.effect.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.pelsavia.effect.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    static final int PHOTO = 0xffff00ff;

    /** Starts the app, picks a 40x30 photo of colour PHOTO and opens the screen it starts. */
    static InstantEffectActvity open() throws Exception {
        // AsyncTasks then run on the calling thread, so the screen's background work is done
        // before open returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(PHOTO);
        File file = File.createTempFile("photo", ".png");
        // Lossless PNG keeps the exact colour through decoding.
        photo.compress(Bitmap.CompressFormat.PNG, 100, new FileOutputStream(file));
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // getNextStartedActivity consumes the intent it returns, so the later call sees only the
        // screen started after the result.
        Intent pick = shadowOf(main).getNextStartedActivity();
        assertEquals("image/*", pick.getType());
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(InstantEffectActvity.class.getName(), next.getComponent().getClassName());
        InstantEffectActvity screen = Robolectric.buildActivity(InstantEffectActvity.class, next).setup().get();
        shadowOf(getMainLooper()).idle();
        return screen;
    }

    static Bitmap shown(View image) {
        // Works only for ImageViews showing a BitmapDrawable; any other drawable throws
        // ClassCastException.
        return ((BitmapDrawable) ((ImageView) image).getDrawable()).getBitmap();
    }

    @Test
    public void pickedPhotoOpensTheEffectScreen() throws Exception {
        InstantEffectActvity screen = open();
        // (39, 29) is the bottom-right pixel of the 40x30 photo.
        assertEquals(PHOTO, shown(screen.findViewById(R.id.img_gallery_image)).getPixel(39, 29));
        RecyclerView filters = screen.findViewById(R.id.recyler_view_effect_on_photo);
        // 21 is the length of Utility.effect_thumb.
        assertEquals(21, filters.getAdapter().getItemCount());
    }

    @Test
    public void cancelledPickFinishesWithoutTheScreen() {
        // With the permission granted, onCreate makes no permission request.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A cancel with null data leaves photo null.
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertTrue(main.isFinishing());
    }
}
