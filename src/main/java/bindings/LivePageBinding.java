/*
 * Holds typed references to the live page's views, looked up from the layout root once so the page
 * reads fields instead of calling findViewById again. bind() does not inflate anything: it wraps
 * the view the activity already placed as the first child of its content frame. The fields cover
 * two players, an Ijk video view and an ExoPlayer PlayerView. They also cover the playback
 * controls, the loading and status indicators, the number-entry text, and the bottom bar with the
 * previous, current and next channel and the current and next programme.
 */
package bindings;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.exoplayer2.ui.PlayerView;
import com.ldoublem.loadingviewlib.view.LVCircularRing;
import com.models.vod.views.medias.IjkVideoView;
import com.timi.tv.s703.mkcp.R;

/** The views of live_my_anim, the live page's layout, looked up once. */
public final class LivePageBinding {
    public final View root;
    public final IjkVideoView videoView;
    public final PlayerView playerView;
    public final LinearLayout controlsLayout;
    public final SeekBar progressBar;
    public final TextView playPauseBtn;
    public final TextView curTimeText;
    public final TextView totalTimeText;
    public final TextView playbackTitle;
    public final ImageView loadAnimImg;
    public final LinearLayout loadRoot;
    public final LVCircularRing loadSpin;
    public final TextView speedText;
    public final TextView statusText;
    public final FrameLayout startupLayout;
    public final TextView numInputText;
    public final LinearLayout bottomInfoLayout;
    public final ImageView playingAnimView;
    public final TextView prevChalNum;
    public final TextView prevChalName;
    public final TextView curChalNum;
    public final TextView curChalName;
    public final TextView nextChalNum;
    public final TextView nextChalName;
    public final ImageView chalLogo;
    public final TextView curEpgText;
    public final TextView nextEpgText;

    /**
     * findViewById returns null for an id the layout lacks, and no field is checked here. A
     * missing view therefore surfaces only as a NullPointerException where the page first uses it.
     */
    private LivePageBinding(View root) {
        this.root = root;
        videoView = root.findViewById(R.id.videoView);
        playerView = root.findViewById(R.id.playerView);
        controlsLayout = root.findViewById(R.id.controlsLayout);
        progressBar = root.findViewById(R.id.progressBar);
        playPauseBtn = root.findViewById(R.id.playPauseBtn);
        curTimeText = root.findViewById(R.id.curTimeText);
        totalTimeText = root.findViewById(R.id.totalTimeText);
        playbackTitle = root.findViewById(R.id.playbackTitle);
        loadAnimImg = root.findViewById(R.id.loadAnimImg);
        loadRoot = root.findViewById(R.id.loadRoot);
        loadSpin = root.findViewById(R.id.loadSpin);
        speedText = root.findViewById(R.id.speedText);
        statusText = root.findViewById(R.id.statusText);
        startupLayout = root.findViewById(R.id.startupLayout);
        numInputText = root.findViewById(R.id.numInputText);
        bottomInfoLayout = root.findViewById(R.id.bottomInfoLayout);
        playingAnimView = root.findViewById(R.id.playingAnimView);
        prevChalNum = root.findViewById(R.id.prevChalNum);
        prevChalName = root.findViewById(R.id.prevChalName);
        curChalNum = root.findViewById(R.id.curChalNum);
        curChalName = root.findViewById(R.id.curChalName);
        nextChalNum = root.findViewById(R.id.nextChalNum);
        nextChalName = root.findViewById(R.id.nextChalName);
        chalLogo = root.findViewById(R.id.chalLogo);
        curEpgText = root.findViewById(R.id.curEpgText);
        nextEpgText = root.findViewById(R.id.nextEpgText);
    }

    /** Binds the layout the activity set as its content: content's first child. */
    public static LivePageBinding bind(ViewGroup content) {
        // content must already hold the layout as child 0. On an empty content, getChildAt returns
        // null and the constructor's first findViewById throws NullPointerException.
        return new LivePageBinding(content.getChildAt(0));
    }
}
