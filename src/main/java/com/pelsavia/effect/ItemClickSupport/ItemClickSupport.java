/*
 * Turns clicks on a RecyclerView's children into item callbacks. The constructor hooks child
 * attachment, and every attached child gets the same click listener. That listener looks up the
 * child's adapter position at click time and reads the item listener only then. So the item
 * listener can be set or changed after items are showing, and clicks before one is set are
 * ignored.
 */
package com.pelsavia.effect.ItemClickSupport;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.pelsavia.effect.R;

/**
 * Reports taps on a RecyclerView's items with their adapter position. One instance per list,
 * kept in the list's tag, so adding it again replaces the listener.
 */
public class ItemClickSupport {
    private final RecyclerView mRecyclerView;
    private OnItemClickListener mOnItemClickListener;
    private final View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mOnItemClickListener != null) {
                // A child whose item was just removed reports NO_POSITION, -1, and that value is
                // passed on unchanged.
                mOnItemClickListener.onItemClicked(mRecyclerView, mRecyclerView.getChildAdapterPosition(v), v);
            }
        }
    };

    private ItemClickSupport(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
        // The instance is stored before the list is hooked, so later addTo calls find and reuse
        // it.
        recyclerView.setTag(R.id.item_click_support, this);
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                view.setOnClickListener(mOnClickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    public static ItemClickSupport addTo(RecyclerView view) {
        ItemClickSupport support = (ItemClickSupport) view.getTag(R.id.item_click_support);
        return support != null ? support : new ItemClickSupport(view);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        mOnItemClickListener = listener;
    }

    public interface OnItemClickListener {
        void onItemClicked(RecyclerView recyclerView, int position, View v);
    }
}
