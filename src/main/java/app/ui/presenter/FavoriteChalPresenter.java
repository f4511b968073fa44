/*
 * Draws a favourite live channel as its name and logo, and turns a long press of Enter or D-pad
 * center into a call that applies that channel. Each bind finds the views by id, loads the logo
 * with Glide or falls back to the app icon, and installs a fresh key listener that captures the
 * bound channel. The listener field is read at press time, so setting it after binding still
 * reaches views that are already shown.
 */
package app.ui.presenter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;

import com.linklib.utils.HostUtil;
import com.models.live.datas.Chal;
import com.timi.tv.s703.mkcp.R;

import app.home.FavoriteLongPressListener;
import app.home.RowAdapterUpdater;

public final class FavoriteChalPresenter extends Presenter {
    public FavoriteLongPressListener listener;

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object o) {
        Chal chal = (Chal) o;

        ((TextView) viewHolder.view.findViewById(R.id.chal_name)).setText(chal.getName());
        ImageView iconView = (ImageView) viewHolder.view.findViewById(R.id.chal_icon);

        String logoUrl = chal.getLogoUrl();
        // A missing URL, an empty one or the literal text "null" shows the app icon without
        // starting a load.
        if (logoUrl == null || logoUrl.isEmpty() || "null".equals(logoUrl)) {
            iconView.setImageResource(R.mipmap.icon);
        } else {
            // A relative logo path gets the current data host in front of it. Values that start
            // with "http" are used unchanged.
            if (!logoUrl.startsWith("http")) {
                logoUrl = HostUtil.Ins().getCurDataHost() + logoUrl;
            }
            com.bumptech.glide.Glide.with(viewHolder.view.getContext())
                    .load(logoUrl)
                    .error(R.mipmap.icon)
                    .placeholder(R.mipmap.icon)
                    .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
                    .into(iconView);
        }

        viewHolder.view.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a down event that the framework flags as a long press qualifies. A short
                // press returns false and goes on to normal handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.isLongPress()) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER
                            || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // The listener must also implement RowAdapterUpdater because it is cast to
                        // that type. The press is consumed even when no listener is set.
                        if (listener != null) {
                            ((RowAdapterUpdater) listener).applyChal(chal);
                        }
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {

    }


    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.home_page_live_fav_chal_item, parent, false);
        // No custom holder is used, so onBindViewHolder looks the views up by id on every bind.
        return new Presenter.ViewHolder(view);
    }

    public void setOnFavoriteItemLongPressListener(FavoriteLongPressListener listener) {
        this.listener = listener;
    }
}
