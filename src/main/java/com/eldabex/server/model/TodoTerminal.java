/*
 * Plain holder for one terminal's id, name and description. They start as 0 and empty strings, and
 * each setter stores its argument unchecked, so null names are kept.
 */
package com.eldabex.server.model;

public class TodoTerminal {
    // 终端ID
    protected long deviceId = 0L;
    // 终端名称
    protected String deviceName = "";
    // 终端描述
    protected String description = "";
    
    public long getDeviceId() {
        return deviceId;
    }
    
    public void setDeviceId(long newDeviceId) {
        deviceId = newDeviceId;
    }
    
    public String getDeviceName() {
        return deviceName;
    }
    
    public void setDeviceName(String newDeviceName) {
        deviceName = newDeviceName;
    }
    
    public String getDescription() {
        return description;
    }
    
    public void setDescription(String newDescription) {
        description = newDescription;
    }
}
