// Stand-in for GPUImage, which needs a GPU: applies a 512x512 lookup table on the CPU. The table
// is 8x8 tiles of 64x64; blue picks two neighbouring tiles mixed by its fraction, red and green
// pick the texel inside each tile; alpha stays.
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

public class GPUImage {
    private Bitmap image;
    private GPUImageLookupFilter filter;

    /**
     * The context is ignored here, while GPUImage uses it to check for OpenGL ES 2.0 support.
     */
    public GPUImage(Context context) {
    }

    public void setImage(Bitmap bitmap) {
        image = bitmap;
    }

    /**
     * Only a lookup filter is accepted here, unlike GPUImage, whose setFilter takes any
     * GPUImageFilter.
     */
    public void setFilter(GPUImageLookupFilter filter) {
        this.filter = filter;
    }

    public Bitmap getBitmapWithFilterApplied() {
        int w = image.getWidth(), h = image.getHeight();
        int[] px = new int[w * h], lut = new int[512 * 512];
        image.getPixels(px, 0, w, 0, 0, w, h);
        filter.table.getPixels(lut, 0, 512, 0, 0, 512, 512);
        for (int i = 0; i < px.length; i++) {
            int c = px[i];
            float blue = Color.blue(c) * 63 / 255f, f = blue - (int) blue;
            int x = Math.round(Color.red(c) * 63 / 255f), y = Math.round(Color.green(c) * 63 / 255f);
            int lo = lut[texel((int) blue, x, y)], hi = lut[texel((int) Math.ceil(blue), x, y)];
            px[i] = Color.argb(Color.alpha(c), mix(Color.red(lo), Color.red(hi), f),
                    mix(Color.green(lo), Color.green(hi), f), mix(Color.blue(lo), Color.blue(hi), f));
        }
        return Bitmap.createBitmap(px, w, h, Bitmap.Config.ARGB_8888);
    }

    private static int texel(int tile, int x, int y) {
        return (tile / 8 * 64 + y) * 512 + tile % 8 * 64 + x;
    }

    private static int mix(int a, int b, float f) {
        return Math.round(a + (b - a) * f);
    }
}
