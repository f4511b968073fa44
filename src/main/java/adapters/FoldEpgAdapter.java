/*
 * Guide adapter that folds days. toggleFold rebuilds the whole list: the open day's header sits at
 * row 0, followed by one type-1 row per programme, then the other headers. convert relies on that
 * order to show, at row n, index n - 1 of the header's programme list. Center or Enter on a header
 * row, or a click on it, calls toggleFold; expanded and expandedHolder remember the open day.
 */
package adapters;

import android.view.KeyEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.models.live.datas.EpgObj;
import com.models.live.datas.SamedayEpgBean;
import com.timi.tv.s703.mkcp.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The guide column: one header row a day (item type 0), folded. Unfolding a day moves it to the top
 * and lists its programmes after it, so the programme at row n is the day's (n - 1)th.
 */
public final class FoldEpgAdapter extends FocusListAdapter<SamedayEpgBean> {
    /**
     * Holder of the open header's row, taken when it was toggled. It is null when no day is open,
     * or when that row was not laid out.
     */
    public BaseViewHolder expandedHolder;
    /**
     * Compared by identity with the beans in the list, both to decide on folding and to rotate the
     * arrow.
     */
    private SamedayEpgBean expanded;
    private final SimpleDateFormat time = new SimpleDateFormat("HH:mm", Locale.getDefault());

    public FoldEpgAdapter(RecyclerView recyclerView) {
        super(R.layout.live_epg_item, recyclerView);
    }

    /** Unfolds header's day (folding the one open), or folds it when it is the open one. */
    public void toggleFold(SamedayEpgBean header, BaseViewHolder holder) {
        List<SamedayEpgBean> data = getData();
        boolean wasOpen = header == expanded;
        List<SamedayEpgBean> headers = new ArrayList<>();
        for (SamedayEpgBean bean : data) {
            // Only type-0 beans are kept, so the programme rows of a day that was open are dropped
            // and that day folds.
            if (bean.getItemType() == 0 && bean != header) {
                headers.add(bean);
            }
        }
        List<SamedayEpgBean> rows = new ArrayList<>();
        rows.add(header);
        if (!wasOpen) {
            for (int i = 0; i < header.getEpgList().size(); i++) {
                // Each programme row carries the header's whole list; its own index comes from its
                // position in convert. Example: headers [A, B, C], with B holding 3 programmes.
                // Toggling B gives [B, b, b, b, A, C]; toggling B again gives [B, A, C].
                rows.add(new SamedayEpgBean(1, header.getTitle(), header.getEpgList()));
            }
        }
        rows.addAll(headers);
        expanded = wasOpen ? null : header;
        expandedHolder = wasOpen ? null : holder;
        setList(rows);
    }

    @Override
    protected boolean consumesKey(int keyCode, int position) {
        // Center and Enter are always consumed. On a header they also fold or unfold it; on a
        // programme row only the key listener, which has already run, sees them.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
            SamedayEpgBean bean = getItem(position);
            if (bean.getItemType() == 0) {
                toggleFold(bean, (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(position));
            }
            return true;
        }
        return super.consumesKey(keyCode, position);
    }

    /** A click on a day's header folds or unfolds it; a programme's click goes to the listener. */
    @Override
    protected void setOnItemClick(View v, int position) {
        SamedayEpgBean bean = getItem(position);
        if (bean.getItemType() == 0) {
            toggleFold(bean, (BaseViewHolder) recyclerView.findViewHolderForAdapterPosition(position));
        } else {
            super.setOnItemClick(v, position);
        }
    }

    @Override
    protected void convert(BaseViewHolder holder, SamedayEpgBean bean) {
        boolean header = bean.getItemType() == 0;
        holder.setGone(R.id.live_epg_arrow_img, !header);
        if (header) {
            holder.setText(R.id.live_epg_text, bean.getTitle());
            // A 180-degree arrow marks the open day.
            holder.getView(R.id.live_epg_arrow_img).setRotation(bean == expanded ? 180F : 0F);
        } else {
            // Row 0 is the open header, so row 3 shows programme 2. Play timestamps are in
            // seconds, hence the factor of 1000.
            EpgObj obj = (EpgObj) bean.getEpgList().get(holder.getAdapterPosition() - 1);
            holder.setText(R.id.live_epg_text, time.format(new Date(obj.getPlayTimestamp() * 1000L)) + "  " + obj.getTitle());
        }
    }
}
