package com.renvorio.samvaadlib;

import com.renvorio.samvaad.data.AppBrandData;
import com.renvorio.samvaad.data.AppData;
import com.renvorio.samvaad.network.OyeCmdHandler;
import com.renvorio.samvaad.network.OyeCmdResponseHandler;

import org.json.JSONObject;

public class NotificationsSyncMgr implements OyeCmdResponseHandler
{
	private boolean mRunning;
	protected OyeCmdHandler mCmdHandler;
	
	private static boolean mShowAlert;
	
	private static NotificationsSyncMgr mInstance;	
	public static NotificationsSyncMgr getInstance()
	{
		if (mInstance == null)
			mInstance = new NotificationsSyncMgr();
		
		return mInstance;
	}
	
	private NotificationsSyncMgr()
	{
		mCmdHandler = new OyeCmdHandler(AppData.getAppContext());
		mCmdHandler.setIgnoreError(true);
	}

	public void run()
	{
		if (!mRunning && AppData.isSignedIn())
		{
			String mTime = getMessageCountSyncTime();
			String nTime = getNotificationCountSyncTime();
			String vTime = getVideoCountSyncTime();
			String wTime = getWallCountSyncTime();
			
			String url = "/messageTime/" + mTime + "/notificationTime/" + nTime
					+ "/videoTime/" + vTime + "/wallTime/" + wTime;
			
			// 26: notification sync command
			mRunning = mCmdHandler.getJSONObject(OyeCmdHandler.CMD_SG_NOTIFICATIONS_COUNT,
													url, this);
		}
	}

	@Override
	public void cmdResponse(JSONObject json, String status, int reqCode)
	{
		mRunning = false;
		
		if (status.equals("1"))
		{
			String mCount = null, nCount = null, vCount = null, wCount = null;
			int imCount = 0, inCount = 0, iwCount = 0;

			if (json.has("videoCount"))
			{
				vCount = json.optString("videoCount", "0");
				if (Integer.parseInt(vCount) > 99)
					vCount = "99";
				OyeSharedData.save("video-count", vCount);
			}
			
			if (json.has("messageCount"))
			{
				mCount = json.optString("messageCount", "0");
				imCount = Integer.parseInt(mCount);
				if (imCount > 99)
					mCount = "99";
				OyeSharedData.save("message-count", mCount);
			}
			
			if (json.has("wallCount"))
			{
				wCount = json.optString("wallCount", "0");
				iwCount = Integer.parseInt(wCount);
				if (iwCount > 99)
					wCount = "99";
				OyeSharedData.save("wall-count", wCount);
			}
			
			if (json.has("notificationCount"))
			{
				nCount = json.optString("notificationCount", "0");
				inCount = Integer.parseInt(nCount);
				if (inCount > 99)
					nCount = "99";
				OyeSharedData.save("notification-count", nCount);
			}
					
			// update via text
			String via = json.optString("via", "");
			AppBrandData.setSharedViaText(via);
			
			if (mShowAlert)
			{
				mShowAlert = false;
				
				String alert = "", space = "";
				if (imCount > 0)
				{
					alert += mCount + " new messages"; 
					space = ", ";
				}
				if (iwCount > 0)
				{
					alert += space + wCount + " new wall-posts"; 
					space = ", ";
				}
				if (inCount > 0)
				{
					alert += space + nCount + " new notifictions"; 
				}
				
				if (alert.length() > 1)
				{
					OyeUtils.showInfo(alert);
				}
			}
		}
	}

	public static void setShowAlert(boolean state)
	{
		mShowAlert = state;
	}
	
	@Override
	public void cmdResponseError(Integer non200ResponseCode, int reqCode)
	{
		mRunning = false;
	}

	private String getMessageCountSyncKey()
	{
		String email = OyeSharedData.read("email");
		String key = email + "-" + "message-sync-time";
		return key;
	}

	private String getMessageCountSyncTime()
	{
		String messageTime = OyeSharedData.read(getMessageCountSyncKey(), "0");
		return messageTime;
	}
	
	public void resetMessagesCount(String syncTime)
	{
		OyeSharedData.save(getMessageCountSyncKey(), syncTime);
		OyeSharedData.save("message-count", "0");
	}
	
	private String getNotificationCountSyncKey()
	{
		String email = OyeSharedData.read("email");
		String key = email + "-" + "notification-sync-time";
		return key;
	}

	private String getNotificationCountSyncTime()
	{
		String notificationTime = OyeSharedData.read(getNotificationCountSyncKey(), "0");
		return notificationTime;
	}
	
	public void resetNotificationsCount(String syncTime)
	{
		OyeSharedData.save(getNotificationCountSyncKey(), syncTime);
		OyeSharedData.save("notification-count", "0");
	}
	
	private String getVideoCountSyncKey()
	{
		String email = OyeSharedData.read("email");
		String key = email + "-" + "video-sync-time";
		return key;
	}
	
	private String getVideoCountSyncTime()
	{
		String videoTime = OyeSharedData.read(getVideoCountSyncKey(), "0");
		return videoTime;
	}
	
	public void resetVideosCount(String syncTime)
	{
		OyeSharedData.save(getVideoCountSyncKey(), syncTime);
		OyeSharedData.save("video-count", "0");
	}
	
	private String getWallCountSyncKey()
	{
		String email = OyeSharedData.read("email");
		String key = email + "-" + "wall-sync-time";
		return key;
	}

	private String getWallCountSyncTime()
	{
		String wallTime = OyeSharedData.read(getWallCountSyncKey(), "0");
		return wallTime;
	}
	
	public void resetWallCount(String syncTime)
	{
		OyeSharedData.save(getWallCountSyncKey(), syncTime);
		OyeSharedData.save("wall-count", "0");
	}
}
