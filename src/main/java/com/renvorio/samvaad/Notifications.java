/*
 * Holds one notification record with twelve nullable fields, and DaoSession registers it as the
 * entity of NotificationsDao. It offers an empty constructor, a key-only constructor and a
 * positional one that sets all fields, plus a getter and setter per field, with no other logic.
 */
package com.renvorio.samvaad;

/**
 * A plain Java object to hold the database entity.
 */
public class Notifications {

    /**
     * Both time values are Long and every other field is a String, so a missing value is held as
     * null rather than as a default.
     */
    private String id;
    private Long localtime;
    private Long timestamp;
    private String actor;
    private String actorPic;
    private String fromTitle;
    private String details;
    private String target;
    private String targetNodeType;
    private String date;
    private String notificationPic;
    private String sgId;

    public Notifications() {
    }

    /**
     * Sets only id, leaving the other eleven fields null.
     */
    public Notifications(String id) {
        this.id = id;
    }

    /**
     * Arguments are assigned by position in declaration order; ten of them are String, so two
     * swapped String arguments still compile but fill the wrong fields.
     */
    public Notifications(String id, Long localtime, Long timestamp, String actor, String actorPic, String fromTitle, String details, String target, String targetNodeType, String date, String notificationPic, String sgId) {
        this.id = id;
        this.localtime = localtime;
        this.timestamp = timestamp;
        this.actor = actor;
        this.actorPic = actorPic;
        this.fromTitle = fromTitle;
        this.details = details;
        this.target = target;
        this.targetNodeType = targetNodeType;
        this.date = date;
        this.notificationPic = notificationPic;
        this.sgId = sgId;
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

    public String getActor() {
        return actor;
    }

    public void setActor(String actor) {
        this.actor = actor;
    }

    public String getActorPic() {
        return actorPic;
    }

    public void setActorPic(String actorPic) {
        this.actorPic = actorPic;
    }

    public String getFromTitle() {
        return fromTitle;
    }

    public void setFromTitle(String fromTitle) {
        this.fromTitle = fromTitle;
    }

    public String getDetails() {
        return details;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public String getTargetNodeType() {
        return targetNodeType;
    }

    public void setTargetNodeType(String targetNodeType) {
        this.targetNodeType = targetNodeType;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getNotificationPic() {
        return notificationPic;
    }

    public void setNotificationPic(String notificationPic) {
        this.notificationPic = notificationPic;
    }

    public String getSgId() {
        return sgId;
    }

    public void setSgId(String sgId) {
        this.sgId = sgId;
    }

}
