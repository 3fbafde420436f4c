/*
 * Fills the donation screen with fixed texts: an introduction, the recipient's name, its
 * registration and address lines, a title and the bank details, each placed in its own TextView of
 * the inflated layout. Lines are joined with the system line separator rather than a literal
 * newline. Nothing is read from arguments or saved state, and the texts are rebuilt every time the
 * view is created.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class DonateFragment    extends    Fragment
{

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.v("AF: ", "onCreateView");

        // Inflated without being attached, so the fragment manager can add it to container.
        View 	view   =   inflater.inflate(R.layout.activity_donate, container, false);

        String	intro  =   "Make a donation to support our cause:";
        // The leading separator puts an empty line above the title within its view.
        String	title  =   System.getProperty("line.separator")+"Bank Details";
        // Also begins with a separator, so the details start one line down inside their view.
        String	bank   =   System.getProperty("line.separator")	
                          +	"HDFC Bank Ltd."+System.getProperty("line.separator")
                          +	"Branch: Sample Town"+System.getProperty("line.separator")
                          +	"Sample Welfare Trust"+System.getProperty("line.separator")
                          +	"A/c No. 00000000000000"+System.getProperty("line.separator")
                          +	"IFSC: XXXX0000000.";
        String	name   =   "Sample Welfare Trust";
        // Holds the registration number, a blank line, the first address, another blank line and
        // then the second address.
        String	address1Title   =   "Reg. No: 0000-0000/0000"+System.getProperty("line.separator")
                                  +	System.getProperty("line.separator")
                                  +	"1 Example Road"+System.getProperty("line.separator")	
                                  +	"Sample Nagar, Sample City-000000"+System.getProperty("line.separator")
                                  +	System.getProperty("line.separator")
                                  +	"2, Example Complex"+System.getProperty("line.separator")	
                                  +	"Behind Example Market, Example Road,"+System.getProperty("line.separator")
                                  +	"Sample Town-000000";

        TextView introText    =    (TextView)    view.findViewById(R.id.dorg_intro);
        introText.setText(intro);

        TextView dorgText     =    (TextView)    view.findViewById(R.id.dorg_name);
        dorgText.setText(name);

        TextView addText      =   (TextView)     view.findViewById(R.id.dorg_description);
        addText.setText(address1Title);

        TextView titleText    =    (TextView)    view.findViewById(R.id.dorg_title);
        titleText.setText(title);

        TextView 	bankText   =    (TextView)    view.findViewById(R.id.dorg_details);
        bankText.setText(bank);

        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
    }

}
