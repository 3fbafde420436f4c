package com.renvorio.samvaadlib;

import com.renvorio.samvaad.network.OyeCmdHandler;

public class OyeConstants
{
	public static final int PICK_IMAGE_FROM_GALLERY = 100;
	
	public static final boolean showSettingsMenu = false;

	public static final String CMD_RES_NOK_MESG = "Request could not be processed";
	public static final String CMD_JOIN_NOK_MESG = "Request could not be processed";
	public static final String CMD_POSTCOMMENT_NOK_MESG = "Comment could not be posted";
	public static final String CMD_POSTSTATUS_NOK_MESG = "Update could not be posted";
	public static final String CMD_PARSE_NOK_MESG = "Bad Response! Please retry..";
	public static final String CMD_NETWORK_OFFLINE = "You are offline";

	public static String getCmdReqTag(int cmdReq)
	{
		String tag;
		
		switch (cmdReq)
		{
		case OyeCmdHandler.CMD_SG_LOGIN:
			tag = "login";
			break;

		case OyeCmdHandler.CMD_SG_UPDATES:
			tag = "updates";
			break;

		case OyeCmdHandler.CMD_SG_MEMBERS:
			tag = "members";
			break;

		case OyeCmdHandler.CMD_SG_LIKE:
			tag = "like";
			break;

		case OyeCmdHandler.CMD_SG_POSTCOMMENT:
			tag = "postcomment";
			break;

		case OyeCmdHandler.CMD_SG_POSTSTATUS:
			tag = "poststatus";
			break;

		case OyeCmdHandler.CMD_SG_STATUS:
			tag = "status";
			break;

		case OyeCmdHandler.CMD_SG_MEMBER:
			tag = "member";
			break;

		case OyeCmdHandler.CMD_SG_NEW_UPDATES:
			tag = "new-updates";
			break;

		case OyeCmdHandler.CMD_SG_GROUPS:
			tag = "groups";
			break;

		case OyeCmdHandler.CMD_SG_GROUP:
			tag = "group";
			break;

		case OyeCmdHandler.CMD_SG_JOIN:
			tag = "join";
			break;

		case OyeCmdHandler.CMD_SG_REJOIN:
			tag = "rejoin";
			break;

		case OyeCmdHandler.CMD_SG_MESSAGES:
			tag = "messages";
			break;

		case OyeCmdHandler.CMD_SG_NEWMESSAGE:
			tag = "newmessages";
			break;

		case OyeCmdHandler.CMD_SG_ZONES_DATA:
			tag = "zones-data";
			break;

		case OyeCmdHandler.CMD_SG_SIGNUP:
			tag = "signup";
			break;

		case OyeCmdHandler.CMD_MY_PROFILE:
			tag = "my-profile";
			break;

		case OyeCmdHandler.CMD_SG_LOGOUT:
			tag = "logout";
			break;

		case OyeCmdHandler.CMD_SG_MEMBER_STATUS:
			tag = "member-status";
			break;

		case OyeCmdHandler.CMD_SG_DELETE:
			tag = "delete";
			break;

		case OyeCmdHandler.CMD_OYE:
			tag = "oye";
			break;

		default:
			tag = "oye";
			break;
		}
		
		return tag;
	}

	public static String getHelpURL()
	{
		return "http://help-portal.example/group/help/om/help";
	}
	
	public static final String SAMVAAD_IMG_DIR = "/RenvoRio/Media/Samvaad";
	
	public static final String BMA_FRAGMENT_REGIONAL = "member_regional";
	public static final String BMA_FRAGMENT_BYRANK = "member_byrank";
	public static final String BMA_FRAGMENT_ALL = "member_all";
	public static final String BMA_FRAGMENT_BROWSE = "member_browse";
	
	// GCM
	public static final String GcmReceiveAction = "com.google.android.c2dm.intent.RECEIVE";
	public static final String OyeReceiveAction = "com.renvorio.samvaadlib.message.CATCH";
	
	// broadcast receiver priorities
	public static final int BRECEIVER_CONVERSATION_VIEW_PRIORITY = 4;
	public static final int BRECEIVER_APP_VIEW_PRIORITY = 2;
	
	// navigation
	public static final String NAV_DRAWER_AUTO_OPEN = "drawer-auto-open";
	public static final String UP_NAVIGATION_CREATE_PARENT = "createParentForUpNavigation";
	public static final String UPDATES_HIDE_SEARCH_VIEW = "update-hide-search-view";
	public static final String UPDATES_SEARCH_VIEW_COUNT = "update-search-view-count";
	
	public static final String AUTH_STATE_SIGNED_IN = "signed-in";
	public static final String AUTH_STATE_SIGNED_OUT = "signed-out";
	public static final String AUTH_STATE_SIGN_OUT = "sign-out";
	
	// files
	public static final String FILE_SG_DATA = "sg_data.txt";
	public static final String FILE_SG_DATA_ACTIVE = "sg_data_active.txt";
	public static final String FILE_SG_PROFILE_DATA = "sg_profile_data.txt";
	public static final String FILE_VERSION_DATA = "version_data.txt";
	public static final String FILE_MY_GUP = "sg_my_gup_data.txt";
	public static final String FILE_SG_GUIDELINES = "sg_guidelines.txt";
	public static final String FILE_ZONES_DATA = "zones_data.txt";
	public static final String FILE_NEW_APP_INFO = "app_info.txt";
	
	public static final String TEXT_SELECT_STATE = "Select State";
	public static final String TEXT_SELECT_MEDIUM = "Select MP Region";
	public static final String TEXT_SELECT_SMALL = "Select MLA Region";
	public static final String TEXT_SELECT_DISTRICT = "Select District";
	public static final String TEXT_ALL_STATES = "All States";
	public static final String TEXT_ALL_MEMBERS = "All Members";
}
