/*
 * Shows a recently watched live channel with its name and logo, reusing the favourite item layout.
 * A long press of Enter or D-pad center applies the channel through the history listener. Every
 * bind finds the views again, loads the logo through Glide with the app icon as fallback, and
 * replaces the key listener so that it captures the channel now bound. The listener is read when
 * the key arrives, so it can be set after binding.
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

import app.home.HistoryLongPressListener;
import app.home.RowAdapterUpdater;

public final class HistoryChalPresenter extends Presenter {
    public HistoryLongPressListener listener;

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object o) {
        Chal chal = (Chal) o;

        ((TextView) viewHolder.view.findViewById(R.id.chal_name)).setText(chal.getName());
        ImageView iconView = (ImageView) viewHolder.view.findViewById(R.id.chal_icon);

        String logoUrl = chal.getLogoUrl();
        // No load is started when the URL is null, empty or the text "null". The icon is set
        // directly instead.
        if (logoUrl == null || logoUrl.isEmpty() || "null".equals(logoUrl)) {
            iconView.setImageResource(R.mipmap.icon);
        } else {
            // Paths without an "http" prefix are resolved against the current data host.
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
                // A plain press or a key-up returns false and stays with the framework. Only the
                // long-press down event of the two confirm keys is used.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.isLongPress()) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER
                            || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // The history listener is cast to RowAdapterUpdater, so whatever is set
                        // must implement both. The event counts as handled even with no listener.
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
        // A plain holder is used, so each bind looks the views up by id again.
        return new Presenter.ViewHolder(view);
    }

    public void setOnHistoryItemLongPressListener(HistoryLongPressListener listener) {
        this.listener = listener;
    }
}
