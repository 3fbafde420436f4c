/*
 * Keeps the container and the message, call and SMS buttons of a member contact row for a
 * RecyclerView. It only finds the views and attaches no listeners, so the binding code must wire
 * up the buttons.
 */
package com.renvorio.samvaad.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.renvorio.samvaadlib.R;

public class ViewHolderMemberContact extends RecyclerView.ViewHolder {
    View           mContainer;
    public Button  mMessage;
    public Button  mCall;
    public Button  mSMS;

    public ViewHolderMemberContact(View view) {
        super(view);
        mContainer = view.findViewById(R.id.id_container);
        mMessage   = (Button) view.findViewById(R.id.contact_btn_mesg);
        mCall      = (Button) view.findViewById(R.id.contact_btn_call);
        mSMS       = (Button) view.findViewById(R.id.contact_btn_sms);
    }
}
