/*
 * Builds each cell in code as a plain ImageView and binds it to the drawable id at the same index.
 * The list reference is kept, not copied, so later changes show only once the adapter is notified.
 */
package com.pelsavia.effect.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Shows each drawable id of the list as a square thumbnail.
 */
public class BGAdapter extends RecyclerView.Adapter<BGAdapter.Holder> {
    private final Context context;
    private final ArrayList<Integer> list;

    public BGAdapter(Context context, ArrayList<Integer> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView image = new ImageView(context);
        // This is 72 dp in pixels: at density 2 it is 144 px, and the padding, size / 12, is 12 px
        // per side.
        int size = (int) (72 * context.getResources().getDisplayMetrics().density);
        image.setLayoutParams(new RecyclerView.LayoutParams(size, size));
        image.setPadding(size / 12, size / 12, size / 12, size / 12);
        return new Holder(image);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        ((ImageView) holder.itemView).setImageResource(list.get(position));
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        Holder(ImageView itemView) {
            super(itemView);
        }
    }
}
