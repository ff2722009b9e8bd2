/*
 * Robolectric tests that drive the effect screen through its views as a user would. Each test
 * opens a fresh screen with MainActivityTest.open, then clicks tabs, taps list items or sends
 * touches. It then checks the shown bitmaps, view transforms, the saved file and the ad counter.
 * The helpers idle the main looper before acting, so posted work such as list layout and dialog
 * dismissal has run.
 */
package com.pelsavia.effect.activity;

import static android.os.Looper.getMainLooper;
import static com.pelsavia.effect.activity.MainActivityTest.PHOTO;
import static com.pelsavia.effect.activity.MainActivityTest.open;
import static com.pelsavia.effect.activity.MainActivityTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.pelsavia.effect.R;
import com.pelsavia.effect.utils.Utility;

import java.io.File;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import ads.InterstitialAd;

@RunWith(RobolectricTestRunner.class)
public class InstantEffectActvityTest {
    InstantEffectActvity screen;

    void click(int id) {
        // A second of idling lets delayed posts from the previous action finish before the click.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        screen.findViewById(id).performClick();
    }

    void tap(int list, int position) {
        RecyclerView view = screen.findViewById(list);
        // Scrolling only requests a layout, and idling lets it happen, since
        // findViewHolderForAdapterPosition returns null for items not laid out.
        view.scrollToPosition(position);
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
        view.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    @Test
    public void filtersShowTheOpeningPhotoThroughTheirTable() throws Exception {
        screen = open();
        // Entry 1 is replaced first to check that a "none" entry leaves no dialog open after
        // idling.
        screen.filters_lookup_res.set(1, "none");
        tap(R.id.recyler_view_effect_on_photo, 1);
        shadowOf(getMainLooper()).idle();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // Each tap shows a dialog until the main looper runs, and item 0 must give back the photo
        // unchanged.
        for (int n : new int[]{3, 5, 0}) {
            tap(R.id.recyler_view_effect_on_photo, n);
            assertTrue(ShadowDialog.getLatestDialog().isShowing());
            shadowOf(getMainLooper()).idle();
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            // PHOTO's red 255, green 0 and blue 255 give the last tile's top right texel.
            int expected = n == 0 ? PHOTO : Utility.getBitmapFromAsset(screen, "lookupFliter/amatorka_" + n + ".png").getPixel(511, 448);
            // Rules out a vacuous pass where the expected colour equals the untouched photo or is
            // 0.
            assertNotEquals(n == 0 ? 0 : PHOTO, expected);
            assertEquals(expected, shown(screen.findViewById(R.id.img_gallery_image)).getPixel(20, 15));
        }
    }

    /**
     * Checks that only the tab's panel among the three is visible and that its list has one item
     * per overlay. It also checks that tapping item 1 shows that drawable's exact pixels in the
     * overlay view.
     */
    void checkOverlayPanel(int tab, int panel, int list, int[] overlays) throws Exception {
        screen = open();
        click(tab);
        for (int id : new int[]{R.id.rl_effect_on_photo, R.id.rl_bokeh_effect, R.id.rl_water_effect}) {
            assertEquals(id == panel, screen.findViewById(id).getVisibility() == View.VISIBLE);
        }
        assertEquals(overlays.length, ((RecyclerView) screen.findViewById(list)).getAdapter().getItemCount());
        tap(list, 1);
        assertTrue(BitmapFactory.decodeResource(screen.getResources(), overlays[1]).sameAs(shown(screen.findViewById(R.id.img_effect_image))));
    }

    @Test
    public void bokehPanelPutsTheTappedOverlayOnThePhoto() throws Exception {
        checkOverlayPanel(R.id.ll_bokeh, R.id.rl_bokeh_effect, R.id.recyler_view_bokeh, Utility.bokehEffect);
    }

    @Test
    public void waterPanelPutsTheTappedOverlayOnThePhoto() throws Exception {
        checkOverlayPanel(R.id.ll_water, R.id.rl_water_effect, R.id.recyler_view_water, Utility.waterEffect);
    }

    /**
     * Builds an event with one pointer per x,y pair, with ids numbered from 0, in the view's own
     * coordinates, and dispatches it to the view.
     */
    static void touch(View view, int action, float... xy) {
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[ids.length];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void overlayMovesWithOneFingerAndScalesAndRotatesWithTwo() throws Exception {
        screen = open();
        View overlay = screen.findViewById(R.id.img_effect_image);
        touch(overlay, MotionEvent.ACTION_DOWN, 10, 10);
        // With the view untranslated, moving from (10,10) to (40,30) adds 30 and 20.
        touch(overlay, MotionEvent.ACTION_MOVE, 40, 30);
        assertEquals(30, overlay.getTranslationX(), 0.01);
        assertEquals(20, overlay.getTranslationY(), 0.01);
        // Pointer index 1 sits in the action's upper bits, and getActionMasked removes it. The
        // fingers are 50 apart at angle 0, and the view's translation shifts both alike.
        touch(overlay, MotionEvent.ACTION_POINTER_DOWN | 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT, 10, 10, 60, 10);
        // Now the fingers are 100 apart at 90 degrees, so scale is 1 * 100 / 50 = 2 and rotation
        // is 0 + 90 - 0 = 90.
        touch(overlay, MotionEvent.ACTION_MOVE, 10, 10, 10, 110);
        assertEquals(2, overlay.getScaleX(), 0.01);
        assertEquals(90, overlay.getRotation(), 0.01);
    }

    @Test
    public void flipMirrorsThePhotoAndTurnsItBack() throws Exception {
        screen = open();
        for (int rotation : new int[]{180, 360}) {
            click(R.id.ll_flip);
            // Each flip adds 180 degrees to the photo's Y rotation, and the overlay view is not
            // flipped.
            assertEquals(rotation, screen.findViewById(R.id.img_gallery_image).getRotationY(), 0);
        }
        assertEquals(0, screen.findViewById(R.id.img_effect_image).getRotationY(), 0);
    }

    @Test
    public void saveWritesThePhotoWithItsOverlayTrimmedUnderANewName() throws Exception {
        screen = open();
        click(R.id.ll_water);
        // An overlay is placed so the saved image differs from the plain photo.
        tap(R.id.recyler_view_water, 0);
        click(R.id.ll_save);
        File first = Utility.shareFile;
        assertEquals("Instant Effect", first.getParentFile().getName());
        Bitmap saved = BitmapFactory.decodeFile(first.getPath());
        assertTrue(saved.sameAs(Utility.share_));
        // Trimming makes the image shorter than the sticker area; the corner keeps the photo
        // colour while the middle shows the overlay.
        assertTrue(saved.getHeight() < screen.findViewById(R.id.rl_sticker).getHeight());
        assertEquals(PHOTO, saved.getPixel(0, 0));
        assertNotEquals(PHOTO, saved.getPixel(saved.getWidth() / 2, saved.getHeight() / 2));
        assertEquals(ShareImageActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        click(R.id.ll_save);
        assertNotEquals(first, Utility.shareFile);
    }

    @Test
    public void shareScreenShowsAndSendsTheSavedImage() throws Exception {
        screen = open();
        click(R.id.ll_save);
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, shadowOf(screen).getNextStartedActivity()).setup().get();
        ViewGroup layout = (ViewGroup) ((ViewGroup) share.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(Utility.share_, shown(layout.getChildAt(1)));
        layout.getChildAt(0).performClick();
        // The chooser is what starts, and the send intent rides inside it as EXTRA_INTENT.
        Intent send = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("com.pelsavia.effect.provider", uri.getAuthority());
        assertEquals(Utility.shareFile.getName(), uri.getLastPathSegment());
    }

    @Test
    public void everyThirdTapOnEachListAndEachSaveShowAnAdOnlyOnline() throws Exception {
        screen = open();
        // The counter is static and shared by all tests, so only the increase from here is
        // checked. Offline taps and the offline save add nothing, and two online taps per list add
        // nothing. A third tap per list and the save then add 3 + 1 = 4.
        int ads = InterstitialAd.shown;
        ConnectivityManager network = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        click(R.id.ll_bokeh);
        for (int i = 0; i < 3; i++) tap(R.id.recyler_view_bokeh, 0);
        click(R.id.ll_save);
        assertEquals(ads, InterstitialAd.shown);
        shadowOf(network).setActiveNetworkInfo(online);
        int[][] lists = {{R.id.ll_effect, R.id.recyler_view_effect_on_photo}, {R.id.ll_bokeh, R.id.recyler_view_bokeh}, {R.id.ll_water, R.id.recyler_view_water}};
        for (int[] list : lists) {
            click(list[0]);
            tap(list[1], 0);
            tap(list[1], 0);
        }
        assertEquals(ads, InterstitialAd.shown);
        for (int[] list : lists) {
            click(list[0]);
            tap(list[1], 0);
        }
        click(R.id.ll_save);
        assertEquals(ads + 4, InterstitialAd.shown);
    }

    @Test
    public void trimBitmapCropsToTheContentBounds() {
        // Content spans (10,5) to (50,80): width is 50 - 10 + 1 = 41 and height is 80 - 5 + 1 =
        // 76. Crop pixel (0,0) is source pixel (10,5), and the rest is transparent 0.
        Bitmap bitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        bitmap.setPixel(10, 5, PHOTO);
        bitmap.setPixel(50, 80, PHOTO);
        Bitmap crop = InstantEffectActvity.TrimBitmap(bitmap);
        assertEquals(41, crop.getWidth());
        assertEquals(76, crop.getHeight());
        assertEquals(PHOTO, crop.getPixel(0, 0));
    }
}
