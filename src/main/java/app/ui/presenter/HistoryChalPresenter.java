package app.ui.presenter;

import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.f0_2;

import com.linklib.utils.HostUtil;
import com.models.live.datas.Chal;
import com.timi.tv.s703.mkcp.R;

import app.home.HistoryLongPressListener;
import app.home.RowAdapterUpdater;

/**
 * Presenter for recently watched channel tiles. A long press of ENTER or D-pad center applies the
 * channel.
 */
public final class HistoryChalPresenter extends f0_2 {
    public HistoryLongPressListener listener;

    @Override
    public final void c(f0_2.a_2 viewHolder, Object o) {
        Chal chal = (Chal) o;

        ((TextView) viewHolder.a.findViewById(R.id.chal_name)).setText(chal.getName());
        ImageView iconView = (ImageView) viewHolder.a.findViewById(R.id.chal_icon);

        String logoUrl = chal.getLogoUrl();
        // A logo of null, empty or the literal "null" shows the app icon instead.
        if (logoUrl == null || logoUrl.isEmpty() || "null".equals(logoUrl)) {
            iconView.setImageResource(R.mipmap.icon);
        } else {
            // Relative logo paths are prefixed with the current data host.
            if (!logoUrl.startsWith("http")) {
                logoUrl = HostUtil.Ins().getCurDataHost() + logoUrl;
            }
            ((com.bumptech.glide.k_2) ((com.bumptech.glide.k_2) ((com.bumptech.glide.k_2) com.bumptech.glide.c_2.f(viewHolder.a.getContext())
                    .p(logoUrl)
                    .g(R.mipmap.icon))
                    .q(R.mipmap.icon))
                    .e(b1.l_2.d))
                    .J(iconView);
        }

        // The listener is replaced on each bind, so a recycled view acts on its current channel.
        viewHolder.a.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only a key-down flagged as a long press counts. Short presses return false and
                // keep their default handling.
                if (event.getAction() == KeyEvent.ACTION_DOWN && event.isLongPress()) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER
                            || keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
                        // The listener must also be a RowAdapterUpdater, because it is cast to
                        // one.
                        if (listener != null) {
                            ((RowAdapterUpdater) listener).applyChal(chal);
                        }
                        // Consumed even without a listener, so the long press never falls through.
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public final void e(f0_2.a_2 viewHolder) {

    }


    @Override
    public final f0_2.a_2 d(ViewGroup parent) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context)
                .inflate(R.layout.home_page_live_fav_chal_item, parent, false);
        return new f0_2.a_2(view);
    }

    public void setOnHistoryItemLongPressListener(HistoryLongPressListener listener) {
        this.listener = listener;
    }
}
