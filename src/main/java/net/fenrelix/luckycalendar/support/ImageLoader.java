package net.fenrelix.luckycalendar.support;

import android.widget.ImageView;

public class ImageLoader {
    public static void load(String url, ImageView imageView) {
        ImageUtils.INSTANCE.loadImage(url, imageView);
    }
}
