/*
 * Holds one status record of eighteen nullable fields, registered by DaoSession as the entity of
 * StatusesDao, together with a StatusDetails object built from it on demand. The constructors and
 * the getter and setter pairs cover only the eighteen fields. The details object is reached only
 * through setDetails and getDetails, which both create it the first time and then keep the same
 * instance.
 */
package com.renvorio.samvaad;

import com.renvorio.samvaad.model.StatusDetails;

/**
 * A plain Java object to hold the database entity.
 */
public class Statuses {

    private String id;
    private Long localtime;
    private Long timestamp;
    private Long prank;
    private Boolean admin;
    /**
     * likes, shares and comments are held as String rather than numbers, so any arithmetic on them
     * needs parsing first.
     */
    private String likes;
    private String shares;
    private String comments;
    private String toRank;
    private String fromRank;
    private String region;
    private String message;
    private String videoId;
    private String verb;
    private String btnLike;
    private String actorId;
    private String actorImage;
    private String dateCreated;
    /**
     * No constructor sets this, so it is null until setDetails or getDetails first runs; the field
     * setters never reset it.
     */
    private StatusDetails mDetails;

    public Statuses() {
    }

    public Statuses(String id) {
        this.id = id;
    }

    /**
     * Arguments are assigned by position: after id come three Long values and a Boolean, then
     * thirteen String values, so swapping two String arguments still compiles but fills the wrong
     * fields.
     */
    public Statuses(String id, Long localtime, Long timestamp, Long prank, Boolean admin, String likes, String shares, String comments, String toRank, String fromRank, String region, String message, String videoId, String verb, String btnLike, String actorId, String actorImage, String dateCreated) {
        this.id = id;
        this.localtime = localtime;
        this.timestamp = timestamp;
        this.prank = prank;
        this.admin = admin;
        this.likes = likes;
        this.shares = shares;
        this.comments = comments;
        this.toRank = toRank;
        this.fromRank = fromRank;
        this.region = region;
        this.message = message;
        this.videoId = videoId;
        this.verb = verb;
        this.btnLike = btnLike;
        this.actorId = actorId;
        this.actorImage = actorImage;
        this.dateCreated = dateCreated;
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

    public Long getPrank() {
        return prank;
    }

    public void setPrank(Long prank) {
        this.prank = prank;
    }

    public Boolean getAdmin() {
        return admin;
    }

    public void setAdmin(Boolean admin) {
        this.admin = admin;
    }

    public String getLikes() {
        return likes;
    }

    public void setLikes(String likes) {
        this.likes = likes;
    }

    public String getShares() {
        return shares;
    }

    public void setShares(String shares) {
        this.shares = shares;
    }

    public String getComments() {
        return comments;
    }

    public void setComments(String comments) {
        this.comments = comments;
    }

    public String getToRank() {
        return toRank;
    }

    public void setToRank(String toRank) {
        this.toRank = toRank;
    }

    public String getFromRank() {
        return fromRank;
    }

    public void setFromRank(String fromRank) {
        this.fromRank = fromRank;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getVideoId() {
        return videoId;
    }

    public void setVideoId(String videoId) {
        this.videoId = videoId;
    }

    public String getVerb() {
        return verb;
    }

    public void setVerb(String verb) {
        this.verb = verb;
    }

    public String getBtnLike() {
        return btnLike;
    }

    public void setBtnLike(String btnLike) {
        this.btnLike = btnLike;
    }

    public String getActorId() {
        return actorId;
    }

    public void setActorId(String actorId) {
        this.actorId = actorId;
    }

    public String getActorImage() {
        return actorImage;
    }

    public void setActorImage(String actorImage) {
        this.actorImage = actorImage;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * Builds the details object from this instance if none exists and returns this, so calls can
     * be chained; for example, new Statuses(id).setDetails().getDetails() returns the object
     * created here.
     */
    public Statuses setDetails() {
        if (null==mDetails)
            mDetails = new StatusDetails(this);
        return this;
    }
    /**
     * Creates the details object on the first call, so it never returns null; later calls return
     * that same instance.
     */
    public StatusDetails getDetails() {
        if (null==mDetails)
            mDetails = new StatusDetails(this);
        return mDetails;
    }
}
