/*
 * Applies visual effects to a bitmap handed over through Utility.effect_bitmap and saves the
 * result. A bottom bar switches between three horizontal pickers. The bokeh and water pickers
 * place a drawable on a separate touch-movable overlay, and the effect picker runs a GPUImage
 * lookup filter on a background AsyncTask. Saving captures the rl_sticker container from its
 * drawing cache, trims the transparent border, writes a PNG under external storage and opens
 * ShareImageActivity through Utility.share_ and Utility.shareFile. Each picker counts its clicks,
 * and every third click requests a full-screen ad when the network is available.
 */
package com.pelsavia.effect.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.pelsavia.effect.ItemClickSupport.ItemClickSupport;
import com.pelsavia.effect.MultiTouchListener.MultiTouchListener;
import com.pelsavia.effect.R;
import com.pelsavia.effect.adapter.BGAdapter;
import com.pelsavia.effect.adapter.EffectAdapter;
import com.pelsavia.effect.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageLookupFilter;

public class InstantEffectActvity extends AppCompatActivity implements View.OnClickListener {

    RecyclerView recyler_view_bokeh, recyler_view_water, recyler_view_effect_on_photo;
    LinearLayout ll_bokeh, ll_water, ll_effect, ll_save, ll_flip;
    RelativeLayout rl_bokeh_effect, rl_water_effect, rl_effect_on_photo;
    RelativeLayout rl_sticker;
    ImageView img_effect_image, img_gallery_image;
    /**
     * Click counter for the filter picker; it cycles 1, 2, then 3, which resets it to 0 and
     * triggers the ad check.
     */
    int check_ads = 0;
    private int rotate = 1;
    private boolean flagForFlip = true;
    /**
     * Separate third-click counters for the water and bokeh pickers, so each picker counts its own
     * clicks.
     */
    int water = 0, check_adsboken = 0;
    /**
     * Shared by the water and bokeh pickers, so it holds whichever set of drawable ids was loaded
     * most recently; each picker's click handler indexes into this list by adapter position.
     */
    ArrayList<Integer> arrayList = new ArrayList<>();
    /**
     * Asset paths of the lookup images, index-aligned with filters_res so an adapter position
     * selects both the thumbnail and its lookup table.
     */
    ArrayList<String> filters_lookup_res = new ArrayList<>();
    ArrayList<Integer> filters_res = new ArrayList<>();
    public static final String DIRECTORY_PATH = "/Instant Effect";
    /**
     * Built once when the activity object is constructed, from the external storage root plus
     * DIRECTORY_PATH.
     */
    String imageSavePath = Environment.getExternalStorageDirectory().getPath() + DIRECTORY_PATH;
    GPUImage gpuImage;
    GPUImageLookupFilter filter;
    /**
     * original_img stays the bitmap received on entry, so filters never stack; filtered_img holds
     * the latest result and is written from the background thread.
     */
    Bitmap original_img, filtered_img;
    ProgressDialog progressDialog;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.instant_effect_layout);
        initView();
    }

    private void initView() {

        recyler_view_bokeh = findViewById(R.id.recyler_view_bokeh);
        recyler_view_water = findViewById(R.id.recyler_view_water);
        recyler_view_effect_on_photo = findViewById(R.id.recyler_view_effect_on_photo);

        rl_bokeh_effect = findViewById(R.id.rl_bokeh_effect);
        rl_water_effect = findViewById(R.id.rl_water_effect);
        rl_effect_on_photo = findViewById(R.id.rl_effect_on_photo);
        rl_sticker = findViewById(R.id.rl_sticker);

        ll_bokeh = findViewById(R.id.ll_bokeh);
        ll_water = findViewById(R.id.ll_water);
        ll_effect = findViewById(R.id.ll_effect);
        ll_save = findViewById(R.id.ll_save);
        ll_flip = findViewById(R.id.ll_flip);

        ll_bokeh.setOnClickListener(this);
        ll_water.setOnClickListener(this);
        ll_effect.setOnClickListener(this);
        ll_save.setOnClickListener(this);
        ll_flip.setOnClickListener(this);

        img_effect_image = findViewById(R.id.img_effect_image);
        img_effect_image.setOnTouchListener(new MultiTouchListener());

        img_gallery_image = findViewById(R.id.img_gallery_image);
        img_gallery_image.setImageBitmap(Utility.effect_bitmap);

        // Not cancelable, so the screen is blocked until onPostExecute dismisses it and a second
        // filter cannot be started over a running one.
        progressDialog = new ProgressDialog(this);
        progressDialog.setMessage("Apply Filter....");
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);

        filter = new GPUImageLookupFilter();
        gpuImage = new GPUImage(this);
        loadLookupFilters();
        // Assigned after loadLookupFilters starts, which is still before any filter click can
        // arrive, because that task's lists and adapter are only set up later on the main thread.
        original_img = Utility.effect_bitmap;

        // The listener is attached before the adapter exists; items only become clickable once
        // loadLookupFilters has filled both lists, so position always indexes populated lists.
        ItemClickSupport.addTo(recyler_view_effect_on_photo).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Example: the third click sets the counter to 3, resets it to 0 and shows an ad
                // if online; the filter is applied on every click either way.
                check_ads++;
                if (check_ads == 3) {
                    check_ads = 0;
                    if (Utility.isNetworkAvailable(getApplicationContext())) {
                        Utility.fullScreenAd(getApplicationContext());
                    }
                }
                new ApplayFilterFilesTask(position).execute();

            }
        });
    }

    /**
     * Runs one lookup filter off the main thread, showing the progress dialog before and applying
     * the result to the preview after.
     */
    private class ApplayFilterFilesTask extends AsyncTask<Void, Void, Bitmap> {
        int position;

        public ApplayFilterFilesTask(int position) {
            this.position = position;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }

        @Override
        protected Bitmap doInBackground(Void... voids) {
            try {
                // Position 0 restores the unfiltered image instead of loading amatorka_0.png.
                if (position == 0) {
                    filtered_img = original_img;
                } else {
                    // The lookup image is loaded from assets at the path stored for this position,
                    // then applied to the untouched original, not to the previous result.
                    filter.setBitmap(Utility.getBitmapFromAsset(getApplicationContext(), filters_lookup_res.get(position)));
                    gpuImage.setImage(original_img);
                    gpuImage.setFilter(filter);
                    filtered_img = gpuImage.getBitmapWithFilterApplied();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // If loading or filtering throws, this returns whatever filtered_img held before; on a
            // first failure that is null and onPostExecute leaves the preview unchanged.
            return filtered_img;
        }

        @Override
        protected void onPostExecute(Bitmap effect_bitmap) {
            super.onPostExecute(effect_bitmap);
            if (effect_bitmap != null) {
                img_gallery_image.setImageBitmap(effect_bitmap);
                Log.d("Tads", "" + effect_bitmap);
                // Publishing the result through Utility lets other screens read the filtered
                // bitmap, while original_img here keeps the unfiltered source.
                Utility.effect_bitmap = effect_bitmap;
            }
            progressDialog.dismiss();
        }
    }

    @Override
    public void onClick(View view) {
        // Bokeh and water show their panel and rebuild their list on every tap; effect only shows
        // its panel because its list was built once in initView.
        switch (view.getId()) {
            case R.id.ll_bokeh:
                rl_effect_on_photo.setVisibility(RelativeLayout.INVISIBLE);
                rl_water_effect.setVisibility(RelativeLayout.INVISIBLE);
                rl_bokeh_effect.setVisibility(RelativeLayout.VISIBLE);
                loadBokeh();
                break;
            case R.id.ll_water:
                rl_effect_on_photo.setVisibility(RelativeLayout.INVISIBLE);
                rl_water_effect.setVisibility(RelativeLayout.VISIBLE);
                rl_bokeh_effect.setVisibility(RelativeLayout.INVISIBLE);
                loadWater();
                break;
            case R.id.ll_effect:
                rl_effect_on_photo.setVisibility(RelativeLayout.VISIBLE);
                rl_water_effect.setVisibility(RelativeLayout.INVISIBLE);
                rl_bokeh_effect.setVisibility(RelativeLayout.INVISIBLE);
                break;
            case R.id.ll_flip:
                loadFlip();
                break;
            case R.id.ll_save:
                loadSave();
                break;
        }
    }

    /**
     * Toggles a mirror of the gallery image only; 360 degrees looks the same as 0, so a second tap
     * restores it. The overlay image is not flipped.
     */
    private void loadFlip() {
        if (flagForFlip) {
            img_gallery_image.setRotationY(180);
            flagForFlip = false;
        } else {
            img_gallery_image.setRotationY(360);
            flagForFlip = true;
        }
    }


    private void loadWater() {
        // Cleared first so repeated taps on the water button do not append duplicate entries.
        arrayList.clear();
        for (int i = 0; i < Utility.waterEffect.length; i++) {
            arrayList.add(Utility.waterEffect[i]);
        }
        BGAdapter mAdapter = new BGAdapter(getApplicationContext(), arrayList);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.HORIZONTAL, false);
        recyler_view_water.setLayoutManager(mLayoutManager);
        recyler_view_water.setItemAnimator(new DefaultItemAnimator());
        recyler_view_water.setAdapter(mAdapter);
        ItemClickSupport.addTo(recyler_view_water).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                water++;
                if (water == 3) {
                    water = 0;
                    if (Utility.isNetworkAvailable(getApplicationContext())) {
                        Utility.fullScreenAd(getApplicationContext());
                    }
                }
                // The stored entries are drawable resource ids decoded at full size on each click
                // and shown in the movable overlay.
                img_effect_image.setImageBitmap(BitmapFactory.decodeResource(getResources(), arrayList.get(position)));
            }
        });
    }

    private void loadBokeh() {
        arrayList.clear();
        for (int i = 0; i < Utility.bokehEffect.length; i++) {
            arrayList.add(Utility.bokehEffect[i]);
        }
        BGAdapter mAdapter = new BGAdapter(getApplicationContext(), arrayList);
        GridLayoutManager mLayoutManager = new GridLayoutManager(getApplicationContext(), 1, GridLayoutManager.HORIZONTAL, false);
        recyler_view_bokeh.setLayoutManager(mLayoutManager);
        recyler_view_bokeh.setItemAnimator(new DefaultItemAnimator());
        recyler_view_bokeh.setAdapter(mAdapter);
        ItemClickSupport.addTo(recyler_view_bokeh).setOnItemClickListener(new ItemClickSupport.OnItemClickListener() {
            @Override
            public void onItemClicked(RecyclerView recyclerView, int position, View v) {
                // Same every-third-click pattern as the water picker, using its own counter.
                check_adsboken++;
                if (check_adsboken == 3) {
                    check_adsboken = 0;
                    if (Utility.isNetworkAvailable(getApplicationContext())) {
                        Utility.fullScreenAd(getApplicationContext());
                    }
                }
                img_effect_image.setImageBitmap(BitmapFactory.decodeResource(getResources(), arrayList.get(position)));

            }
        });
    }

    /**
     * Builds the 21 thumbnail and lookup-path entries on a background thread, then binds
     * EffectAdapter in onPostExecute, which runs on the main thread as RecyclerView requires.
     */
    private void loadLookupFilters() {
        AsyncTask<Void, Void, Void> task = new AsyncTask<Void, Void, Void>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected Void doInBackground(Void... voids) {
                try {
                    filters_res.clear();
                    filters_lookup_res.clear();
                    // The count is fixed at 21, so Utility.effect_thumb must have at least 21
                    // entries and the assets must contain amatorka_0 to amatorka_20.
                    for (int i = 0; i < 21; i++) {
                        filters_res.add(Utility.effect_thumb[i]);
                        filters_lookup_res.add("lookupFliter/amatorka_" + i + ".png");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);

                // The adapter receives the same filters_res list that the click positions map
                // onto.
                EffectAdapter mAdapter = new EffectAdapter(getApplicationContext(), filters_res);
                RecyclerView.LayoutManager mLayoutManager2 = new GridLayoutManager(InstantEffectActvity.this, 1, GridLayoutManager.HORIZONTAL, false);
                recyler_view_effect_on_photo.setLayoutManager(mLayoutManager2);
                recyler_view_effect_on_photo.setItemAnimator(new DefaultItemAnimator());
                recyler_view_effect_on_photo.setAdapter(mAdapter);
            }
        };
        task.execute();
    }

    private void loadSave() {
        // Enabling the cache renders rl_sticker with all its current children into a bitmap.
        rl_sticker.setDrawingCacheEnabled(true);
        // Copied before the cache is disabled, because disabling it releases the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(rl_sticker.getDrawingCache());
        rl_sticker.setDrawingCacheEnabled(false);
        // The trimmed bitmap is kept in Utility so ShareImageActivity can use it alongside the
        // saved file.
        Utility.share_ = TrimBitmap(bitmap);
        File dir = new File(imageSavePath);
        dir.mkdirs();
        // Named by the current time in milliseconds, so successive saves create new files rather
        // than overwriting.
        Utility.shareFile = new File(imageSavePath, System.currentTimeMillis() + ".png");
        boolean saved = false;
        try (FileOutputStream outputStream = new FileOutputStream(Utility.shareFile)) {
            // PNG is lossless, so the quality value of 90 has no effect on the output.
            saved = Utility.share_.compress(Bitmap.CompressFormat.PNG, 90, outputStream);
            outputStream.flush();
        } catch (Exception e) {
            saved = false;
            e.printStackTrace();
        }

        // The ad request happens whether or not the save succeeded.
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            Utility.fullScreenAd(getApplicationContext());
        }
        // The share screen opens only when the file was written.
        if (saved) {
            startActivity(new Intent(getApplicationContext(), ShareImageActivity.class));
        }
    }

    // Crops away the fully transparent border around the bitmap's content.
    public static Bitmap TrimBitmap(Bitmap bmp) {
        int imgHeight = bmp.getHeight();
        int imgWidth = bmp.getWidth();

        int smallX = -1;
        int largeX = 0;
        int smallY = -1;
        int largeY = 0;

        // Scans columns left to right, each top to bottom, and stops at the first column holding
        // any non-transparent pixel.
        for (int i = 0; i < imgWidth; i++) {
            if (smallX != -1) {
                break;
            }
            for (int j = 0; j < imgHeight; j++) {
                // Color.TRANSPARENT is 0, so only pixels with every channel zero count as empty; a
                // pixel with zero alpha but non-zero colour counts as content.
                if (bmp.getPixel(i, j) != Color.TRANSPARENT) {
                    smallX = i;
                    break;
                }
            }
        }

        // Right edge: scans columns from the last one leftward, with the same stop rule.
        for (int i = imgWidth - 1; i >= 0; i--) {
            if (largeX != 0) {
                break;
            }
            for (int j = 0; j < imgHeight; j++) {
                if (bmp.getPixel(i, j) != Color.TRANSPARENT) {
                    largeX = i;
                    break;
                }
            }
        }

        // Top edge: scans rows downward, each left to right, until a row has content.
        for (int i = 0; i < imgHeight; i++) {
            if (smallY != -1) {
                break;
            }
            for (int j = 0; j < imgWidth; j++) {
                if (bmp.getPixel(j, i) != Color.TRANSPARENT) {
                    smallY = i;
                    break;
                }
            }
        }

        // Bottom edge: scans rows upward from the last one.
        for (int i = imgHeight - 1; i >= 0; i--) {
            if (largeY != 0) {
                break;
            }
            for (int j = 0; j < imgWidth; j++) {
                if (bmp.getPixel(j, i) != Color.TRANSPARENT) {
                    largeY = i;
                    break;
                }
            }
        }

        // Example: bounds left 10, right 50, top 5 and bottom 80 give a 41 by 76 crop at (10, 5).
        // A bitmap with no content leaves left and top at -1, and createBitmap rejects them.
        return Bitmap.createBitmap(bmp, smallX, smallY, largeX - smallX + 1, largeY - smallY + 1);
    }

}
