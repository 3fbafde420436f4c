/*
 * Holds one message record with fifteen nullable fields, and DaoSession registers it as the entity
 * of MessagesDao. Besides the empty and key-only constructors, a positional constructor sets every
 * field, and each field has a plain getter and setter.
 */
package com.renvorio.samvaad;

/**
 * A plain Java object to hold the database entity.
 */
public class Messages {

    /**
     * All fields are boxed types or String, so any of them may be null, including id.
     */
    private String id;
    private Long localtime;
    private Long timestamp;
    private String message;
    private String fromId;
    private String fromName;
    private String fromPicURL;
    private String toId;
    private String toName;
    private String toPicURL;
    private String date;
    private String showFrom;
    private String status;
    private Boolean isLast;
    private String timeTag;

    public Messages() {
    }

    /**
     * Sets only id; every other field stays null until a setter is called.
     */
    public Messages(String id) {
        this.id = id;
    }

    /**
     * Arguments map by position, each snake_case parameter to its camelCase field, so from_pic_url
     * goes to fromPicURL; most of them are String, so swapping two arguments still compiles but
     * stores values in the wrong fields.
     */
    public Messages(String id, Long localtime, Long timestamp, String message, String from_id, String from_name, String from_pic_url, String to_id, String to_name, String to_pic_url, String date, String show_from, String status, Boolean is_last, String timeTag) {
        this.id = id;
        this.localtime = localtime;
        this.timestamp = timestamp;
        this.message = message;
        this.fromId = from_id;
        this.fromName = from_name;
        this.fromPicURL = from_pic_url;
        this.toId = to_id;
        this.toName = to_name;
        this.toPicURL = to_pic_url;
        this.date = date;
        this.showFrom = show_from;
        this.status = status;
        this.isLast = is_last;
        this.timeTag = timeTag;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Long getLocaltime() {
        return localtime;
    }

    public void setLocaltime(Long localtime) {
        this.localtime = localtime;
    }

    public Long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Long timestamp) {
        this.timestamp = timestamp;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getFromName() {
        return fromName;
    }

    public void setFromName(String fromName) {
        this.fromName = fromName;
    }

    public String getFromPicURL() {
        return fromPicURL;
    }

    public void setFromPicURL(String fromPicURL) {
        this.fromPicURL = fromPicURL;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public String getToName() {
        return toName;
    }

    public void setToName(String toName) {
        this.toName = toName;
    }

    public String getToPicURL() {
        return toPicURL;
    }

    public void setToPicURL(String toPicURL) {
        this.toPicURL = toPicURL;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getShowFrom() {
        return showFrom;
    }

    public void setShowFrom(String showFrom) {
        this.showFrom = showFrom;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns the boxed value, which may be null; unboxing it directly in a condition would throw
     * NullPointerException.
     */
    public Boolean getIsLast() {
        return isLast;
    }

    public void setIsLast(Boolean isLast) {
        this.isLast = isLast;
    }

    public String getTimeTag() {
        return timeTag;
    }

    public void setTimeTag(String timeTag) {
        this.timeTag = timeTag;
    }

}
