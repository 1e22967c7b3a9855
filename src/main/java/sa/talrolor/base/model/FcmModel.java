package sa.talrolor.base.model;

/**
 * A device's push token with the device and app details. No Gson annotations, so the JSON keys
 * are the field names.
 */
public class FcmModel {

    private String userId;
    private String fcmToken;
    private int deviceApiLevel;
    private String deviceModel;
    private String appVersion;
    private String createdDate;

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setCreatedDate(String createdDate) {
        this.createdDate = createdDate;
    }

    public void setFcmToken(String fcmToken) {
        this.fcmToken = fcmToken;
    }

    public void setDeviceApiLevel(int deviceApiLevel) {
        this.deviceApiLevel = deviceApiLevel;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
