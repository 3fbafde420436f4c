package com.renvorio.controllers;

import android.util.Log;

import com.renvorio.samvaad.Statuses;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Applies the "gallery" object of a status-edit reply ({id, photos}) to the cached status, so the
 * stored message and its parsed details show the new photo.
 */
public class GalleryController {

    public static void sUpdateGalleryFromResponse(JSONObject response) {
        JSONObject gallery = response.optJSONObject("gallery");
        if (gallery == null) return;

        Statuses status = OyeController.mStatusesDao.load(gallery.optString("id"));
        if (status == null) return;

        try {
            String photos = gallery.getString("photos");
            JSONObject message = new JSONObject(status.getMessage());
            message.put("photos", photos);
            status.setMessage(message.toString());
            OyeController.mStatusesDao.insertOrReplace(status);
            status.getDetails().mPostPhotoURL = photos;
        } catch (JSONException e) {
            Log.w("GC:sUpdateGallery()", "JSONException: " + e.getMessage());
        }
    }
}
