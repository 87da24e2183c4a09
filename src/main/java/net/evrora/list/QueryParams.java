package net.evrora.list;

/**
 * Filled by collectDeviceInfoLite and read by PairingTask to build the pairing query. The app version
 * is kept as a string.
 */
public class QueryParams {
    private String deviceId;
    private String deviceName;
    private String appVersion;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }
}
