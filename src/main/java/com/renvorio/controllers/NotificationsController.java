/*
 * Fetches notification pages from the server, stores them in the local notifications table and
 * reads them back newest first. Each request is answered by a new NotificationsController that
 * parses the reply and stores its rows in one transaction. That instance reports to the listener
 * list, which is static and so shared with the requesting instance. A successful, non-empty reply
 * carrying a nonzero time then resets the sync manager's notification count.
 */
package com.renvorio.controllers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.renvorio.samvaad.Notifications;
import com.renvorio.samvaad.NotificationsDao;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaadlib.NotificationsSyncMgr;
import com.renvorio.samvaadlib.OyeUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Notification pages.
 */
public class NotificationsController extends OyeController {

    /**
     * Created by the first constructor call and shared by every instance, including the ones built
     * to handle replies.
     */
    static protected ArrayList<UpdateListener> mUpdateListeners = null;

    public NotificationsController(Context context, int page) {
        super(context, page);
        if (mUpdateListeners == null) {
            mUpdateListeners = new ArrayList<UpdateListener>();
        }
    }

    @Override
    public List<UpdateListener> getUpdateListeners() {
        return mUpdateListeners;
    }

    @Override
    public void getPage(int page, Bundle param) {
        mPage = page;
        Log.i("NF:getPage()", "Refreshing Page from Server:" + page);
        mCmdHandler.setPage(page);
        boolean startGet;
        // The reply is handled by a new instance built with this page, not by this one.
        startGet = mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_NOTIFICATIONS,
                null, new NotificationsController(mContext, page));
        if (startGet == false) {
            Log.i("NF:getPage()", "Refreshing Page from Server: No Network, Page" + page);
            informUpdateError(page);
        }
    }

    @Override
    public List<Notifications> getPage(int page, int offset, Bundle param) {
        // Unlike messages, every page triggers a server request; the rows returned are those
        // stored when the local query runs.
        mPage = page;
        getPage(page, param);
        return getRecords(PAGE_SIZE, offset, param);
    }

    @Override
    public List<Notifications> getRecords(int count, int offset, Bundle param) {
        QueryBuilder<Notifications> builder  = mNotificationsDao.queryBuilder();
        builder.offset(offset);
        builder.limit(count);
        // Newest first by server timestamp.
        builder.orderDesc(NotificationsDao.Properties.Timestamp);
        List<Notifications> records = builder.list();
        return records;
    }

    @Override
    public void cmdResponse(JSONObject jObject, String status, int page) {
        if (!(status.equals("1"))) {
            informUpdateError(page);
            return;
        }
        try {
            if (jObject.has("excludeList")) {
                JSONArray excludeList = jObject.getJSONArray("excludeList");
                StatusesController.deleteRecordsByIdList(excludeList, DATATYPE_NOTIFICATIONS);
                Log.d("SC:Response()", "ExcludeList : " + excludeList.toString());
            }
            JSONArray array = jObject.getJSONArray("notifications");
            // An empty reply ends the refresh without resetting the notification count.
            if (array.length() < 1) {
                informUpdateListenersDone();
                informUpdateResponse(jObject, status, page);
                return;
            }
            // A short page is only logged and does not change the paging.
            if (array.length() < PAGE_SIZE) {
                Log.w("N::cmdResponse()", "Response: " + array.toString());
            }

            SQLiteDatabase db = daoMaster.getDatabase();
            db.beginTransaction();
            List<Object> records = new ArrayList<Object>();
            try {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject anRecord = array.getJSONObject(i);
                    Notifications notification = new Notifications();
                    notification.setId(OyeUtils.getValueForKey(anRecord, "id"));
                    // Local receipt time in milliseconds, kept apart from the server timestamp.
                    notification.setLocaltime(System.currentTimeMillis());

                    // Stays 0 when the timestamp can't be parsed.
                    Long timeStamp = 0l;
                    try {
                        timeStamp = Long.parseLong(OyeUtils.getValueForKey(anRecord, "timestamp"));
                    } catch (NumberFormatException e) {
                        Log.w("Notifications::cmdResponse()",
                                "Timestamp Exception");
                    }

                    notification.setTimestamp(timeStamp);

                    notification.setNotificationPic(OyeUtils.getValueForKey(anRecord, "notificationPic"));
                    notification.setActorPic(OyeUtils.getValueForKey(anRecord, "actorPic"));
                    notification.setFromTitle(OyeUtils.getValueForKey(anRecord, "fromTitle"));
                    notification.setDetails(OyeUtils.getValueForKey(anRecord, "details"));
                    notification.setSgId(OyeUtils.getValueForKey(anRecord, "sgId"));
                    notification.setTarget(OyeUtils.getValueForKey(anRecord, "target"));
                    notification.setActor(OyeUtils.getValueForKey(anRecord, "actor"));
                    notification.setTargetNodeType(OyeUtils.getValueForKey(anRecord, "targetNodeType"));
                    notification.setDate(OyeUtils.getValueForKey(anRecord, "date"));

                    mNotificationsDao.insertOrReplace(notification);
                    records.add(notification);
                }
                // Committed only if every record is stored. A failure part-way rolls back the
                // whole batch, yet informUpdate still gets the objects built before it.
                db.setTransactionSuccessful();
            } catch (Exception e) {
                Log.e("NF:cmdResponse() ", "Error:" + e.getMessage());
            } finally {
                db.endTransaction();
            }
            informUpdate(page, records);
        } catch (JSONException e) {
            // A missing or malformed notifications array reports an error, and the time update and
            // informUpdateResponse are skipped.
            Log.e("NF:cmdResponse() ", "Error:" + e.getMessage());
            informUpdateError(page);
            return;
        }
        // The reply's server time, when present and not "0", is passed on to reset the sync
        // manager's count.
        String time = jObject.optString("time", "0");
        if (!time.equals("0")) {
            NotificationsSyncMgr syncMgr = NotificationsSyncMgr.getInstance();
            syncMgr.resetNotificationsCount(time);
        }
        informUpdateResponse(jObject, status, page);
    }

    @Override
    public void onDestroy() {
        if (mCmdHandler != null) {
            mCmdHandler.onDestroy();
            // Nulling the handler makes a second onDestroy skip it.
            mCmdHandler = null;
        }
        super.onDestroy();
    }
}
