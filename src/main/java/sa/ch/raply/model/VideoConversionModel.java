/*
 * Carries the paths, server file names, flags, title, length and chosen BeatsObject for one video
 * through the steps that fill and read it. There are no annotations, no validation and no logic
 * between fields. Each setter only stores its value, and each getter returns it as is. Every
 * String starts null, every boolean false and videoLength 0, so a reader must know which step has
 * already set a field. Nothing here enforces an order of calls.
 */
package sa.ch.raply.model;

public class VideoConversionModel {

    private String originalVoiceRapMergedAudioPath ;

    private String originalVideoPath ;
    private String mergedRapWithOriginalVoiceVideoPath ;
    private String originalAudioPath ;

    private String rapAudioPath ;
    /**
     * Read through isPublic() and written through setIsPublic; the accessor names do not follow
     * the usual getter/setter pattern for this field.
     */
    private boolean isPublic ;
    /**
     * Reads false until setAutoTunningEnabled is called.
     */
    private boolean autoTunningEnabled ;
    private String title ;

    /**
     * Written through setIsHeadphonesConnected and read through isHeadphonesConnected(); the field
     * name already starts with "is".
     */
    private boolean isHeadphonesConnected ;


    /**
     * The getter returns this same reference, so changes a caller makes to the returned
     * BeatsObject are seen by every other holder of this model.
     */
    private BeatsObject beatObject ;

    /**
     * Server names are kept apart from the local paths above; nothing here derives one from the
     * other, so each must be set on its own.
     */
    private String serverAudioFileName ;


    private String serverVideoFileName ;


    /**
     * A free-form string that no code in this class builds or checks.
     */
    private String prefix ;



    private String filteredAudioPath;

    /**
     * Holds whichever path the caller chose to upload. It is not tied to rapAudioPath or
     * filteredAudioPath, and setting those does not update it.
     */
    private String audioToUpload ;



    private String filteredVoiceRapMergedAudioPath ;

    /**
     * Starts at 0 until set. This class does not fix the unit, so callers must agree on it.
     */
    private long videoLength ;


    public String getOriginalVoiceRapMergedAudioPath() {
        return originalVoiceRapMergedAudioPath;
    }

    public void setOriginalVoiceRapMergedAudioPath(String originalVoiceRapMergedAudioPath) {
        this.originalVoiceRapMergedAudioPath = originalVoiceRapMergedAudioPath;
    }

    public String getOriginalVideoPath() {
        return originalVideoPath;
    }

    public void setOriginalVideoPath(String originalVideoPath) {
        this.originalVideoPath = originalVideoPath;
    }

    public String getMergedRapWithOriginalVoiceVideoPath() {
        return mergedRapWithOriginalVoiceVideoPath;
    }

    public void setMergedRapWithOriginalVoiceVideoPath(String mergedRapWithOriginalVoiceVideoPath) {
        this.mergedRapWithOriginalVoiceVideoPath = mergedRapWithOriginalVoiceVideoPath;
    }

    public String getOriginalAudioPath() {
        return originalAudioPath;
    }

    public void setOriginalAudioPath(String originalAudioPath) {
        this.originalAudioPath = originalAudioPath;
    }

    public void setRapAudioPath(String rapAudioPath) {
        this.rapAudioPath = rapAudioPath;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getRapAudioPath() {
        return rapAudioPath;
    }

    public String getTitle() {
        return title;
    }

    public void setFilteredVoiceRapMergedAudioPath(String filteredVoiceRapMergedAudioPath) {
        this.filteredVoiceRapMergedAudioPath = filteredVoiceRapMergedAudioPath;
    }

    public void setAutoTunningEnabled(boolean autoTunningEnabled) {
        this.autoTunningEnabled = autoTunningEnabled;
    }

    public String getFilteredVoiceRapMergedAudioPath() {
        return filteredVoiceRapMergedAudioPath;
    }

    public boolean isHeadphonesConnected() {
        return isHeadphonesConnected;
    }

    public boolean isAutoTunningEnabled() {
        return autoTunningEnabled;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Setter for the field that isHeadphonesConnected() reads.
     */
    public void setIsHeadphonesConnected(boolean headphonesConnected) {
        isHeadphonesConnected = headphonesConnected;
    }

    public void setFilteredAudioPath(String filteredAudioPath) {
        this.filteredAudioPath = filteredAudioPath;
    }

    public String getFilteredAudioPath() {
        return filteredAudioPath;
    }
    public void setServerVideoFileName(String serverVideoFileName) {
        this.serverVideoFileName = serverVideoFileName;
    }

    public void setServerAudioFileName(String serverAudioFileName) {
        this.serverAudioFileName = serverAudioFileName;
    }

    public String getServerVideoFileName() {
        return serverVideoFileName;
    }

    public String getServerAudioFileName() {
        return serverAudioFileName;
    }

    public BeatsObject getBeatObject() {
        return beatObject;
    }

    /**
     * Setter for the field that isPublic() reads; the parameter name differs from the field but
     * assigns it directly.
     */
    public void setIsPublic(boolean aPublic) {
        isPublic = aPublic;
    }

    public boolean isPublic() {
        return isPublic;
    }

    public void setBeatObject(BeatsObject beatObject) {
        this.beatObject = beatObject;
    }

    public void setAudioToUpload(String audioToUpload) {
        this.audioToUpload = audioToUpload;
    }

    public String getAudioToUpload() {
        return audioToUpload;
    }

    public long getVideoLength() {
        return videoLength;
    }

    public void setVideoLength(long videoLength) {
        this.videoLength = videoLength;
    }
}
