/*
 * Caches the single title text view of a title row in a RecyclerView, found once by id for the
 * adapter to fill.
 */
package com.renvorio.samvaad.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.renvorio.samvaadlib.R;

public class ViewHolderTitleA extends RecyclerView.ViewHolder {
    public TextView mTitle;

    public ViewHolderTitleA(View view) {
        super(view);
        mTitle = (TextView) view.findViewById(R.id.id_title);
    }
}
