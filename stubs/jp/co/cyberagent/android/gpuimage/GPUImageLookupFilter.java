// Stand-in for GPUImage's lookup filter: holds the lookup table that GPUImage applies on the CPU.
package jp.co.cyberagent.android.gpuimage;

import android.graphics.Bitmap;

/**
 * Extends no filter class, unlike GPUImage's two-input lookup filter.
 */
public class GPUImageLookupFilter {
    Bitmap table;

    public void setBitmap(Bitmap bitmap) {
        table = bitmap;
    }
}
