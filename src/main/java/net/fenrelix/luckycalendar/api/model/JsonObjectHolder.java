package net.fenrelix.luckycalendar.api.model;

/**
 * 接口返回: {"code":200,"msg":"","data":{...},"ext":{...}}
 */
public class JsonObjectHolder<T> extends BaseJsonHolder {
    private T data;
    private ExtInfo ext;

    public T getData() {
        return data;
    }

    public ExtInfo getExt() {
        return ext;
    }
}
