/*
 * Plain holder for the voice part of a content query, with one getter and setter per field and no
 * checks.
 */
package com.vod.cfgs;

/** The voice part of a content query: the request type and the spoken name (title, or director and actor). */
public class VodVoiceCfg {
    /**
     * What each type value means is settled by the code that fills and reads this object.
     */
    private int voiceRequestType;
    private String searchName;
    private String searchNameDirectorActor;

    public int getVoiceRequestType() { return voiceRequestType; }
    public void setVoiceRequestType(int voiceRequestType) { this.voiceRequestType = voiceRequestType; }
    public String getSearchName() { return searchName; }
    public void setSearchName(String searchName) { this.searchName = searchName; }
    public String getSearchNameDirectorActor() { return searchNameDirectorActor; }
    public void setSearchNameDirectorActor(String searchNameDirectorActor) { this.searchNameDirectorActor = searchNameDirectorActor; }
}
