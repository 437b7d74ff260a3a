/*
 * Shows an image from a URL in an ImageView using Glide, with the logo resource as a fallback when
 * the URL is empty. loadImage supplies the application instance as the context and delegates to
 * loadImageInContext. That method returns silently on a null view or context, then picks the
 * source. loadWithGlide checks a string source for a gif extension to choose animated or bitmap
 * decoding.
 */
package net.fenrelix.luckycalendar.support

import android.content.Context
import android.text.TextUtils
import android.webkit.MimeTypeMap
import android.widget.ImageView

import com.bumptech.glide.Glide

import net.fenrelix.answer.BaseApplication
import net.fenrelix.core.R

object ImageUtils {

    fun loadImage(url: String, imageView: ImageView?) {
        loadImageInContext(BaseApplication.instance, url, imageView)
    }

    fun loadImageInContext(context: Context?, url: String, imageView: ImageView?) {
        if (imageView == null) return
        if (context == null) return
        val source: Any = if (TextUtils.isEmpty(url)) {
            R.mipmap.logo
        } else {
            url
        }
        loadWithGlide(context, source, imageView)
    }

    // GIF urls are loaded as animated drawables, everything else as bitmaps
    private fun loadWithGlide(context: Context?, source: Any, imageView: ImageView) {
        if (context == null) {
            return
        }
        val requestManager = Glide.with(context)
        val isGif = if (source is String) {
            // The extension is taken from the path after any query or fragment is dropped, so
            // "a/b.GIF?x=1" gives "GIF", which is lowercased to "gif". A resource id source is
            // never treated as a GIF.
            val extension = MimeTypeMap.getFileExtensionFromUrl(source).lowercase()
            TextUtils.equals(extension, "gif")
        } else false
        if (!isGif) {
            requestManager.asBitmap()
                    .load(source)
                    .into(imageView)
        } else {
            requestManager.asGif()
                    .load(source)
                    .into(imageView)
        }
    }
}
