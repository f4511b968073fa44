/*
 * Shows a horizontal list of banner cards, each with a background image and a title taken from a
 * VodMovie. Callers fill the public items list. onCreateViewHolder inflates a card, and
 * BannerViewHolder keeps its image and title views so onBindViewHolder can fill them by position.
 * Relative image paths are joined to the current VOD host and loaded with Glide, and one default
 * drawable stands in while loading, on error and when no image is set.
 */
package app.ui.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.linklib.utils.HostUtil;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodMovie;

import java.util.ArrayList;

public final class BannerAdapter extends RecyclerView.Adapter {
    /**
     * Raw list of VodMovie entries, and null entries are allowed. Changing it does not notify the
     * RecyclerView, so the caller must.
     */
    public final ArrayList items = new ArrayList();

    @Override
    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_home_simple_banner, parent, false);
        return new BannerViewHolder(view);
    }

    @Override
    public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BannerViewHolder bannerHolder = (BannerViewHolder) holder;
        VodMovie movie = (VodMovie) items.get(position);
        Context context = bannerHolder.imageView.getContext();

        // A null entry is drawn as a blank card, so a recycled view keeps neither the old image
        // nor the old title.
        if (movie == null) {
            // 加载默认图
            bannerHolder.imageView.setImageResource(R.drawable.vod_background_default);
            bannerHolder.titleView.setText("");
        } else {
            // 设置标题
            String title = movie.getTitle();
            bannerHolder.titleView.setText(TextUtils.isEmpty(title) ? "" : title);

            // 使用 Glide 加载背景图
            String bgImg = movie.getBgImg();
            if (!TextUtils.isEmpty(bgImg)) {
                // Any value starting with "http", https included, is used as is. A relative path
                // such as "/a.jpg" becomes the current VOD host followed by "/a.jpg".
                if (!bgImg.startsWith("http")) {
                    bgImg = HostUtil.Ins().getCurVodHost() + bgImg;
                }

                com.bumptech.glide.Glide.with(context).load(bgImg)
                        .placeholder(R.drawable.vod_background_default).error(R.drawable.vod_background_default).into(bannerHolder.imageView);
            } else {
                bannerHolder.imageView.setImageResource(R.drawable.vod_background_default);
            }
        }
    }

    @Override
    public final int getItemCount() {
        return items.size();
    }

    public static final class BannerViewHolder extends RecyclerView.ViewHolder {
        public final ImageView imageView;
        public final TextView titleView;

        public BannerViewHolder(View itemView) {
            super(itemView);
            imageView = (ImageView) itemView.findViewById(R.id.banner_image);
            titleView = (TextView) itemView.findViewById(R.id.banner_title);
        }
    }

    /**
     * onBindViewHolder reads items directly, but this returns null for a position outside
     * 0..size-1 and also for a null entry.
     */
    public final VodMovie getItem(int position) {
        // 位置越界检查，防止 IndexOutOfBoundsException
        if (position >= 0 && position < items.size()) {
            return (VodMovie) items.get(position);
        }
        return null;  // 越界时返回 null
    }
}
