/*
 * Holds in memory the active super group id plus the member type and zone choices for status
 * updates and for member lists. These are shared through one lazily created instance from
 * getInstance. Each value has a setter and a getter with the same name, told apart by the
 * parameter.
 */
package com.renvorio.samvaadlib;

public class UserPreferences {

    private String activeSuperGroupId;
    
    private String statusUpdateMemberType;
    private String statusUpdateZone;
    
    private String membersZone;
    private String membersMemberType; 
    
    private static UserPreferences instance;

    /**
     * Private, so getInstance is the only way to obtain an object.
     */
    private UserPreferences() {
    }

    public void activeSuperGroupId(String supergroupId) {
    	activeSuperGroupId = supergroupId;
    }
    
    public String activeSuperGroupId() {
    	return activeSuperGroupId;
    }

    public String statusUpdateMemberType() {
    	return statusUpdateMemberType;
    }

    public void statusUpdateMemberType(String memberType) {
    	statusUpdateMemberType = memberType;
    }

    public String statusUpdateZone() {
    	return statusUpdateZone;
    }

    public void statusUpdateZone(String zone) {
    	statusUpdateZone = zone;
    }

    public String membersMemberType() {
    	return membersMemberType;
    }

    public void membersMemberType(String memberType) {
    	membersMemberType = memberType;
    }

    public String membersZone() {
    	return membersZone;
    }

    public void membersZone(String zone) {
    	membersZone = zone;
    }

    
    public static UserPreferences getInstance(){
        if(instance==null){
            instance = new UserPreferences();
        }
        return instance;
    }
}
