// Stand-in for ShareTrace's AppData: the parameters an install came with.
package cn.net.shoot.sharetracesdk;

public class AppData {
    final String paramsData;

    public AppData(String paramsData) {
        this.paramsData = paramsData;
    }

    public String getParamsData() {
        return paramsData;
    }

    @Override
    public String toString() {
        return "AppData{paramsData='" + paramsData + "'}";
    }
}
