package com.renvorio.controllers;

import android.util.Log;

import com.renvorio.samvaad.Gups;
import com.renvorio.samvaad.GupsDao;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Local cache of group-member (gup) records in the GUPS table, looked up by gup id or by the
 * member's user id (owner). Records are kept as the JSON the server sent.
 */
public class GupsController {

    public static JSONObject getRecordByIdAsJSON(String id) {
        Gups gup = OyeController.getGupsDao().load(id);
        return getRecordAsJSON(gup);
    }

    /** The most recently cached record of that user, when several groups are cached. */
    public static JSONObject getRecordByOwnerAsJSON(String uid) {
        QueryBuilder<Gups> qb = OyeController.getGupsDao().queryBuilder();
        qb.where(GupsDao.Properties.Owner.eq(uid));
        qb.orderDesc(GupsDao.Properties.Localtime);
        qb.limit(1);
        List<Gups> list = qb.list();
        if (list.size() > 0)
            return getRecordAsJSON(list.get(0));
        else
            return null;
    }

    public static void onRecordReceived(JSONObject member) {
        Gups gup = new Gups(member.optString("id"), System.currentTimeMillis(),
                member.optString("owner"), member.toString());
        OyeController.getGupsDao().insertOrReplace(gup);
    }

    private static JSONObject getRecordAsJSON(Gups gup) {
        if (gup == null) return null;
        try {
            return new JSONObject(gup.getMember());
        } catch (JSONException e) {
            Log.w("GC:getRecordAsJSON()", "Error: Object conversion - " + e.getMessage());
            return null;
        }
    }
}
