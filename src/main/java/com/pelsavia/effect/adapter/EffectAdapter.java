/*
 * Adds nothing to BGAdapter, so any change to its cells changes the filter list too.
 */
package com.pelsavia.effect.adapter;

import android.content.Context;

import java.util.ArrayList;

/**
 * The filter thumbnails, shown as BGAdapter shows its drawables.
 */
public class EffectAdapter extends BGAdapter {
    public EffectAdapter(Context context, ArrayList<Integer> list) {
        super(context, list);
    }
}
