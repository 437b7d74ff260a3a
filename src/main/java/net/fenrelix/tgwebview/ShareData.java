package net.fenrelix.tgwebview;

import org.json.JSONObject;

/**
 * 网页 doShare 传来的分享内容
 */
public class ShareData {
    public String channel;
    public ShareItem wxTimeline;
    public ShareItem wxMessage;
    public ShareItem qq;
    public ShareItem sina;
    public ShareItem sms;
    public ShareItem defaultMessage;
    public ShareItem config = new ShareItem();
    public JSONObject extra;

    public static class ShareItem {
        public String title;
        public String desc;
        public String link;
        public String imgUrl;
        public String type;
        public String dataUrl;
        public String miniProgramId;
        public String miniProgramPath;
    }
}
