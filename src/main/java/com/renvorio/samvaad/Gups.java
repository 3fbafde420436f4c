package com.renvorio.samvaad;

/**
 * A plain Java object to hold the database entity: one cached group-member (gup) record, kept
 * whole as its JSON text.
 */
public class Gups {

    /**
     * Gup id from the server record.
     */
    private String id;
    private Long localtime;
    /**
     * User id of the member.
     */
    private String owner;
    private String member;

    public Gups() {
    }

    public Gups(String id) {
        this.id = id;
    }

    public Gups(String id, Long localtime, String owner, String member) {
        this.id = id;
        this.localtime = localtime;
        this.owner = owner;
        this.member = member;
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

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getMember() {
        return member;
    }

    public void setMember(String member) {
        this.member = member;
    }

}
