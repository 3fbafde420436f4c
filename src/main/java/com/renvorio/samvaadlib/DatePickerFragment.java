/*
 * Shows a date picker for the birthday held in AppData's registration info and writes the chosen
 * date back into it. onCreateDialog parses the stored birthday to seed the dialog: it splits on
 * "/" or "-" and reads the fields year-first or day-first. onDateSet stores the picked date as
 * day/month/year and copies it into the text view kept by attachTextView.
 */
package com.renvorio.samvaadlib;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.TextView;

import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.data.AppData.UserRegistrationInfo;

public class DatePickerFragment extends DialogFragment 
		implements DatePickerDialog.OnDateSetListener
{
	
    TextView	mDateView; 

    public DatePickerFragment()
    {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
    	// Stays null when there is no registration info, and then no dialog is shown.
    	Dialog	dlg    =    null;
    
		UserRegistrationInfo	user 	=    getUserInfo();
		if(user == null)
		{
			setShowsDialog(false);
		}
		else
		{
			// Defaults used when no birthday is known
			int		year, month, day;
			year	=	1990;
			month	=	6;
			day		=	16;
			
			Log.v("DP", "user.birthday.length: "+user.birthday.length());
			if(user.birthday.length() > 0)
			{
				String	regex		=	"[/]";
				String	arr[]		=	user.birthday.split(regex);
				// Falls back to "-" when "/" does not give exactly three fields.
				if(arr.length != 3)
				{
					regex	=	"[-]";
					arr		=	user.birthday.split(regex);
				}
				
				Log.v("DP", "user.birthday.tokens.length: "+arr.length);
				if(arr.length == 3)
				{
					int		yyyy, dd;
					int		mm;
					// A non-numeric field makes parseInt throw NumberFormatException.
					yyyy    =    Integer.parseInt(arr[0]);
					dd	    =    Integer.parseInt(arr[2]);
					mm	    =    Integer.parseInt(arr[1]);
					// Stored months are 1-based but the dialog expects 0-based ones, so "03"
					// becomes 2.
					if(mm > 0)
					{
						mm--;
					}
					
					// A first field above 31 can only be a year
					if(yyyy > 31)
					{
						year	=	yyyy;
						month	=	mm;
						day		=	dd;
					}
					else
					{
						// Day-first case: "20/03/1985" gives year 1985, month 2, day 20.
						year	=	dd;
						month	=	mm;
						day		=	yyyy;
					}
				}
				else
				{
					Log.w("DatePicker", "Can not parse DOB");
				}
			}
			else
			{
				// When no birthday is stored, the defaults are written back in year-month-day
				// form, with the month 1-based as the parser above reads it.
				user.birthday    =    Integer.toString(year)+"-"+Integer.toString(month+1)+"-"+Integer.toString(day);
			}
			
			Log.v("DP", "y: "+year+" m: "+month+" d: "+day);
			dlg = new DatePickerDialog(getActivity(), this, year, month, day);
		}
	
		return dlg;
    }

    public void onDateSet(DatePicker view, int year, int month, int day) 
    {
    	UserRegistrationInfo	user 	=    getUserInfo();
		if(user != null)
		{
	    	// Picker months are 0-based, so one is added back; (2000, 0, 5) is stored as
	    	// "5/1/2000", which the parser above reads day-first.
	    	user.birthday	=    Integer.toString(day)+"/"+Integer.toString((month+1))+"/"+Integer.toString(year);
	   
	    	if(mDateView != null)
	    	{
    		mDateView.setText(user.birthday);
    		}
    	}
    }

    public void attachTextView(TextView dateView)
    {
    	UserRegistrationInfo	user 	=    getUserInfo();
		if(user != null)
		{
    		// The view is kept only when registration info exists, so onDateSet updates it only in
    		// that case.
    		mDateView   =    dateView;
    		if((mDateView != null) && (user != null) && (user.birthday != null))
    		{
    			mDateView.setText(user.birthday);
    		}
    	}
    }
    
    private	UserRegistrationInfo	getUserInfo()
    {
    	UserRegistrationInfo	user 	=    AppData.getUserRegistrationInfo();
    	if(user == null)
    	{
    		Log.e("DatePicker", "UserInfo is NULL");
    	}
    	
    	return	user;
    }

}
