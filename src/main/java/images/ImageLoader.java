/*
 * Every load goes through fixUrl and then Glide with the shared OPTIONS, so all images share one
 * placeholder, one error picture and one disk-cache policy.
 */
package images;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.linklib.utils.HostUtil;
import com.timi.tv.s703.mkcp.R;

/**
 * Loads the app's posters and backgrounds with Glide. A path that is not a full URL is made
 * absolute on the current VOD host, as the pages do for their own images.
 */
public final class ImageLoader {
    /** The default picture stands in while loading and on error; the decoded picture is cached. */
    public static final RequestOptions OPTIONS = new RequestOptions()
            .placeholder(R.drawable.vod_background_default)
            .error(R.drawable.vod_background_default)
            .diskCacheStrategy(DiskCacheStrategy.RESOURCE);

    public static String fixUrl(String url) {
        // Null, empty and any address starting with http, https included, pass through unchanged.
        if (url == null || url.isEmpty() || url.startsWith("http")) {
            return url;
        }
        // The host is prefixed with no separator added, so the path must carry its own leading
        // slash if the host lacks a trailing one.
        return HostUtil.Ins().getCurVodHost() + url;
    }

    public static void load(Context context, String url, ImageView imageView) {
        Glide.with(context).load(fixUrl(url)).apply(OPTIONS).into(imageView);
    }
}
