/*
 * Turns an incoming push-notification Bundle into a typed, read-only object and decides whether
 * the notification is meant for this device's user. The constructor does all the work. It reads
 * the "type" key. For anything other than a Samvaad broadcast, it also requires a signed-in user
 * whose id appears in the "owner" list, unless the owner is "multicast". Only then does it build
 * the one payload object that matches the type. Callers should check isMyNotification and the
 * is... predicates or getType before reading a payload getter, because every other payload getter
 * returns null. showToast turns the Message, Update and Approval payloads into a one-line toast.
 */
package com.renvorio.samvaadlib;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.renvorio.samvaad.Messages;
import com.renvorio.samvaad.data.AppData;

import org.json.JSONArray;
import org.json.JSONException;

public class GcmNotifyObject {
	/**
	 * The type field is only ever assigned one of these constant instances, never the string read
	 * from the Bundle, so the is... methods below can compare by reference.
	 */
	public static final String GCM_TYPE_SAMVAAD = "Samvaad";
	public static final String GCM_TYPE_MESSAGE = "Message";
	public static final String GCM_TYPE_COMMENT = "MemberComment";
	public static final String GCM_TYPE_LIKE = "MemberLike";
	public static final String GCM_TYPE_UPDATE = "MemberUpdate";
	public static final String GCM_TYPE_APPROVAL = "MemberApproval";
	public static final String GCM_TYPE_UNKNOWN = "Unknown";

	private String mNotificationType;
	/**
	 * Becomes true only after the constructor's checks pass. It stays false when the type is
	 * missing, the user is not signed in, the owner is missing, no owner id matches, or the owner
	 * list is not valid JSON.
	 */
	private boolean mMyNotification;
	private Bundle mExtras;
	private NotifyComment mComment;
	private NotifySamvaad mSamvaad;
	private NotifyUpdate mUpdate = null;
	private NotifyApproval mApproval = null;
	private NotifyMessage mMessage = null;

	public GcmNotifyObject(Bundle bundle) {
		mExtras = bundle;
		mMyNotification = false;
		// Defaults are set before any check, so every early return leaves an object that reports
		// Unknown and is not mine.
		mNotificationType = GCM_TYPE_UNKNOWN; 
        String notificationType = bundle.getString("type"); 
        if (notificationType == null) {
            Log.w("GNO", "Notification Type is not specified");
            return;
        } 
        
		// Samvaad notifications skip both the sign-in check and the owner check, so they are
		// accepted even when nobody is signed in.
		if(notificationType.equals(GCM_TYPE_SAMVAAD)) {
			mMyNotification = true;
			mNotificationType = GCM_TYPE_SAMVAAD;
			mSamvaad = new NotifySamvaad(bundle);
		} else {
		    // We need signin for all the types: Comment, Message, MemberUpdate and Approval
			if (AppData.isSignedIn() == false) {
				Log.w("GNO", "User is not signed in");
				return;
			}
			
			// The owner value is either the literal "multicast", which goes to every signed-in
			// user, or a JSON array of user ids. For example, owner ["u7","u9"] with signed-in id
			// "u9" matches at i=1 and the loop stops there.
			String owner = bundle.getString("owner");
			Log.v("GNO", "Owner String: "+owner);
			if(owner==null) {
				Log.e("GNO", "Can't get Notification Owner");
				return;
			}
			if(! owner.equals("multicast")) {
			    // Not a multicast notification message, check matching user
				String ownerId = AppDataMemberProfile.getUserId();
				try {
				    boolean foundMatch = false;
					JSONArray owners = new JSONArray(owner); 
					for(int i=0; i< owners.length(); i++) {
						String oid = owners.getString(i);
						Log.v("GNO", "i="+i+" OwnerId: "+oid);
						if(ownerId.equals(oid)) {
							Log.v("GNO", "Match Found!!! i="+i+" OwnerId: "+oid);
							foundMatch = true;
							break;
						}
					}
					if(! foundMatch) {
						Log.w("GNO", "Owner is not signed in");
						Log.w("GNO", "To:"+owner+" SignInUser:"+ownerId);
						return;
					}
				} 
				catch (JSONException e) {
					// An owner string that is neither "multicast" nor a JSON array of strings,
					// such as a bare "u9", lands here, and the notification is rejected.
					Log.e("GNO", "Can't get Owners: "+e.getMessage());
					return;
				}
			}
			
			// This is set before the type dispatch. An owner-matched notification whose type is
			// not in the list below therefore counts as mine, but keeps type Unknown and has no
			// payload.
			mMyNotification = true;
			if(notificationType.equals(GCM_TYPE_COMMENT)) {
				mNotificationType = GCM_TYPE_COMMENT;
				mComment = new NotifyComment(bundle);
			} else if(notificationType.equals(GCM_TYPE_LIKE)) {
				// Likes reuse NotifyComment and share mComment with comments. There is no isLike,
				// so callers need getType to tell a like from a comment.
				mNotificationType = GCM_TYPE_LIKE;
				mComment = new NotifyComment(bundle);
			} else if(notificationType.equals(GCM_TYPE_MESSAGE)) {
				mNotificationType = GCM_TYPE_MESSAGE;
				mMessage = new NotifyMessage(bundle);
			} else if(notificationType.equals(GCM_TYPE_UPDATE)) {
				mNotificationType = GCM_TYPE_UPDATE;
				mUpdate = new NotifyUpdate(bundle);
			} else if(notificationType.equals(GCM_TYPE_APPROVAL)) {
				mNotificationType = GCM_TYPE_APPROVAL;
				mApproval = new NotifyApproval(bundle);
			}
		}			
	}

	public boolean isMyNotification() {
		return mMyNotification;
	}
	
	public Bundle getExtras() {
		return mExtras;
	}
	
	public String getType() {
		if(mNotificationType == null) return "";
		return mNotificationType;
	}
	
	public boolean isSamvaad() {
		// Returns true only for an object whose constructor accepted a Samvaad notification. The
		// same reference comparison is used by the other predicates below.
		if(mNotificationType == GCM_TYPE_SAMVAAD) return true;
		return false;
	}
	
	public boolean isComment() {
		if(mNotificationType == GCM_TYPE_COMMENT) return true;
		return false;
	}
	
	public boolean isMessage() {
		if(mNotificationType == GCM_TYPE_MESSAGE) return true;
		return false;
	}
	
	public boolean isUpdate() {
		if(mNotificationType == GCM_TYPE_UPDATE) return true;
		return false;
	}
	
	public boolean isApproval() {
		if(mNotificationType == GCM_TYPE_APPROVAL) return true;
		return false;
	}
	
	public NotifySamvaad getSamvaad() {
		return mSamvaad;
	}
	
	public NotifyComment getComment() {
		return mComment;
	}
	
	public NotifyMessage getMessage() {
		return mMessage;
	}
	
	public NotifyUpdate getUpdate() {
		return mUpdate;
	}
	
	public NotifyApproval getApproval() {
		return mApproval;
	}
	
	//=========================================================================
	//       NotifySamvaad
	//=========================================================================
	public static class NotifySamvaad {
		/**
		 * Every field is copied from the Bundle key of the same name.
		 */
		public String id = null;
		public String sgId  = null;
		public String sgName = null;
		public String sgPicURL = null;
		public String fromId = null;
		public String fromName = null;
		public String fromTitle = null;
		public String date = null;
		public String message = null;
		/**
		 * The constructor always overwrites this default with the Bundle's "alert" value.
		 */
		public String alert = "1";
	
		NotifySamvaad(Bundle data) {
			id = OyeUtils.getValueForKey(data, "id");
			sgId = OyeUtils.getValueForKey(data, "sgId");
			sgName = OyeUtils.getValueForKey(data, "sgName");		
			sgPicURL = OyeUtils.getValueForKey(data, "sgPicURL");
			fromId = OyeUtils.getValueForKey(data, "fromId");
			fromName = OyeUtils.getValueForKey(data, "fromName");
			fromTitle = OyeUtils.getValueForKey(data, "fromTitle");
			date = OyeUtils.getValueForKey(data, "date");
			message = OyeUtils.getValueForKey(data, "message");
			alert = OyeUtils.getValueForKey(data, "alert");
		}
	}

	//=========================================================================
	//   Notify Comment and Like
	//=========================================================================
	public static class NotifyComment {
		public String id = null;
		public String sgId  = null;
		public String statusPicURL = null;
		public String fromId = null;
		public String fromName = null;
		public String fromTitle = null;
		public String fromPicURL = null;
		public String date = null;
		public String message = null;
		public String alert = "1";
		
		NotifyComment(Bundle data) {
			id = OyeUtils.getValueForKey(data, "id");
			sgId = OyeUtils.getValueForKey(data, "sgId");
			// The comment payload stores the Bundle's "sgPicURL" under the name statusPicURL.
			// Senders must keep using the sgPicURL key.
			statusPicURL = OyeUtils.getValueForKey(data, "sgPicURL");
			fromId = OyeUtils.getValueForKey(data, "fromId");
			fromName = OyeUtils.getValueForKey(data, "fromName");
			fromTitle = OyeUtils.getValueForKey(data, "fromTitle");
			fromPicURL = OyeUtils.getValueForKey(data, "fromPicURL");
			date = OyeUtils.getValueForKey(data, "date");
			message = OyeUtils.getValueForKey(data, "message");
			alert = OyeUtils.getValueForKey(data, "alert");
		}
	}

	//=========================================================================
	//    NotifyMessage
	//========================================================================= 
	public static class NotifyMessage {
		/**
		 * Wraps the fields in a Messages instance, so a received message can be handled like one
		 * loaded elsewhere in the app.
		 */
		public Messages message = new Messages();
		
		NotifyMessage(Bundle data) {
			message.setId(OyeUtils.getValueForKey(data, "id"));
			message.setMessage(OyeUtils.getValueForKey(data, "message"));
			message.setFromId(OyeUtils.getValueForKey(data, "fromId"));
			message.setFromName(OyeUtils.getValueForKey(data, "fromName"));
			message.setFromPicURL(OyeUtils.getValueForKey(data, "fromPicURL"));
			message.setToId(OyeUtils.getValueForKey(data, "toId"));
			message.setToName(OyeUtils.getValueForKey(data, "toName"));
			message.setToPicURL(OyeUtils.getValueForKey(data, "toPicURL"));
			message.setDate(OyeUtils.getValueForKey(data, "date"));
			message.setShowFrom(OyeUtils.getValueForKey(data, "showFrom"));
			// Bundle.getBoolean yields false when "isLast" is absent or not a boolean.
			message.setIsLast(data.getBoolean("isLast"));
			// The time tag is read from the key "timeKey", not "timeTag".
			message.setTimeTag(OyeUtils.getValueForKey(data, "timeKey"));
			message.setTimestamp(0L);
			try {
			    String ts = OyeUtils.getValueForKey(data, "timestamp");
				message.setTimestamp(Long.parseLong(ts));
			}
			catch(NumberFormatException ex) {
				Log.w("MC-Exception::","Message: " + ex.getMessage());
				Log.w("MC-Exception::","Model: " + data.toString()); 
			}
		}
		
		public Messages getMessage() {
			return message;
		}
	}

	//=========================================================================
	//       NotifyUpdate
	//=========================================================================
	public static class NotifyUpdate {
		/**
		 * Unlike the Samvaad and comment payloads, this one has no alert field.
		 */
		public String id = null;
		public String sgId  = null;
		public String sgName = null;
		public String sgPicURL = null;
		public String fromId = null;
		public String fromName = null;
		public String fromTitle = null;
		public String fromPicURL = null;
		public String date = null;
		public String message = null;
	
		NotifyUpdate(Bundle data) {
			id = OyeUtils.getValueForKey(data, "id");
			sgId = OyeUtils.getValueForKey(data, "sgId");
			sgName = OyeUtils.getValueForKey(data, "sgName");		
			sgPicURL = OyeUtils.getValueForKey(data, "sgPicURL");
			fromId = OyeUtils.getValueForKey(data, "fromId");
			fromName = OyeUtils.getValueForKey(data, "fromName");
			fromTitle = OyeUtils.getValueForKey(data, "fromTitle");
			fromPicURL = OyeUtils.getValueForKey(data, "fromPicURL");
			date = OyeUtils.getValueForKey(data, "date");
			message = OyeUtils.getValueForKey(data, "message");
		}
	}

	//=========================================================================
	//       NotifyApproval
	//=========================================================================
	public static class NotifyApproval {
		/**
		 * Holds the same keys as NotifyUpdate. It is kept as a separate type so callers branch on
		 * the notification type.
		 */
		public String id = null;
		public String sgId  = null;
		public String sgName = null;
		public String sgPicURL = null;
		public String fromId = null;
		public String fromName = null;
		public String fromTitle = null;
		public String fromPicURL = null;
		public String date = null;
		public String message = null;
	
		NotifyApproval(Bundle data) {
			id = OyeUtils.getValueForKey(data, "id");
			sgId = OyeUtils.getValueForKey(data, "sgId");
			sgName = OyeUtils.getValueForKey(data, "sgName");		
			sgPicURL = OyeUtils.getValueForKey(data, "sgPicURL");
			fromId = OyeUtils.getValueForKey(data, "fromId");
			fromName = OyeUtils.getValueForKey(data, "fromName");
			fromTitle = OyeUtils.getValueForKey(data, "fromTitle");
			fromPicURL = OyeUtils.getValueForKey(data, "fromPicURL");
			date = OyeUtils.getValueForKey(data, "date");
			message = OyeUtils.getValueForKey(data, "message");
		}
	}

	public void showToast() {
		String mesg;
		// Only Message, Update and Approval produce a toast. The matching payload is never null
		// here, because the constructor creates it whenever it assigns that type. For a Message
		// from fromName "X" with text "Hi", the toast reads "X: Hi".
		if(mNotificationType == GCM_TYPE_MESSAGE) {
			mesg = mMessage.message.getFromName() + ": " + mMessage.message.getMessage(); 
		}
		else
		if(mNotificationType == GCM_TYPE_UPDATE) {
			// An Update with message "Meet at 5" from fromName "Y" reads "Meet at 5 -Y". An
			// Approval also adds the group name in front, giving "G: Meet at 5 -Y".
			mesg = mUpdate.message + " -" + mUpdate.fromName; 
		}
		else
		if(mNotificationType == GCM_TYPE_APPROVAL) {
			mesg = mApproval.sgName + ": " + mApproval.message + " -" + mApproval.fromName; 
		} 
		else {
			// Samvaad, Comment, Like and Unknown notifications only get this log line and no
			// toast.
			Log.w("GNO","ShowToast: Notification type - "+mNotificationType);
			return;
		}
		// Uses the application context from AppData, so a toast can be shown without any activity
		// reference.
		Toast.makeText(AppData.getAppContext(), mesg, Toast.LENGTH_LONG).show();
	}
}
