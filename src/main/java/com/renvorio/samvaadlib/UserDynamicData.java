/*
 * Keeps text drafts in the "input-text" file as a JSON object whose "itItems" array holds entries
 * with "type", "id", "text" and "minutes". pushInputText appends an entry. getInputText reads the
 * newest entry matching both id and type, and pullInputText reads that entry and removes it from
 * the file. A failure to parse the file resets it to an empty array, discarding every saved draft.
 */
package com.renvorio.samvaadlib;

import android.os.SystemClock;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserDynamicData {
	
	public final static String FILENAME_INPUT_TEXT = "input-text";
	
	// Should not give same type to two input-text objects with same id
	public final static String InputTextType_UPDATE = "update";
	public final static String InputTextType_MESSAGE = "message";
	public final static String InputTextType_COMMENT = "comment";
	


	static void resetInputText() {
	   	Log.d("UDD", "ResetInputText");

	   	JSONObject fileData = new JSONObject();
		JSONArray dataItems;
		
   		try {
			dataItems = new JSONArray();
			fileData.put("itItems", dataItems);
		} catch (JSONException e) {
			Log.e("UDD", "resetInputText", e);			
		}

   		Log.d("UDD", "ResetInputText - Save File");
		OyeUtils.writeToFile(FILENAME_INPUT_TEXT, fileData);
		logFileData("resetInputText");
	}
	
	public static void pushInputText(String mTextType, String mTextId, String mText) {
		Log.d("UDD", "pushInputText");
		
		JSONObject fileData = new JSONObject();

		try {
			fileData.put("type", mTextType);
			fileData.put("id", mTextId);
			fileData.put("text", mText);
			
		    // Minutes since device boot: an elapsedRealtime of 7,260,000 ms gives 121.
		    Long minutes = SystemClock.elapsedRealtime()/(60*1000);
			fileData.put("minutes", minutes);
		} catch (JSONException e) {
			Log.e("UDD", "pushInputText", e);
			return;
		}
		
		try {
			JSONObject fileAllData = OyeUtils.readFromFile(FILENAME_INPUT_TEXT);
			// If the stored object has no "itItems" array, getJSONArray throws, the file is reset,
			// and the entry being pushed is dropped.
			JSONArray dataItems = fileAllData.getJSONArray("itItems");
			dataItems.put(fileData);
			
			fileAllData.put("itItems", dataItems);
	   		Log.d("UDD", "pushInputText - push to File");
			OyeUtils.writeToFile(FILENAME_INPUT_TEXT, fileAllData);
		} catch (JSONException e) {
			resetInputText();
			Log.e("UDD", "pushInputText", e);			
		}
		
		logFileData("pushInputText");
	}

	public static String pullInputText(String mTextType, String mTextId) {
		Log.d("UDD", "pullInputText");
				
	    String mText = "";
	    
	   	JSONObject fileData = OyeUtils.readFromFile(FILENAME_INPUT_TEXT);

	   	// A file without "itItems" is reset and an empty string is returned.
	   	if (!fileData.has("itItems")) {
	   		resetInputText();
	   	} else {
	   		JSONArray dataItems;
			try {
				dataItems = fileData.getJSONArray("itItems");
		    	// Scanning from the end finds the most recently pushed match first. Only that one
		    	// entry is removed and written back, so older drafts with the same id and type
		    	// stay in the file.
		    	for (int i = dataItems.length() - 1; i >= 0; i--) {
			    	JSONObject dataItem = dataItems.getJSONObject(i);
			    	
			    	String id = dataItem.optString("id");
			    	if (id.equals(mTextId)) {
				    	String textType = dataItem.optString("type");
				    	if (textType.equals(mTextType)) {
				    		mText = dataItem.optString("text");
				    		dataItems = OyeUtils.removeItemFromJSONArray(dataItems, i);
				    		fileData.put("itItems", dataItems);

				    		OyeUtils.writeToFile(FILENAME_INPUT_TEXT, fileData);
				    		break;
				    	}
			    	}
		    	}
			} catch (JSONException e) {
				Log.e("UDD", "pullInputText", e);
				resetInputText();
			}
			
		   	logFileData("pullInputText");
	   	}
			   	
	   	return mText;
	}
	
	/**
	 * Same newest-first lookup as pullInputText, but it leaves the file untouched and returns ""
	 * when nothing matches.
	 */
	String getInputText(String mTextType, String mTextId) {
		Log.d("UDD", "getInputText");
				
		JSONObject fileData = OyeUtils.readFromFile(FILENAME_INPUT_TEXT);

		try {
			JSONArray dataItems = fileData.getJSONArray("itItems");
	    	for (int i = dataItems.length() - 1; i >= 0; i--) {
		    	JSONObject dataItem = dataItems.getJSONObject(i);
		    	
		    	String id = dataItem.optString("id");
		    	if (id.equals(mTextId)) {
			    	String textType = dataItem.optString("type");
			    	if (textType.equals(mTextType)) {
			    		return dataItem.optString("text");
			    	}
		    	}
	    	}
		} catch (JSONException e) {
			resetInputText();			
			Log.e("UDD", "getInputText", e);			
		}
		
	   	return "";
	}
	
	static void logFileData(String str) {
	}
}
