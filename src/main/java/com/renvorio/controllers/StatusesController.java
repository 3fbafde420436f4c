/*
 * Fetches status lists, one member's statuses and a single status with its comments from the
 * server, stores statuses in the local Statuses table, and serves pages back from that table. The
 * offset-based getPage chooses the network call by mCmdId and then returns rows already stored
 * locally; server replies land in cmdResponse or cmdResponseDetails, which parse each record with
 * getRecordFromJSON, save it and notify listeners. mFragment and mActorId are set by the network
 * getPage and later read by getRecords and cmdResponse. A time value saved from a page 0 reply is
 * sent back with later pages. Like, comment and delete actions update the server and the stored
 * row.
 */
package com.renvorio.controllers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Log;

import com.google.gson.Gson;
import com.renvorio.samvaad.Statuses;
import com.renvorio.samvaad.StatusesDao;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;
import com.renvorio.samvaadlib.OyeSharedData;
import com.renvorio.samvaadlib.OyeUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class controlls status retreive / like etc functionality
 */
public class StatusesController extends OyeController {
    /**
     * Owner whose statuses are shown in member mode; set by getPage only when mCmdId is
     * CMD_SG_MEMBER and used as the ActorId filter in getRecords.
     */
    protected String mActorId;
    /**
     * Fragment name from the last network getPage; it picks the rank and region filters in
     * getRecords and forms the saved-time key in cmdResponse.
     */
    protected String mFragment;
    protected ArrayList<UpdateListener> mUpdateListeners;
    /**
     * Shared-data key for the fragment's page 0 server time, rebuilt on each network getPage.
     */
    private String mPageOneTimeKey;

    @Override
    public List<UpdateListener> getUpdateListeners() {
        return mUpdateListeners;
    }

    /**
     * Starts in status-list mode with an extended timeout; callers switch mCmdId to select member
     * or detail mode.
     */
    public StatusesController(Context context, int page) {
        super(context,  page);
        mCmdId  = OyeCmdHandler.CMD_SG_UPDATES;
        mCmdHandler.setExtendedTimeOut(true);

        if (mUpdateListeners == null) mUpdateListeners = new ArrayList<>();
    }

    /**
     * Builds the per-fragment key for the saved server time, e.g. "home" gives "status-time_home";
     * a null fragment gives "status-time_null" through string concatenation.
     */
    public static String getPageOneTimeKey(String fragment) {
        return "status-time_"+fragment;
    }

    /**
     * Only the handler's filter changes here; mFragment, which getRecords reads, stays as the last
     * getPage left it.
     */
    public void setFragment(String fragment){
        mCmdHandler.setFragmentFilter(fragment);
    }

    /**
     * Get page only
     */
    @Override
    public void getPage(int page, Bundle params) {  //get page from network
        mPage = page;
        Log.i("SC:refreshPage()", "Refreshing Page from Server:" + page);
        // params must be non-null, since toString is called on it before any check.
        Log.i("SC:refreshPage()", "PARSMS: " + params.toString());

        mFragment = params.getString("fragment");
        if (mFragment==null) Log.v("SC:getPage()", "Unknown Fragment");
        mCmdHandler.setFragmentFilter(mFragment);

        // Working on a copy keeps the keys added below out of the caller's bundle, while every
        // caller key is still sent to the API.
        Bundle apiParams = new Bundle(params);

        // A true "video" flag becomes the API field "videos"="1"; getRecords uses the same flag to
        // keep only rows with a video id.
        if (params.getBoolean("video")) apiParams.putString("videos","1");
        mPageOneTimeKey = getPageOneTimeKey(mFragment);

        //send the saved time only for later pages of the status list
        if (mCmdId==OyeCmdHandler.CMD_SG_UPDATES && page!=0) {
            // The time was stored by cmdResponse from a page 0 reply; the default "0" means none
            // was stored, and then no dateCreated is sent.
            String time = OyeSharedData.read(mPageOneTimeKey, "0");
            if (!time.equals("0")) {
                apiParams.putString("dateCreated", time);
            }
        }

        String findKey = params.getString("find");
        if (findKey!=null && findKey.length()>0) apiParams.putString("find", findKey);

        if (mCmdId==OyeCmdHandler.CMD_SG_MEMBER){
            // An empty "uid" falls back to the user id kept in shared data under
            // "selected-user-id".
            mActorId = params.getString("uid");
            if (mActorId==null || mActorId.length()<1) mActorId = OyeSharedData.read("selected-user-id");
        }

        //For Wall Posts
        String wallPosts = params.getString("wallposts");
        if (wallPosts!=null && wallPosts.length()>0) {
            apiParams.putString("wallposts", wallPosts);
        }

        // The page is handed to the command handler so that cmdResponse or cmdResponseError on
        // this controller receives it back.
        mCmdHandler.setPage(page);
        boolean cmdStatus = mCmdHandler.getJSONObjectPOST(mCmdId, "", apiParams, this);
        // false means the request was not sent, so listeners get the error for this page at once.
        if (!cmdStatus) {
            Log.i("SC:onRefreshPage()", "Refreshing Page from Server: No Network, Page" + page);
            informUpdateError(page);
        }

    }

    /**
     * Requests one status and its comments; the incoming params are not forwarded, only an empty
     * bundle is sent. The reply goes to cmdResponseDetails and the return value tells whether the
     * request was sent.
     */
    public boolean getDetails(int page, Bundle params) {
        Log.e("SC:getDetails() ", "Page:"+page);

        mPage = page;

        Bundle apiParams = new Bundle();

        mCmdHandler.setPage(page);
        return mCmdHandler.getJSONObjectPOST(mCmdId, null, apiParams, new OyeCmdResponseHandler() {
            @Override
            public void cmdResponseError(Integer reasonCode, int page) {
                informUpdateError(page);
            }

            @Override
            public void cmdResponse(JSONObject responseObject, String error, int page) {
                cmdResponseDetails(responseObject, error, page);
            }
        });
    }

    /** Process details api call response and show the comments [comments only] */
    private void cmdResponseDetails(JSONObject responseObject, String error, int page){
        // Only error code "1" is treated as success.
        Log.e("SC:cmdResponseDetails()", "Page:" + page);

        if (!error.equals("1")){
            informUpdateError(page);
            return;
        }

        try {
            //save status first
            if (responseObject.has("status")) {
                JSONObject status = responseObject.optJSONObject("status");
                // The status is saved through getRecordFromJSON before the comments are read, so
                // it is stored even when the comments array later fails to parse.
                getRecordFromJSON(status, true);
            }

            // The list holds raw comment JSON objects, not Statuses rows.
            List<Object> list = new ArrayList<>();
            //parse comments
            JSONArray jsonArray = responseObject.getJSONArray("comments");
            //save only status if comments are not available
            if (jsonArray.length()<1) {
                // A reply without comments is still a success: listeners are told loading is done
                // and receive the full reply.
                Log.i("SC:cmdResponseDetails()", "Showing all records..");
                informUpdateListenersDone();
                informUpdateResponse(responseObject, error, page);
                return;
            }

            Log.i("SC:cmdResponseDetails()", "Comments: " + jsonArray.length());
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject model =  jsonArray.getJSONObject(i);
                list.add(model);
            }

            informUpdate(page, list);
        } catch (JSONException e) {
            // A missing "comments" array or a bad element ends here as a page error, and
            // informUpdateResponse is skipped.
            Log.e("NF:cmdResponse() ", "Error:" + e.getMessage());
            informUpdateError(page);
            return;
        }

        informUpdateResponse(responseObject, error, page);
    }


    /**
     * get offset based data from server or from offline db
     */
    @Override
    public List<Statuses> getPage(int page, int offset, Bundle param){  //get data from offline for scrolling
        // Starts the matching network request and then returns up to PAGE_SIZE rows already stored
        // locally from the given offset; rows saved by the reply reach listeners through
        // informUpdate.
        mPage = page;

        //1: status list, 8: statuses of one user, 7: status details
        if (mCmdId==OyeCmdHandler.CMD_SG_UPDATES || mCmdId==OyeCmdHandler.CMD_SG_MEMBER)
            getPage(page, param);
        else if (mCmdId==OyeCmdHandler.CMD_SG_STATUS)
            getDetails(page, param);
        else
            OyeUtils.showInfo("Unknown Command");

        // An unknown command still returns local rows after the info message.
        return getRecords(PAGE_SIZE, offset, param);
    }

	/*
     * get bunche of data from offline db
	 * @param bunchSize -
	 * @param offset - from where to fetch, e.g. 100, pass 100 as offset
	 *
	 */
    @Override
    public List<Statuses> getRecords(int bunchSize, int offset, Bundle param) {
        // Builds one greenDAO query whose where calls are ANDed together, sorted by prank
        // descending, then applies offset and limit; e.g. offset 20 with bunchSize 10 gives rows
        // 21 to 30 of that order.
        List<Statuses> list;

        // With offline storage disabled an empty list is returned and no query runs.
        if (!mOfflineEnabled) list = new ArrayList<Statuses>();
        else {
            QueryBuilder<Statuses> qb = mStatusesDao.queryBuilder();
            qb.offset(offset);
            qb.limit(bunchSize);

            String fromRankCode = AppData.getFragmentRankCode(mFragment);
            String fromRegionCode = AppData.getFragmentStateCode(mFragment);
            // Each rank code includes itself and every code listed before it: "ctm" keeps only
            // ctm, "stm" keeps ctm, ntm and stm, "vtm" keeps all five. A code other than "all"
            // that is not in this chain adds no rank filter.
            if (!fromRankCode.equals("all")) {
                Log.i("SC:getRecords", "Rank = " + fromRankCode);
                if (fromRankCode.equals("ctm")) {
                    qb.where(StatusesDao.Properties.FromRank.eq(fromRankCode));
                } else if (fromRankCode.equals("ntm")) {
                    qb.where(qb.or(StatusesDao.Properties.FromRank.eq("ctm"),
                            StatusesDao.Properties.FromRank.eq("ntm")));
                } else if (fromRankCode.equals("stm")) {
                    qb.where(qb.or(StatusesDao.Properties.FromRank.eq("ctm"),
                            StatusesDao.Properties.FromRank.eq("ntm"),
                            StatusesDao.Properties.FromRank.eq("stm"))
                    );
                } else if (fromRankCode.equals("rtm")) {
                    qb.where(qb.or(StatusesDao.Properties.FromRank.eq("ctm"),
                            StatusesDao.Properties.FromRank.eq("ntm"),
                            StatusesDao.Properties.FromRank.eq("stm"),
                            StatusesDao.Properties.FromRank.eq("rtm")
                    ));
                } else if (fromRankCode.equals("vtm")) {
                    qb.where(qb.or(StatusesDao.Properties.FromRank.eq("ctm"),
                            StatusesDao.Properties.FromRank.eq("ntm"),
                            StatusesDao.Properties.FromRank.eq("stm"),
                            StatusesDao.Properties.FromRank.eq("rtm"),
                            StatusesDao.Properties.FromRank.eq("vtm")
                    ));
                }
            }

            if (!fromRegionCode.equals("all")) {
                Log.i("SC:getRecords", "Region = " + fromRegionCode);
                qb.where(StatusesDao.Properties.Region.eq(fromRegionCode));
            }

            if (mCmdId==OyeCmdHandler.CMD_SG_MEMBER) {
                Log.v("SC:getRecords()", "OwnerId: "+mActorId);
                qb.where(StatusesDao.Properties.ActorId.eq(mActorId));
            }

            if (param.getBoolean("video")) {
                // Rows whose video id is the empty string are excluded.
                qb.where(StatusesDao.Properties.VideoId.notEq(""));
            }

            qb.orderDesc(StatusesDao.Properties.Prank);
            list = qb.list();

            //set additional details
            for (Statuses model : list) {
                // Each row fills in its extra fields before being returned.
                model.setDetails();
            }

        }


        return list;
    }

	/*
	 * Return record for current status ID, if found in local db
	 */
    public static Statuses getRecord(String id) {
        // Looks up by primary id; returns the first match or null when nothing is stored.
        QueryBuilder<Statuses> qb = mStatusesDao.queryBuilder();
        qb.where(StatusesDao.Properties.Id.eq(id));

        List<Statuses> list = qb.list();
        if (list.size() > 0)
            return list.get(0);
        else
            return null;
    }


    public static JSONObject getRecordAsJSONObject(String id) {
        Statuses model = getRecord(id);
        if (model==null) return null;

        // The stored message is a JSON string, so after Gson serializes the row it is parsed back
        // into a nested object; a row that is missing or fails to parse yields null.
        Gson gson = new Gson();
        String json = gson.toJson(model);

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject(json);
            String message = OyeUtils.getValueForKey(jsonObject, "message");
            JSONObject messageObject = new JSONObject(message);
            jsonObject.put("message", messageObject);
        } catch (JSONException e) {
            Log.i("SC::getRecordAsJSONObject()", "Error: Obeject conversion - "+e.getMessage());
            return null;
        }
        return jsonObject;
    }


    /*
     * Extract model from JSON and return
     * Is used by cmdResponse() and cmdResponseDetails()
     */
    public static Statuses getRecordFromJSON(JSONObject record, boolean saveToDB) {
        // Builds a row from one server record; any parse failure returns null and saves nothing,
        // so callers must check for null.
        Statuses status = new Statuses();

        //read data
        status.setId(OyeUtils.getValueForKey(record, "id"));
        // localtime records when the row was built on this device, not when the status was
        // created.
        status.setLocaltime(System.currentTimeMillis());
        status.setLikes(OyeUtils.getValueForKey(record, "likes"));
        status.setShares(OyeUtils.getValueForKey(record, "shares"));
        status.setComments(OyeUtils.getValueForKey(record, "comments"));

        status.setToRank(OyeUtils.getValueForKey(record, "toRank"));
        status.setFromRank(OyeUtils.getValueForKey(record, "fromRank"));
        String region = OyeUtils.getValueForKey(record, "region");

        //decode url if exists
        if (region!=null && region.length()>0 && !region.equals("all")) {
            try {
                region = URLDecoder.decode(region, "utf8");
            } catch (UnsupportedEncodingException e) {
                Log.e("URLDecoder", "Encoding not supported");
            }

            region = "In "+region;
        } else {
            region = "In Bharat";
        }
        status.setRegion(region);

        status.setVerb(OyeUtils.getValueForKey(record, "verb"));
        status.setBtnLike(OyeUtils.getValueForKey(record, "btnLike"));
        status.setActorImage(OyeUtils.getValueForKey(record, "actorImage"));
        status.setDateCreated(OyeUtils.getValueForKey(record, "dateCreated"));
        // Defaults of 0 are set before parsing, and empty timestamp or prank strings are also read
        // as 0.
        status.setTimestamp(0L);
        status.setPrank(0L);

        try {
            String timestamp = OyeUtils.getValueForKey(record, "timestamp");
            if (timestamp.length() < 1) timestamp = "0";
            status.setTimestamp(Long.parseLong(timestamp));

            String prank = OyeUtils.getValueForKey(record, "prank");
            if (prank.length()<1) prank="0";
            status.setPrank(Long.parseLong(prank));

            // "message" must be a JSON object holding "actor"; otherwise a JSONException returns
            // null. The object is stored as its string form.
            JSONObject message = record.getJSONObject("message");
            status.setMessage(message.toString());
            status.setActorId(message.getString("actor"));
            status.setVideoId(OyeUtils.getValueForKey(message, "video_id"));

        } catch (NumberFormatException e) {
            Log.w("Exception::", "Message: " + e.getMessage());
            Log.w("Exception::", "Model: " + record.toString());
            return null;

        } catch (JSONException e) {
            Log.w("Exception::", "Message: "+e.getMessage());
            return null;
        }

        // insertOrReplace keys on id, so fetching the same status again overwrites the stored row.
        if (saveToDB) mStatusesDao.insertOrReplace(status);
        Log.i("INSERT / UPDATE::", "ID: "+status.getId()+", PRANK: "+status.getPrank());
        return status;
    }

    /*
     * Parse the response and make entries on database
     */
    @Override
    public void cmdResponse(JSONObject responseObject, String error, int page) {
        // Non-"1" codes are reported as errors and nothing is stored.
        if (!error.equals("1")){
            informUpdateError(page);
            return;
        }

        try {

            //get exclude list first
            if (responseObject.has("excludeList")) {
                // Ids the server lists as excluded are deleted locally before new data is saved.
                JSONArray jsonArray = responseObject.getJSONArray("excludeList");
                deleteRecordsByIdList(jsonArray, DATATYPE_STATUSES);
                Log.d("SC:Response()", "ExcludeList : " + jsonArray.toString());
            }

            JSONArray jsonArray;

            //PAYLOAD
            jsonArray = responseObject.getJSONObject("updates").getJSONArray("data");

            if (jsonArray.length()<1) {
                informUpdateListenersDone();
                informUpdateResponse(responseObject, error, page);
                return;
            }

            // All inserts run in one transaction.
            SQLiteDatabase db = daoMaster.getDatabase();
            db.beginTransaction();
            List<Object> list = new ArrayList<>();
            try {
                for (int i = 0; i < jsonArray.length(); i++) {

                    JSONObject model = jsonArray.getJSONObject(i);
                    Statuses status = getRecordFromJSON(model, true);
                    // Records that fail to parse are logged and skipped, so the list can be
                    // shorter than the array.
                    if (status!=null) list.add(status)  ;
                    else Log.e("SC:cmdResponse()", "Error:Can't Save ="+model.toString());
                }
            } catch (Exception e) {
                Log.e("NF:cmdResponse() ", "Error:"+e.getMessage());
            } finally {
                // The transaction is marked successful in finally even after an exception, so rows
                // inserted before it stay saved and are the ones listed.
                db.setTransactionSuccessful();
                db.endTransaction();
            }

            informUpdate(page, list);

        } catch (JSONException e) {
            Log.e("NF:cmdResponse() ", "Error:"+e.getMessage());
            informUpdateError(page);
            return;
        }


        //Server support for extra timestamp
        if (page==0) {
            // On page 0 the server "time" is saved under the fragment key; getPage sends it back
            // as dateCreated for later pages of the same fragment.
            String responseTime = responseObject.optString("time", "0");
            if (!responseTime.equals("0")) {
                String timekey = getPageOneTimeKey(mFragment);
                OyeSharedData.save(timekey, responseTime);
            }
        }

        //call update Response
        informUpdateResponse(responseObject, error, page);
    }

    //on Like
    public boolean onLike(Context context, final String id) {

        // A separate handler is created per action, so paging state in mCmdHandler is not touched.
        OyeCmdHandler cmdHandler = new OyeCmdHandler(context);
        Bundle bundle = new Bundle();
        bundle.putString("node", "statusStream");
        bundle.putString("id", id);

        return cmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_LIKE, null, bundle, new OyeCmdResponseHandler() {
            @Override
            public void cmdResponseError(Integer reasonCode, int page) {
                // An error refreshes listeners with no data and shows a message.
                informUpdate(0, null);
                OyeUtils.showInfo("Action could not be completed");
            }

            @Override
            public void cmdResponse(JSONObject responseObject, String error, int page) {
                cmdResponseLike (id, responseObject, error);
            }
        });

    }

    /**
     * The server's "status" is the new button label: "Unlike" means the status is now liked, so
     * the count rises, and "Like" lowers it but never below 0. E.g. likes "5" with "Unlike" gives
     * "6"; an empty count counts as "0".
     */
    private void cmdResponseLike(final String id, JSONObject responseObject, String error){

        if (!error.equals("1")) {
            OyeUtils.showInfo("Action can not be completed");
            return;
        }

        try {
            String btnLike = responseObject.getString("status");
            //update record
            if (id==null || id.length()<1) return;

            Statuses status = mStatusesDao.load(id);
            if (status==null) return;

            String likes = status.getLikes();
            if (likes == null || likes.length()<1) likes = "0";
            int iLikes = Integer.parseInt(likes);

            Log.v("SC::cmdResponseLike()", "Count: "+iLikes);
            if (btnLike.equals("Unlike")) {
                iLikes++;
            } else if (btnLike.equals("Like")) {
                if (iLikes>0) iLikes--;
            } else {
                // Any other label leaves the row unchanged.
                OyeUtils.showInfo("Action can not be completed");
                return;
            }

            Log.v("SC::cmdResponseLike()", "New count: "+iLikes+", Value: "+btnLike);
            status.setLikes("" + iLikes);
            status.setBtnLike(btnLike);
            mStatusesDao.insertOrReplace(status);

            //update parent feedback thread
             status.getDetails().updateFeedback(status);

        } catch (JSONException e) {
            Log.w("SC:likeCmdResponse()", "JSONException: "+e.getMessage());
        } catch (NumberFormatException e){
            // After a caught parse error, listeners are still refreshed below.
            Log.w("SC:likeCmdResponse()", "NumberFormatException: "+e.getMessage());
        }

        informUpdate(0, null);
    }

    //increase comment count on message
    public static void onCommentAdded(final String id) {
        try {
            //update record
            Statuses status = mStatusesDao.load(id);
            if (status==null) return;

            String comments = status.getComments();
            if (comments == null || comments.length()<1) comments = "0";
            int iComments = Integer.parseInt(comments);
            iComments++;

            status.setComments("" + iComments);
            mStatusesDao.insertOrReplace(status);

            //update parent feedback thread
            status.getDetails().updateFeedback(status);

        } catch (NumberFormatException e){
            Log.w("SC:onCommentAdded()", "NumberFormatException: "+e.getMessage());
        }
    }


    /**
     * Shows progress while the delete request runs and passes every outcome on to the caller's
     * listener; a failed request forwards the handler's own reason code.
     */
    public boolean deleteStatus(final Context context, final String id, final OyeCmdResponseHandler listener) {

        OyeCmdHandler cmdHandler = new OyeCmdHandler(context);
        cmdHandler.showProgress(true);
        Bundle apiParams = new Bundle();
        apiParams.putString("id", id);
        apiParams.putString("node", "statusStream");

        return cmdHandler.getJSONObjectPOST(OyeCmdHandler.CMD_SG_DELETE, null, apiParams, new OyeCmdResponseHandler() {
            @Override
            public void cmdResponseError(Integer reasonCode, int page) {
                listener.cmdResponseError(reasonCode, page);
            }

            @Override
            public void cmdResponse(JSONObject responseObject, String error, int page) {
                // The local row is deleted only when the server reports success; a refusal goes to
                // the caller's error handler.
                if (!error.equals("1")) {
                    // 404 is the reason code passed on for a server refusal.
                    listener.cmdResponseError(404, page);
                    return;
                }
                mStatusesDao.deleteByKey(id);
                listener.cmdResponse(responseObject, error, page);
            }
        });
    }
}
