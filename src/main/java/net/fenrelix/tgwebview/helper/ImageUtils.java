package net.fenrelix.tgwebview.helper;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;

import net.fenrelix.luckycalendar.support.FileIntentUtils;

import java.io.File;

/**
 * 图片旋转、保存与系统裁剪（裁剪结果以 requestCode 301 返回）
 */
public final class ImageUtils {

    public static int readPictureDegree(String path) {
        return com.blankj.utilcode.util.ImageUtils.getRotateDegree(path);
    }

    public static Bitmap rotateBitmap(String path, int degree) {
        Bitmap src = com.blankj.utilcode.util.ImageUtils.getBitmap(path);
        return com.blankj.utilcode.util.ImageUtils.rotate(src, degree, src.getWidth() / 2f, src.getHeight() / 2f);
    }

    public static boolean saveBitmap(Bitmap bitmap, String dir, String name) {
        return com.blankj.utilcode.util.ImageUtils.save(bitmap, new File(dir, name), Bitmap.CompressFormat.PNG);
    }

    public static void cropImage(Activity activity, File src, int aspectX, int aspectY, int outputX, int outputY, String dir, String name) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        FileIntentUtils.setIntentDataAndType(activity, intent, "image/*", src, false);
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", outputX);
        intent.putExtra("outputY", outputY);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, FileIntentUtils.getUri(activity, intent, new File(dir, name), true));
        activity.startActivityForResult(intent, 301);
    }
}
