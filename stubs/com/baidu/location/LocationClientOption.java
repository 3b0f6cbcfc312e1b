// Stand-in for the Baidu location SDK (not served by any registry): what LocationClient is asked for.
package com.baidu.location;

public class LocationClientOption {
    String coorType = "gcj02";
    boolean needAddress;
    boolean needLocationDescribe;

    public void setCoorType(String coorType) { this.coorType = coorType; }
    public void setIsNeedAddress(boolean needAddress) { this.needAddress = needAddress; }
    public void setIsNeedLocationDescribe(boolean needLocationDescribe) { this.needLocationDescribe = needLocationDescribe; }
}
