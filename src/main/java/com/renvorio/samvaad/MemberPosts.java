/*
 * Holds one row of the MEMBER_POSTS table, keyed by a text id, as read and written by
 * MemberPostsDao.
 */
package com.renvorio.samvaad;

/**
 * A plain Java object to hold the database entity.
 */
public class MemberPosts {

    /**
     * Every field is boxed so that null can stand for a NULL column; MemberPostsDao leaves null
     * values unbound and reads NULL columns back as null.
     */
    private String id;
    private Long localtime;
    private Boolean shared;
    private Boolean hasPhoto;

    public MemberPosts() {
    }

    /**
     * Sets only the key; the other fields stay null.
     */
    public MemberPosts(String id) {
        this.id = id;
    }

    public MemberPosts(String id, Long localtime, Boolean shared, Boolean hasPhoto) {
        this.id = id;
        this.localtime = localtime;
        this.shared = shared;
        this.hasPhoto = hasPhoto;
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

    public Boolean getShared() {
        return shared;
    }

    public void setShared(Boolean shared) {
        this.shared = shared;
    }

    public Boolean getHasPhoto() {
        return hasPhoto;
    }

    public void setHasPhoto(Boolean hasPhoto) {
        this.hasPhoto = hasPhoto;
    }

}
