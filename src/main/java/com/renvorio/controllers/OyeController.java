/*
 * Provides the shared base for data controllers that cache server data in a local SQLite database
 * through greenDAO and push results to registered listeners. initControllers opens the database
 * once and fills the static DAO fields that every controller and the static delete helpers use, so
 * it must run before any controller is constructed. The first controller built in a process starts
 * a background task that trims each cached table to its retention limit. Subclasses own the
 * listener list, and the inform methods fan each update, error, finish or raw response out to
 * every listener in order.
 */
package com.renvorio.controllers;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.renvorio.samvaad.DaoMaster;
import com.renvorio.samvaad.DaoSession;
import com.renvorio.samvaad.Gups;
import com.renvorio.samvaad.GupsDao;
import com.renvorio.samvaad.MemberPosts;
import com.renvorio.samvaad.MemberPostsDao;
import com.renvorio.samvaad.MessagesDao;
import com.renvorio.samvaad.Notifications;
import com.renvorio.samvaad.NotificationsDao;
import com.renvorio.samvaad.Statuses;
import com.renvorio.samvaad.StatusesDao;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class OyeController implements OyeCmdResponseHandler{
	public static final String APP_SQLDB_NAME="oyemms";
	/**
	 * Built from the runtime class, so each subclass logs under its own simple name.
	 */
	public final String TAG=this.getClass().getSimpleName();
	public static final int DATATYPE_GUPS=1;
	public static final int DATATYPE_STATUSES=2;
	public static final int DATATYPE_MESSAGES=3;
	public static final int DATATYPE_NOTIFICATIONS=4;
	public static final int PAGE_SIZE=7;
	protected OyeCmdHandler mCmdHandler;
	protected Context mContext;
	protected int mPage;
	protected int mCmdId;
	protected Bundle mParams;
	protected boolean mOfflineEnabled;
	protected static DaoMaster daoMaster;
	protected static DaoSession daoSession;
	public static GupsDao mGupsDao;
	public static MemberPostsDao mMemberPostsDao;
	public static StatusesDao mStatusesDao;
	public static MessagesDao mMessagesDao;
	public static NotificationsDao mNotificationsDao;

	/**
	 * Static, so the purge task is started at most once per process, by the first controller
	 * constructed.
	 */
	private static boolean mExtraRecordsPurged;
	private static final int MAX_STATUSES=550;
	private static final int MAX_GUPS=550;
	private static final int MAX_NOTIFICATIONS=550;
	private static final int MAX_POSTS=100;

	public static interface UpdateListener{
		public void onDataUpdate(int page,List<?> recordList);
		public void onDataUpdateError(int page);
		public void onDataUpdateFinished(int page);
		public void onCmdResponse(JSONObject jsObj,String result,int page);
	}

	/**
	 * Package-private, so only controllers in this package can extend it; offline use starts
	 * enabled until setOfflineDisabled is called.
	 */
	OyeController(Context cntx,int pageId){
		mPage=pageId;
		mContext=cntx;
		mCmdHandler = new OyeCmdHandler(cntx);
		mOfflineEnabled =true;
		if(mExtraRecordsPurged == false){
			mExtraRecordsPurged=true;
			new purgeExtraRecords().execute("");
		}
	}

	/**
	 * Clears the gups, statuses, messages and notifications tables, then clears the session cache
	 * so entities loaded earlier are not handed back after their rows are gone.
	 */
	private static void deleteAllRecords(){
		mGupsDao.deleteAll();
		mStatusesDao.deleteAll();
		mMessagesDao.deleteAll();
		mNotificationsDao.deleteAll();
		daoSession.clear();
	}

	public static void onLogout(){
		deleteAllRecords();
	}

	/**
	 * Deletes rows by string key in one transaction; a null or empty array returns before the
	 * transaction opens. DATATYPE_GUPS and unknown types match no branch, so nothing is deleted
	 * for them.
	 */
	public static void deleteRecordsByIdList(JSONArray idArray,int dataType){
		if(idArray == null || idArray.length() < 1)
			return;
		SQLiteDatabase db = daoMaster.getDatabase();
		db.beginTransaction();
		for( int i=0 ; i < idArray.length(); i++){
			try {
				if(dataType == DATATYPE_STATUSES){
					mStatusesDao.deleteByKey(idArray.getString(i));
				} else
				if(dataType == DATATYPE_MESSAGES){
					mMessagesDao.deleteByKey(idArray.getString(i));
				} else
				if(dataType == DATATYPE_NOTIFICATIONS){
					mNotificationsDao.deleteByKey(idArray.getString(i));
				}
			} catch (JSONException e) {
				Log.w("SC:deleteByIdList", "Failed to delete :"+dataType);
			}
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		// Drops cached entities so later queries reread the database instead of returning deleted
		// objects.
		daoSession.clear();
	}

	/**
	 * Default no-op and null-returning paging hooks; subclasses that page data override them.
	 */
	public void getPage(int pageNum,Bundle params) {}

	public List<?> getPage(int pageNum,int offset,Bundle params) { return null;}

	public List<?> getRecords(int count,int offset, Bundle params) {
		return null;
	}

	public void setCommandId(int cmdid){
		mCmdId = cmdid;
	}

	public int getPageSize(){
		return PAGE_SIZE;
	}

	/**
	 * The null check on daoMaster makes repeat calls no-ops, so the first call fixes the database
	 * and session for the whole process. The writable database stays open for the static DAOs to
	 * use.
	 */
	public static void initControllers(){
		if(daoMaster == null){
			DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(AppData.getAppContext(), APP_SQLDB_NAME, null);
			SQLiteDatabase db = helper.getWritableDatabase();
			daoMaster = new DaoMaster(db);
			daoSession = daoMaster.newSession();
			mGupsDao = daoSession.getGupsDao();
			mStatusesDao = daoSession.getStatusesDao();
			mMessagesDao = daoSession.getMessagesDao();
			mNotificationsDao = daoSession.getNotificationsDao();
			mMemberPostsDao = daoSession.getMemberPostsDao();
		}
	}

	public static GupsDao getGupsDao(){
		return mGupsDao;
	}

	public static MemberPostsDao getMemberPostsDao(){
		return mMemberPostsDao;
	}

	/**
	 * Stores the inverse, so passing true turns offline use off.
	 */
	public void setOfflineDisabled(boolean disable){
		mOfflineEnabled = !disable;
	}

	public boolean callInProgress(){
		return mCmdHandler.callInProgress();
	}

	/**
	 * The contains check keeps a listener from being registered twice and receiving each event
	 * twice.
	 */
	public void addUpdateListener(UpdateListener ul){
		List<UpdateListener> ulList=getUpdateListeners();
		if(!ulList.contains(ul))
			ulList.add(ul);
	}

	public void removeUpdateListener(UpdateListener ul){
		List<UpdateListener> ulList=getUpdateListeners();
		ulList.remove(ul);
	}

	/**
	 * Subclasses supply the list, which decides whether listeners are shared across instances of
	 * that subclass.
	 */
	public abstract List<UpdateListener> getUpdateListeners();

	@Override
	public void cmdResponseError(Integer errCode,int page){
		informUpdateError(page);
	}

	protected void informUpdate(int page,List<Object> objList){
		List<UpdateListener> ulList=getUpdateListeners();
		for(int i=0; i< ulList.size(); i++){
			ulList.get(i).onDataUpdate(page, objList);
		}
	}
	protected void informUpdateError(int page){
		List<UpdateListener> ulList=getUpdateListeners();
		for(int i=0; i< ulList.size(); i++){
			ulList.get(i).onDataUpdateError(page);
		}
	}
	/**
	 * Reports the controller's own page from construction, not a page passed in by the caller.
	 */
	protected void informUpdateListenersDone(){
		List<UpdateListener> ulList=getUpdateListeners();
		for(int i=0; i< ulList.size(); i++){
			ulList.get(i).onDataUpdateFinished(mPage);
		}
	}

	protected void informUpdateResponse(JSONObject jsObj,String result,int page){
		List<UpdateListener> ulList=getUpdateListeners();
		for(int i=0; i< ulList.size(); i++){
			ulList.get(i).onCmdResponse(jsObj,result, page);
		}
	}

	/**
	 * Releases the command handler and nulls it, so a second call skips the handler;
	 * callInProgress must not be called afterwards.
	 */
	public  void onDestroy(){
		if(mCmdHandler != null){
			mCmdHandler.onDestroy();
			mCmdHandler = null;
		}
		System.gc();
	}

	// Deletes locally cached records beyond the retention limits, newest kept first.
	private class purgeExtraRecords extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... arg0) {
			purgeExtraStatuses();
			purgeExtraNotifications();
			purgeExtraGups();
			purgeExtraPosts();
			return "";
		}
		@Override
		protected void onPostExecute(String result) {
		}

		/**
		 * Sorting newest first by Localtime and skipping MAX_STATUSES rows leaves only older rows,
		 * capped at MAX_POSTS per run. With 700 statuses, rows 551 to 650 are deleted and the
		 * remaining 50 wait for a later process start.
		 */
		void purgeExtraStatuses(){
			QueryBuilder<Statuses> statusQb= mStatusesDao.queryBuilder();
			statusQb.offset(MAX_STATUSES);
			statusQb.limit(MAX_POSTS);
			statusQb.orderDesc(StatusesDao.Properties.Localtime);
			List<Statuses> statusList =statusQb.list();
			Log.v("PESR","Extra Count = "+statusList.size());
			for(Statuses st:statusList){
				Log.v("PESR","DELETING = "+st.getId());
				mStatusesDao.delete(st);
			}
		}

		/**
		 * Same trim as statuses: keeps the newest 550 notifications and deletes at most 100 older
		 * ones per run.
		 */
		void purgeExtraNotifications(){
			QueryBuilder<Notifications> notificationQb= mNotificationsDao.queryBuilder();
			notificationQb.offset(MAX_NOTIFICATIONS);
			notificationQb.limit(MAX_POSTS);
			notificationQb.orderDesc(NotificationsDao.Properties.Localtime);
			List<Notifications> notificationList =notificationQb.list();
			Log.v("PENR","Extra Count = "+notificationList.size());
			for(Notifications no:notificationList){
				Log.v("PENR","DELETING = "+no.getId());
				mNotificationsDao.delete(no);
			}
		}

		/**
		 * Keeps the newest 550 gups by Localtime and deletes at most 100 beyond them per run.
		 */
		void purgeExtraGups(){
			QueryBuilder<Gups> gupsQb= mGupsDao.queryBuilder();
			gupsQb.offset(MAX_GUPS);
			gupsQb.limit(MAX_POSTS);
			gupsQb.orderDesc(GupsDao.Properties.Localtime);
			List<Gups> gupsList =gupsQb.list();
			Log.v("PENR","Extra Count = "+gupsList.size());
			for(Gups no:gupsList){
				Log.v("PENR","DELETING = "+no.getId());
				mGupsDao.delete(no);
			}
		}

		/**
		 * Member posts keep only the newest 100, and at most 10 older posts are deleted per run,
		 * so with 130 posts 20 remain beyond the limit afterwards.
		 */
		void purgeExtraPosts(){
			QueryBuilder<MemberPosts> memberPostsQb= mMemberPostsDao.queryBuilder();
			memberPostsQb.offset(MAX_POSTS);
			memberPostsQb.limit(10);
			memberPostsQb.orderDesc(MemberPostsDao.Properties.Localtime);
			List<MemberPosts> memberPostsList =memberPostsQb.list();
			Log.v("PEPR","Extra Count = "+memberPostsList.size());
			for(MemberPosts no:memberPostsList){
				Log.v("PEPR","DELETING = "+no.getId());
				mMemberPostsDao.delete(no);
			}
		}

	}

}
