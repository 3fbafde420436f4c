/*
 * Keeps a local table of messages in step with the server, and sends, resends and deletes single
 * messages. Pages are fetched with POST requests. Each non-empty reply stores its rows in one
 * transaction and asks for the next page. An empty reply ends the chain, clears the refresh flag
 * and may save the server time, so later loads request only changes. Callers read rows back
 * through getRecords, either one conversation or the latest row of each conversation. The listener
 * list and the pending-send counter are static, so every instance shares them.
 */
package com.renvorio.controllers;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.gson.Gson;
import com.renvorio.samvaad.Messages;
import com.renvorio.samvaad.MessagesDao;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;
import com.renvorio.samvaadlib.GcmNotifyObject;
import com.renvorio.samvaadlib.OyeSharedData;
import com.renvorio.samvaadlib.OyeUtils;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesController extends OyeController {
	/**
	 * Static, so listeners registered through any instance are seen by all of them; the first
	 * constructor call creates the list.
	 */
	static protected ArrayList<UpdateListener> mUpdateListeners = null;

	static final public String MESG_CONVERSATION = "conversation";
	static final public String MESG_ALL = "all";
	static final public String MESSAGE_ID = "mid";
	static final public String FRIEND_ID = "fuid";
    static public final Long NEW_MSG_TMP_TIMESTAMP = Long.valueOf(0);
    static final public String SERVER_TIMESTAMP_DEFAULT = "0";

	/**
	 * Smallest message count implied by an empty page so far, where 0 means no empty page has been
	 * seen yet. The server time is saved only once the local table holds at least this many rows.
	 */
	private int mMinDownloadableMessages = 0;
	/**
	 * Server time from the last page-0 reply. It is saved under mPageOneTimeKey when paging ends,
	 * so the next load sends it as dateUpdated.
	 */
	private String mPageOneTime = SERVER_TIMESTAMP_DEFAULT;
	private String mPageOneTimeKey = "messages-time"; // key of the stored
														// server time
	private boolean mRefreshInProgress = false;
	private String mType; // all or conversation
	/**
	 * Counts sends started by resendPendingMessages that have not answered yet; while it is above
	 * zero, new resend rounds are skipped.
	 */
	private static int mCountSendInProgress = 0; // to control resend

	@Override
	public List<UpdateListener> getUpdateListeners() {
		return mUpdateListeners;
	}

	public MessagesController(Context context, String type) {
		super(context, 0);
		mType = type;
		mRefreshInProgress = false;
		mPageOneTime = SERVER_TIMESTAMP_DEFAULT;
		mPageOneTimeKey = "messages-time";
		if (mUpdateListeners == null) {
			mUpdateListeners = new ArrayList<UpdateListener>();
		}
	}

	@Override
	public void getPage(int page, Bundle param) {
		Log.i("MC:getPage()", "Page:" + page + ", Params:" + param.toString());
		// A paging chain is already running and requests its own further pages, so a second chain
		// is not started.
		if (mRefreshInProgress) {
			return;
		}
		loadPage(page);
	}

	/**
	 * Issues one to four POST requests for consecutive pages, each answered in cmdResponse. Four
	 * are sent only for page 0 of the "all" list with no stored server time, and one in every
	 * other case. For example, loadPage(0) on a fresh install asks for pages 0, 1, 2 and 3,
	 * leaving mPage at 3.
	 */
	private void loadPage(int page) {
		Log.i("MC:refreshPage()", "Refreshing Page from Server:" + page);
		mRefreshInProgress = true;
		int maxCalls = 4; // Initial Page
		if (page != 0) {
			maxCalls = 1;
		}

		String timeKey = OyeSharedData.read(mPageOneTimeKey,
				SERVER_TIMESTAMP_DEFAULT);
		// Copies mParams, which the three-argument getPage or getRecords set, so the keys added
		// here don't change the caller's bundle.
		Bundle appCallParams = new Bundle(mParams);
		if (!timeKey.equals(SERVER_TIMESTAMP_DEFAULT)) {
			// server can provide deltas
			maxCalls = 1;
			appCallParams.putString("dateUpdated", timeKey);
		}

		// only the "all" list asks for all messages and several pages
		if (mType.equals(MESG_ALL)) {
			appCallParams.putString("all", "1");
		} else {
			maxCalls = 1;
		}
		for (int i = 0; i < maxCalls; i++) {
			// mPage ends as the last page requested; cmdResponse continues from mPage + 1, not
			// from the page it received.
			mPage = page + i;
			mCmdHandler.setPage(mPage);
			boolean startGet = mCmdHandler.getJSONObjectPOST(
					OyeCmdHandler.CMD_SG_MESSAGES, "", appCallParams,
					this);
			// If the handler can't start a request, the remaining pages aren't requested and the
			// error is reported once, for the starting page.
			if (!startGet) {
				Log.i("MC:onRefreshPage()",
						"Refreshing Page from Server: No Network, Page" + page);
				informUpdateError(page);
				break;
			}
		}
	}

	@Override
	public List<Messages> getPage(int page, int offset, Bundle param) {
		mParams = param;
		// Only page 0 starts a server refresh; later pages come from the local table alone.
		if (page == 0) {
			mPage = page; // 0 only for Refresh
			Log.i("MC:getPage(()", "Get page from server: " + page);
			getPage(page, param);
		}
		// Returns whatever is stored when the query runs.
		return getRecords(PAGE_SIZE, offset, param);
	}

	@Override
	public List<Messages> getRecords(int count, int offset, Bundle param) {
		Log.i("MC:getRecords()", "IN:" + count + ", " + offset + ", "
				+ param.toString());
		mParams = param;
		QueryBuilder<Messages> builder = mMessagesDao.queryBuilder();
		builder.offset(offset);
		builder.limit(count);
		// With a friend id, rows sent either way between the user and that friend are returned.
		// Without one, only rows flagged IsLast are returned, a flag that resetLastMessage clears
		// on the previous latest row when a new message is sent.
		String friendID = mParams.getString(FRIEND_ID);
		if (friendID != null && friendID.length() > 0) {
			builder.where(builder.or(MessagesDao.Properties.ToId.eq(friendID),
					MessagesDao.Properties.FromId.eq(friendID)));
			Log.i("MC:getRecords()", "Friend ID : " + friendID);
		} else {
			builder.where(MessagesDao.Properties.IsLast.eq(true));
		}
		builder.orderDesc(MessagesDao.Properties.Timestamp);
		List<Messages> records = builder.list();
		Log.i("MC:getRecords()", "Record Count : " + records.size());
		return records;
	}

	/**
	 * Maps one server message object onto a Messages entity. When beInserted is true it also
	 * insert-or-replaces the entity by id, so a repeated id overwrites the stored row.
	 */
	static public Messages getRecordFromJSONObject(JSONObject record,
			boolean beInserted) {
		Messages message = new Messages();
		message.setId(OyeUtils.getValueForKey(record, "id"));
		message.setMessage(OyeUtils.getValueForKey(record, "message"));
		message.setFromId(OyeUtils.getValueForKey(record, "fromId"));
		message.setFromName(OyeUtils.getValueForKey(record, "fromName"));
		message.setFromPicURL(OyeUtils.getValueForKey(record, "fromPicURL"));
		message.setToId(OyeUtils.getValueForKey(record, "toId"));
		message.setToName(OyeUtils.getValueForKey(record, "toName"));
		message.setToPicURL(OyeUtils.getValueForKey(record, "toPicURL"));
		message.setDate(OyeUtils.getValueForKey(record, "date"));
		message.setIsLast(record.optBoolean("isLast"));
		message.setTimeTag(OyeUtils.getValueForKey(record, "timeKey"));
		// A timestamp that can't be parsed becomes 0.
		Long timeStamp = 0l;
		try {
			timeStamp = Long.parseLong(OyeUtils.getValueForKey(record,
					"timestamp"));
		} catch (NumberFormatException e) {
			timeStamp = 0l;
		}
		message.setTimestamp(timeStamp);
		// Overwrites the date read from the record with one derived from the timestamp.
		message.setDate(OyeUtils.getDisplayDate(timeStamp));
		if (beInserted) {
			mMessagesDao.insertOrReplace(message);
		}
		Log.i("MC-INSERT / UPDATE::",
				"ID: " + message.getId() + ", PRANK: " + message.getTimestamp());
		return message;
	}

	@Override
	public void cmdResponse(JSONObject jObject, String status, int page) {
		if (!(status.equals("1"))) {
			informUpdateError(page);
			mRefreshInProgress = false;
			return;
		}
		// Only the page-0 reply supplies the time that may later be saved as the delta key.
		if (page == 0) {
			mPageOneTime = jObject.optString("time", SERVER_TIMESTAMP_DEFAULT);
		}
		try {
			// Ids listed here are removed locally before new rows are stored.
			if (jObject.has("excludeList")) {
				JSONArray excludeList = jObject.getJSONArray("excludeList");
				StatusesController.deleteRecordsByIdList(excludeList, DATATYPE_MESSAGES);
				Log.d("SC:Response()", "ExcludeList : " + excludeList.toString());
			}
			JSONArray array = jObject.getJSONArray("messages");
			if (array.length() < 1) {
				mRefreshInProgress = false;
				// The count is the page index minus one, times the page size: an empty page 3 with
				// a page size of 20 gives 40. The first empty page sets the minimum and later ones
				// can only lower it. Page 0 gives -20, which max clamps to 0 on the first set but
				// min keeps otherwise.
				int count = (page - 1) * getPageSize();
				if (mMinDownloadableMessages < 1) {
					mMinDownloadableMessages = Math.max(count, 0);
				} else {
					mMinDownloadableMessages = Math.min(
							mMinDownloadableMessages, count);
				}
				if (mType.equals(MESG_ALL)) {
					// reset date to be used, - if Message count is sufficient
					if (!mPageOneTime.equals(SERVER_TIMESTAMP_DEFAULT)) {
						// The delta key is saved only once the local table holds at least the
						// minimum count, so later loads ask only for changes.
						if (getAllMessagesCount() >= mMinDownloadableMessages) {
							OyeSharedData.save(mPageOneTimeKey, mPageOneTime);
							Log.v("MC:cmdResponse() ", "TimeKey="
									+ mPageOneTime);
						}
					}
				}
				informUpdateResponse(jObject, status, page);
				informUpdateListenersDone();
				return;
			}
			// to get complete list
			loadPage(mPage + 1);
			SQLiteDatabase db = daoMaster.getDatabase();
			db.beginTransaction();
			List<Object> records = new ArrayList<Object>();
			try {
				for (int i = 0; i < array.length(); i++) {
					JSONObject anRecord = array.getJSONObject(i);
					Messages message = getRecordFromJSONObject(anRecord, true);
					if (message != null) {
						records.add(message);
					} else {
						Log.e("SC:cmdResponse()",
								"Error:Can't Save =" + anRecord.toString());
					}
				}
			} catch (Exception e) {
				Log.e("MC:cmdResponse() ", "Error:" + e.getMessage());
			} finally {
				// The commit sits in finally, so rows stored before an exception are kept rather
				// than rolled back.
				db.setTransactionSuccessful();
				db.endTransaction();
			}
			informUpdate(page, records);
		} catch (JSONException e) {
			// Reached when excludeList or messages is missing or not an array. The refresh flag is
			// cleared, and listeners still get informUpdateResponse below.
			OyeUtils.showInfo("Bad Response! Please retry..");
			Log.e("MC:cmdResponse: ", "" + e.getMessage());
			mRefreshInProgress = false;
		}
		informUpdateResponse(jObject, status, page);
	}

	@Override
	public void cmdResponseError(Integer errorCode, int page) {
		informUpdateError(page);
		mRefreshInProgress = false;
	}

	/************** Messages *******************/
	private Long getNewMessageTimeStamp() {
        // Seconds since the epoch, not milliseconds.
        return System.currentTimeMillis() / 1000L;
	}

	/**
	 * Clears the IsLast flag on the latest row of the conversation between the two ids, in either
	 * direction; nothing happens if no such row exists.
	 */
	private void resetLastMessage(String id1, String id2) {
		Log.i("resetLastMessage()", "" + id1 + ", " + id2);
		QueryBuilder<Messages> builder = mMessagesDao.queryBuilder();
		builder.limit(1);
		builder.where(builder.and(
				MessagesDao.Properties.IsLast.eq(true),
				builder.or(
						builder.and(MessagesDao.Properties.ToId.eq(id1),
								MessagesDao.Properties.FromId.eq(id2)),
						builder.and(MessagesDao.Properties.ToId.eq(id2),
								MessagesDao.Properties.FromId.eq(id1)))));
		List<Messages> records = builder.list();
		if (records.size() < 1) {
			return;
		}
		Messages record = records.get(0);
		if (record == null) {
			return;
		}
		Log.i("resetLastMessage()", "Before" + new Gson().toJson(record));
		record.setIsLast(false);
		mMessagesDao.insertOrReplace(record);
		Log.i("resetLastMessage()", "After" + new Gson().toJson(record));
	}

	public void sendMessage(final Messages message,
			final OyeCmdResponseHandler listener) {
		Bundle params = new Bundle();
		// A message whose id is already stored counts as a resend. It keeps its stored row and
		// timestamp, and the callbacks below never set its status to failed.
		final boolean isResend = (mMessagesDao.load(message.getId()) != null);
		if (!isResend) {
			Log.v("sendMessage()", "New message");
			// The previous latest row loses IsLast before the new row is stored with the current
			// time.
			resetLastMessage(message.getFromId(), message.getToId());
			message.setTimestamp(getNewMessageTimeStamp());
			mMessagesDao.insertOrReplace(message);
		}

		params.putString("toId", message.getToId());
		params.putString("content", message.getMessage());
		params.putString("tid", message.getId());
		params.putString("timeTag", message.getTimeTag());
		boolean startGet = mCmdHandler.getJSONObjectPOST(
				OyeCmdHandler.CMD_SG_NEWMESSAGE, null, params,
				new OyeCmdResponseHandler() {

					@Override
					public void cmdResponseError(Integer errorCode, int page) {
						// The status is written only on a change, so a message that already failed
						// isn't rewritten.
						if (!isResend && !message.getStatus().equals("failed")) {
							message.setStatus("failed");
							mMessagesDao.insertOrReplace(message);
						}
						listener.cmdResponseError(errorCode, page);
					}

					@Override
					public void cmdResponse(JSONObject jObject, String status,
							int page) {
						if (!(status.equals("1"))) {
							if (!isResend
									&& !message.getStatus().equals("failed")) {
								message.setStatus("failed");
								mMessagesDao.insertOrReplace(message);
							}
							// A non-success status reaches the caller as error code 404.
							listener.cmdResponseError(404, page);
						} else {
							String id = OyeUtils.getValueForKey(jObject, "tid");
							JSONObject messageObj = jObject
									.optJSONObject("message");
							// The temporary row keyed by the sent tid is swapped for the server's
							// record; a different tid leaves the local row untouched, and the
							// listener still hears of the reply.
							if (message.getId().equals(id) && messageObj != null) {
								Messages record = getRecordFromJSONObject(
										messageObj, false);
								// The server's row is stored before the temporary row is deleted
								// by key.
								mMessagesDao.insertOrReplace(record);
								mMessagesDao.deleteByKey(id);
								listener.cmdResponse(jObject, status, page);
							} else {
								if (!isResend) {
									OyeUtils.showInfoLong("Please refresh page..");
								}
								listener.cmdResponse(jObject, status, page);
							}
						}
					}
				});
		if (startGet == false) {
			// new Handler() binds to the calling thread's Looper, so with no network the failure
			// is still delivered on that thread.
			Handler handler = new Handler();
			Runnable delayedActions = new Runnable() {

				@Override
				public void run() {
					if (!isResend && !message.getStatus().equals("failed")) {
						message.setStatus("failed");
						mMessagesDao.insertOrReplace(message);
					}
					listener.cmdResponseError(404, 0);
				}
			};
			// New messages report the failure after 1500 ms; resends report it after 1 ms.
			if (!isResend) {
				handler.postDelayed(delayedActions, 1500);
			} else {
				handler.postDelayed(delayedActions, 1);
			}
		}
	}

	/**
	 * Reads a push payload from the intent extras. A valid message is insert-or-replaced by id and
	 * returned; anything else yields null.
	 */
	public Messages processBroadcastReceive(Context context, Intent intent) {
		Messages message = null;
		Bundle extras = intent.getExtras();
		GcmNotifyObject pnObject = new GcmNotifyObject(extras);
		if (!pnObject.isMessage()) {
			Log.v("MC-BR", "Not a Message");
		} else {
			GcmNotifyObject.NotifyMessage data = pnObject.getMessage();
			if (data == null) {
				Log.v("MC-BR", "Bad data in message");
			} else {
				message = data.getMessage();
				mMessagesDao.insertOrReplace(message);
			}
		}
		return message;
	}

	public void deleteMessage(final Messages message,
			final OyeCmdResponseHandler listener) {
		// Messages still "sending" or "failed" are deleted locally at once, and success is
		// reported with an empty object and status "1".
		if ("sending".equals(message.getStatus()) || "failed".equals(message.getStatus())) {
			mMessagesDao.delete(message);
			listener.cmdResponse(new JSONObject(), "1", 0);
			return;
		}
		Bundle params = new Bundle();
		params.putString("id", message.getId());
		params.putString("node", "messages");
		boolean cmdSent = mCmdHandler.getJSONObjectPOST(
				OyeCmdHandler.CMD_SG_DELETE, null, params,
				new OyeCmdResponseHandler() {

					@Override
					public void cmdResponseError(Integer errorCode, int page) {
						listener.cmdResponseError(errorCode, page);
					}

					@Override
					public void cmdResponse(JSONObject responseObject,
							String status, int page) {
						// The local row is deleted only when the server reports success.
						if (!status.equals("1")) {
							listener.cmdResponseError(404, page);
							return;
						}
						mMessagesDao.delete(message);
						listener.cmdResponse(responseObject, status, page);
					}
				});
		// Offline, the listener is not called; the user only sees a notice.
		if (cmdSent == false) {
			Log.v("deleteMessage()", "Offline");
			OyeUtils.showInfo("You are Offline");
		}
	}

	/**
	 * Sends again the stored messages that failed or are still sending.
	 * 
	 * @param context
	 */
	public static void resendPendingMessages(Context context) {
		if (mCountSendInProgress > 0) {
			return;
		}
		final MessagesController controller = new MessagesController(context,
				MESG_CONVERSATION);
		// Selects up to 25 pending messages, oldest first.
		QueryBuilder<Messages> builder = mMessagesDao.queryBuilder();
		builder.offset(0);
		builder.limit(25);
		builder.orderAsc(MessagesDao.Properties.Timestamp);
		builder.where(builder.or(
				MessagesDao.Properties.Status.eq("failed"),
				MessagesDao.Properties.Status.eq("sending")));
		List<Messages> records = builder.list();
		for (int i = 0; i < records.size(); i++) {
			final int index = i;
			// The counter is incremented before each send and decremented in both callbacks, so it
			// returns to zero once every send has answered.
			mCountSendInProgress += 1;
			Log.v("resendPendingMessages()", "Sending : " + i);
			controller.sendMessage(records.get(i), new OyeCmdResponseHandler() {

				@Override
				public void cmdResponse(JSONObject responseObject,
						String status, int page) {
					mCountSendInProgress -= 1;
					Log.v("resendMessages()", "Success : " + index);
				}

				@Override
				public void cmdResponseError(Integer errorCode, int page) {
					mCountSendInProgress -= 1;
					Log.v("resendMessages()", "Failed : " + index);
				}
			});
		}
	}

	public static void refreshAllMessages() {
		// Wipes all rows, clears the session's cached entities and resets the stored server time,
		// so the next page-0 load requests the full list without dateUpdated.
		mMessagesDao.deleteAll();
		daoSession.clear();
		OyeSharedData.save("messages-time", SERVER_TIMESTAMP_DEFAULT);
	}

	/**
	 * Loads every row just to count them; the count is compared with mMinDownloadableMessages.
	 */
	int getAllMessagesCount() {
		QueryBuilder<Messages> builder = mMessagesDao.queryBuilder();
		List<Messages> records = builder.list();
		return records.size();
	}
}
