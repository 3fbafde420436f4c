/*
 * Base holder for list rows that pass interaction on to a fragment. The constructor attaches click
 * and long-click listeners to the row view that call the fragment's onListItemClick and
 * onItemLongClick with the holder's stored position. Subclasses find their own child views and can
 * keep an object on the row view through the tag helpers.
 */
package com.renvorio.samvaad.ui;

import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

public class ViewHolderOye extends RecyclerView.ViewHolder {
    protected View mContainer;
    // Needed by onListItemClick()/onItemLongClick()
    protected int  mPosition;

    /**
     * mPosition is never assigned here and starts at 0, so binding code must update it on every
     * bind; otherwise clicks report a stale position.
     */
    public ViewHolderOye(final View container, final OyeFragmentList fragment) {
        super(container);
        mContainer = container;
        container.setOnClickListener(
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("VHO:onClick()", "Position = " + mPosition);
                // The first argument is passed as null; the row view is given as the clicked view.
                fragment.onListItemClick(null, container, mPosition);
            }
        });

        container.setOnLongClickListener(
        new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Log.v("VHO:onLongClick()", "Position = " + mPosition);
                // Returning the fragment's answer decides whether the long press counts as
                // handled.
                return fragment.onItemLongClick(container, mPosition);
            }
        });

    }
    void   setContainerTag(Object tag)  { mContainer.setTag(tag);}
    Object getContainerTag()            { return mContainer.getTag();}
}
