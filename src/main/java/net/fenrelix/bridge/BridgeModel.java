package net.fenrelix.bridge;

import com.blankj.utilcode.util.GsonUtils;

/**
 * 回调给游戏的数据: code (1 成功), msg, data
 */
public class BridgeModel {
    int code;
    String msg;
    Object data;

    public static BridgeModel instance(int code, String msg, Object data) {
        BridgeModel model = new BridgeModel();
        model.code = code;
        model.msg = msg;
        model.data = data;
        return model;
    }

    public static BridgeModel ok(Object data) {
        return instance(1, "ok", data);
    }

    public static BridgeModel fail() {
        return instance(0, "failed", null);
    }

    public String toJson() {
        return GsonUtils.toJson(this);
    }
}
