/*
 * Shows movie result cards and forwards clicks, long clicks and key-down events to registered
 * adapter item listeners. Each card has a poster, a score, audio, subtitle and Dolby icons, a
 * resolution label, a title and an optional formatted description. One instance of each listener
 * is created per presenter and shared by every card; each finds the card's adapter position from
 * its parent RecyclerView when the event arrives. MovieItemBridge is an ItemBridgeAdapter that
 * hands each newly created item view to the presenter's shadowOverlayHelper when one is set.
 */
package app.ui.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.leanback.widget.ItemBridgeAdapter;
import androidx.leanback.widget.ShadowOverlayHelper;
import androidx.recyclerview.widget.RecyclerView;

import images.ImageLoader;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodMovie;

import java.util.ArrayList;

public final class MovieResultPresenter extends Presenter {
    public int focusZoomFactor;

    public boolean useFocusDimmer;
    public boolean gridInitialized;
    public boolean shadowEnabled = true;
    public boolean roundedCornersEnabled = true;
    public ShadowOverlayHelper shadowOverlayHelper;
    public ArrayList<com.linklib.listeners.OnAdapterItemListener> listeners = new ArrayList<>();
    public MovieClickListener itemClickListener;
    public MovieLongClickListener itemLongClickListener;
    public MovieKeyListener itemKeyListener;
    public androidx.leanback.widget.ItemBridgeAdapterShadowOverlayWrapper shadowOverlayWrapper;
    public LayoutInflater inflater;
    /**
     * String resource id used as a format with the description as its only argument. It must name
     * a real resource before any movie with a non-empty description is bound, since getString
     * fails on an unknown id.
     */
    public int descFormatRes;

    /**
     * Null and duplicate listeners are ignored, so each registered listener gets an event once.
     */
    public void addListener(com.linklib.listeners.OnAdapterItemListener listener){
        if (listener == null || listeners.contains(listener)){
            return;
        }
        listeners.add(listener);
    }

    public void delListener(com.linklib.listeners.OnAdapterItemListener listener){
        if (listener == null){
            return;
        }
        listeners.remove(listener);
    }

    public MovieResultPresenter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.focusZoomFactor = 3;
        this.useFocusDimmer = false;
        itemClickListener = new MovieClickListener(this);
        itemLongClickListener = new MovieLongClickListener(this);
        itemKeyListener = new MovieKeyListener(this);
    }

    @Override
    public Presenter.ViewHolder onCreateViewHolder(ViewGroup parent) {
        View root = inflater.inflate(R.layout.fav_history_page_result_item_layout, parent, false);
        MovieViewHolder holder = new MovieViewHolder(root,this);
        return holder;
    }

    @Override
    public void onBindViewHolder(Presenter.ViewHolder holder, Object item) {
        MovieViewHolder movieHolder = (MovieViewHolder) holder;

        VodMovie movie = (VodMovie) item;
        Context context = movieHolder.view.getContext();
        movieHolder.titleView.setText(movie.getTitle());
        String desc = movie.getExDesc();
        // An empty or null description hides the line; otherwise the text is set through
        // descFormatRes and shown. Both branches set visibility, which matters because holders are
        // reused for other movies.
        if (TextUtils.isEmpty(desc)) {
            movieHolder.descView.setVisibility(View.GONE);
        } else {
            movieHolder.descView.setText(context.getString(descFormatRes, desc));
            movieHolder.descView.setVisibility(View.VISIBLE);
        }
        ImageLoader.load(context,movie.getImg(),movieHolder.poster);

        String score = movie.getScore();
        // An empty score hides the badge; a non-empty score is shown as given.
        if (!score.isEmpty()){
            movieHolder.scoreView.setVisibility(View.VISIBLE);
            movieHolder.scoreView.setText(score);
        }else{
            movieHolder.scoreView.setVisibility(View.GONE);
        }
        // Each of these three icons is set to visible or gone on every bind, so a reused holder
        // never keeps the previous movie's icons.
        movieHolder.audioIcon.setVisibility(movie.haveAudio() ?View.VISIBLE: View.GONE);
        movieHolder.subtitleIcon.setVisibility(movie.haveSubtitle() ?View.VISIBLE: View.GONE);
        movieHolder.dolbyIcon.setVisibility(movie.haveDolby() ?View.VISIBLE: View.GONE);
        //视频格式的名称
        String strResolution = movie.resolution();
        // The string "-1" marks a missing resolution and hides the label; any other string is
        // shown as is.
        if(!strResolution.equals("-1"))
        {
            movieHolder.resolutionView.setVisibility(View.VISIBLE);
            movieHolder.resolutionView.setText(strResolution);
        } else {
            movieHolder.resolutionView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }
    public static final class MovieViewHolder extends Presenter.ViewHolder {
        public TextView titleView;
        public TextView descView;
        public ImageView poster;
        public TextView scoreView;
        public View audioIcon;
        public View subtitleIcon;
        public View dolbyIcon;
        public TextView resolutionView;


        public MovieViewHolder(View view, MovieResultPresenter presenter) {
            super(view);
            // All three listeners are shared presenter instances, attached once when the holder is
            // created.
            view.setOnClickListener(presenter.itemClickListener);
            view.setOnLongClickListener(presenter.itemLongClickListener);
            view.setOnKeyListener(presenter.itemKeyListener);
            // Children are read by index, so the layout must keep this order: poster, score, an
            // icon row with the audio, subtitle, Dolby and resolution views, then a text area.
            ViewGroup root = (ViewGroup) view;
            poster = (ImageView) root.getChildAt(0);
            scoreView = (TextView) root.getChildAt(1);
            //图标
            ViewGroup iconRow = (ViewGroup) root.getChildAt(2);
            audioIcon = iconRow.getChildAt(0);
            subtitleIcon = iconRow.getChildAt(1);
            dolbyIcon = iconRow.getChildAt(2);
            resolutionView = (TextView) iconRow.getChildAt(3);
            ViewGroup textArea = (ViewGroup) root.getChildAt(3);
            titleView = (TextView) textArea.getChildAt(0);
            descView = (TextView) textArea.getChildAt(1);
            titleView = (TextView) textArea.getChildAt(2);
        }
    }
    public static final class MovieClickListener implements View.OnClickListener {
        public MovieResultPresenter owner;
        public MovieClickListener(MovieResultPresenter presenter){
            owner = presenter;
        }

        @Override
        public void onClick(View view) {
            MovieResultPresenter presenter = owner;
            if (presenter == null)return;
            try {
                View parent = (View) view.getParent();
                RecyclerView rv = (RecyclerView)parent;
                // NO_POSITION (-1) is passed on unchanged if the card is no longer bound to an
                // adapter item. A parent that is not a RecyclerView throws, and the catch then
                // skips every listener.
                int position = rv.getChildAdapterPosition(view);
                int size = presenter.listeners.size();
                for (int i=0;i<size;i++){
                    presenter.listeners.get(i).onItemClick(view,position);
                }
            }catch (Exception e){
            }
        }
    }
    public static final class MovieLongClickListener implements View.OnLongClickListener {
        public MovieResultPresenter owner;
        public MovieLongClickListener(MovieResultPresenter presenter){
            owner = presenter;
        }

        @Override
        public boolean onLongClick(View view) {
            MovieResultPresenter presenter = owner;
            // Returning true marks the long press as consumed, even with no owner or after an
            // exception, so no click follows it.
            if (presenter == null)return true;
            try {
                View parent = (View) view.getParent();
                RecyclerView rv = (RecyclerView)parent;
                int position = rv.getChildAdapterPosition(view);
                int size = presenter.listeners.size();
                for (int i=0;i<size;i++){
                    presenter.listeners.get(i).onItemLongClick(view,position);
                }
            }catch (Exception e){
            }
            return true;
        }
    }
    public static final class MovieKeyListener implements View.OnKeyListener{
        public MovieResultPresenter owner;
        public MovieKeyListener(MovieResultPresenter presenter){
            owner = presenter;
        }

        @Override
        public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            MovieResultPresenter presenter = owner;
            if (presenter == null)return false;

            // Only key-down events reach the listeners; returning false below leaves the key to
            // default handling such as focus movement.
            if(keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                try {
                    View parent = (View) view.getParent();
                    RecyclerView rv = (RecyclerView) parent;
                    int position = rv.getChildAdapterPosition(view);
                    int size = presenter.listeners.size();
                    for (int j = 0; j < size; j++) {
                        presenter.listeners.get(j).onItemKeyCode(view, keyCode,keyEvent, position);
                    }
                } catch (Exception e) {
                }
            }
            return false;
        }
    }
    /**
     * Only onCreate forwards the item view to shadowOverlayHelper. The other hooks do nothing.
     */
    public static final class MovieItemBridge extends androidx.leanback.widget.ItemBridgeAdapter {
        /**
         * Presenter whose shadowOverlayHelper receives new item views; it may be null.
         */
        public MovieResultPresenter owner;
        public MovieItemBridge(MovieResultPresenter presenter){
            owner = presenter;
        }

        @Override
        public void onAttachedToWindow(ItemBridgeAdapter.ViewHolder vh) {

        }

        @Override
        public void onCreate(final ItemBridgeAdapter.ViewHolder vh) {
            // owner and shadowOverlayHelper may both be unset. Either being null skips the call.
            if (owner != null && owner.shadowOverlayHelper != null) {
                owner.shadowOverlayHelper.onViewCreated(vh.itemView);
            }
        }

        @Override
        public void onBind(ItemBridgeAdapter.ViewHolder vh) {
        }

        @Override
        public void onUnbind(ItemBridgeAdapter.ViewHolder vh) {
        }
    }
}
