/*
 * Shows VodMovie items as wide cards holding only an image and a title. Key presses on the cards
 * are reported to registered listeners with the card's adapter position. onCreateViewHolder
 * inflates the wide layout. WideMovieViewHolder attaches the presenter's shared
 * WideMovieKeyListener and finds the image and title by child index. onBindViewHolder sets the
 * title and loads the image from getHfImg().
 */
package app.ui.presenter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.leanback.widget.Presenter;
import androidx.recyclerview.widget.RecyclerView;

import com.linklib.listeners.OnAdapterItemListener;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodMovie;

import java.util.ArrayList;

import images.ImageLoader;

public final class WideMoviePresenter extends Presenter {
    public static final class WideMovieViewHolder extends Presenter.ViewHolder {
        public ViewGroup root;
        public ImageView image;
        public TextView title;

        public WideMovieViewHolder(View view, WideMoviePresenter wideMoviePresenter) {
            super(view);
            view.setOnKeyListener(wideMoviePresenter.onKeyListener);
            this.root = (ViewGroup) view;
            this.image = (ImageView) this.root.getChildAt(0);
            // The title is the first child of the root's second child, so the layout must nest it
            // one level down; another structure fails on these casts.
            this.title = (TextView) ((ViewGroup) this.root.getChildAt(1)).getChildAt(0);
        }
    }

    /**
     * One instance serves every card of the presenter, so the pressed card comes from the view
     * argument.
     */
    public static final class WideMovieKeyListener implements View.OnKeyListener {
        public WideMoviePresenter wideMoviePresenter;

        public WideMovieKeyListener(WideMoviePresenter wideMoviePresenter) {
            this.wideMoviePresenter = wideMoviePresenter;
        }

        @Override
        @SuppressLint({"LongLogTag"})
        public final boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                if (this.wideMoviePresenter != null) {
                    try {
                        int childAdapterPosition;
                        ViewParent parent = view.getParent();
                        // the item may be wrapped in a container inside the RecyclerView
                        if (parent instanceof RecyclerView) {
                            childAdapterPosition = ((RecyclerView) parent).getChildAdapterPosition(view);
                        } else {
                            // A missing parent, or a grandparent that is not a RecyclerView,
                            // throws here; the exception is printed and no listener is called for
                            // that press.
                            childAdapterPosition = ((RecyclerView) parent.getParent()).getChildAdapterPosition((View) parent);
                        }
                        int size = this.wideMoviePresenter.listeners.size();
                        for (int i = 0; i < size; i++) {
                            // The position may be RecyclerView.NO_POSITION (-1) while an item is
                            // being removed.
                            this.wideMoviePresenter.listeners.get(i).onItemKeyCode(view, keyCode, keyEvent, childAdapterPosition);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        e.getMessage();
                    }
                }
            }
            // Returning false lets the framework still move focus and handle the key after the
            // listeners run.
            return false;
        }
    }

    public ArrayList<OnAdapterItemListener> listeners = new ArrayList<>();
    public LayoutInflater inflater;
    public WideMovieKeyListener onKeyListener;

    public WideMoviePresenter(Context context) {
        this.inflater = LayoutInflater.from(context);
        this.onKeyListener = new WideMovieKeyListener(this);
    }

    @Override
    public final void onBindViewHolder(Presenter.ViewHolder viewHolder, Object item) {
        WideMovieViewHolder holder = (WideMovieViewHolder) viewHolder;
        holder.title.setText(((VodMovie) item).getTitle());
        // Loads getHfImg() rather than the getImg() used by the poster presenters.
        ImageLoader.load(holder.root.getContext(), ((VodMovie) item).getHfImg(), holder.image);
    }

    @Override
    public final void onUnbindViewHolder(Presenter.ViewHolder viewHolder) {
    }

    @Override
    public final Presenter.ViewHolder onCreateViewHolder(ViewGroup viewGroup) {
        // attachToRoot is false, so the parent only supplies layout params.
        return new WideMovieViewHolder(this.inflater.inflate(R.layout.home_page_ex_row_data_wide_v, viewGroup, false), this);
    }

    public void addItemListener(OnAdapterItemListener onAdapterItemListener) {
        // Null and listeners equal to one already present are ignored.
        if (onAdapterItemListener != null && !this.listeners.contains(onAdapterItemListener)) {
            this.listeners.add(onAdapterItemListener);
        }
    }

    public void delItemListener(OnAdapterItemListener onAdapterItemListener) {
        // Removes the first equal entry; null is ignored.
        if (onAdapterItemListener != null) {
            this.listeners.remove(onAdapterItemListener);
        }
    }
}
