// Stand-in for JShare's ShareParams (JShare is not served): what is shared.
package cn.jiguang.share.android.api;

import android.graphics.Bitmap;

public class ShareParams {
    int shareType;
    Bitmap imageData;

    public void setShareType(int shareType) {
        this.shareType = shareType;
    }

    public void setImageData(Bitmap imageData) {
        this.imageData = imageData;
    }
}
