package com.renvorio.samvaad.network;

import org.json.JSONObject;

/**
 * This interface, when implemented by caller, provides a call-back method in the UI class or
 * to handle all responses from the server.
 *
 * Caller can overriding the appropriate method and provide customized behaviour. For example,
 * may wish to open a different alert box, or call custom UI code.
 *
 * cmdResponse(): Handle all responses (JSON call back)
 * cmdResponseError(): Handle request errors
 */
public interface OyeCmdResponseHandler {

  public void cmdResponse(JSONObject response, String result, int page);

  /**
   * handle a failed request.
   * Caller should display appropriate message to the user for this error.
   */
  public void cmdResponseError(Integer errorCode, int page);

}
