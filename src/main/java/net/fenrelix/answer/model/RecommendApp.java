package net.fenrelix.answer.model;

import com.google.gson.annotations.SerializedName;

public class RecommendApp {
    @SerializedName("package")
    public String packageName;
    public String download_url;
    // 下载后的本地路径
    public String localPath;
}
