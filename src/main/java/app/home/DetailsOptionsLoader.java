/*
 * Builds the option lists for the movie details page and, as a consumer, shows a loaded subtitle.
 * subscribe reads speed, decoding and aspect-ratio choices from resources and settings, subtitle
 * languages from the per-movie subtitle preference, and audio tracks from the player. It stores
 * each list in its own ArrayObjectAdapter on the page, together with the index of its preselected
 * entry. Because it writes straight into the page's fields, it must run before the page reads
 * those adapters, and it signals the end by emitting TRUE once. accept takes a SubInfo and hands
 * it to the page's subtitle view when one exists.
 */
package app.home;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;

import app.subtitle.SubInfo;
import app.util.AppUtils;
import com.datas.DetailsRvItem;
import com.models.vod.views.medias.IjkVideoView;
import com.models.vod.views.medias.RenderView;
import com.timi.tv.s703.mkcp.R;
import com.utils.AppMain;
import com.vod.db.datas.VODDetail;
import com.vod.utils.VodUtils;

import java.util.ArrayList;

import androidx.leanback.widget.ArrayObjectAdapter;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.functions.Consumer;

import subtitle.SubtitlePrefs;

import tv.danmaku.ijk.media.player.IjkMediaPlayer;
import tv.danmaku.ijk.media.player.misc.ITrackInfo;
import tv.danmaku.ijk.media.player.misc.IjkMediaFormat;

public final class DetailsOptionsLoader implements Consumer, ObservableOnSubscribe<Boolean> {
    public final MovieDetailsPage fragment;

    public DetailsOptionsLoader(MovieDetailsPage f) {
        fragment = f;
    }

    @Override
    public void accept(Object o) {
        // The cast means accept expects a SubInfo; any other value throws ClassCastException.
        final SubInfo sub = (SubInfo) o;
        // Without a subtitle view the subtitle is dropped and nothing becomes visible.
        if (fragment.subtitleView != null) {
            fragment.subtitleView.setVisibility(View.VISIBLE);
            fragment.subtitleView.setSubtitlePath(sub);
        }
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) {
        final Resources res = fragment.getResources();
        final String defSpeed = res.getString(R.string.movie_details_page_default_speed_key);
        final String[] speedKeys = res.getStringArray(R.array.movie_details_page_speed_key_arr);
        final String[] speedValues = res.getStringArray(R.array.movie_details_page_speed_val_arr);
        final int len = speedKeys.length;
        final ArrayList<DetailsRvItem> speedList = new ArrayList<>(len);
        // Keys and values pair up by index. speedIndex ends at the last key equal to the default
        // key, and keeps its earlier value if no key matches; the next step marks the entry at
        // that index.
        for (int i = 0; i < len; i++) {
            final String v = speedKeys[i];
            final DetailsRvItem item = new DetailsRvItem(v, speedValues[i], 1, null);
            speedList.add(item);
            if (defSpeed.equals(v)) fragment.speedIndex = i;
        }
        // The chosen entry gets status 0 while every other entry keeps the status 1 it was built
        // with; an index outside the list throws IndexOutOfBoundsException.
        speedList.get(fragment.speedIndex).setStatus(0);
        fragment.speedItems = new ArrayObjectAdapter(fragment.speedAdapter);
        fragment.speedItems.addAll(0, speedList);
        final String[] decArr = res.getStringArray(R.array.movie_details_page_dec_key_arr);
        final String[] decValArr = res.getStringArray(R.array.movie_details_page_dec_val_arr);
        final int decLen = decArr.length;
        final ArrayList<DetailsRvItem> decList = new ArrayList<>(decLen);
        for (int i = 0; i < decLen; i++) {
            decList.add(new DetailsRvItem(decArr[i], decValArr[i], 1, null));
        }
        // Decoder entries are picked by position, not by value: hardware decoding selects the
        // first entry and software the second, so the decode arrays must keep that order and hold
        // at least two entries.
        fragment.decodeIndex = fragment.settings.isHardwareDecode() ? 0 : 1;
        decList.get(fragment.decodeIndex).setStatus(0);
        fragment.decodeItems = new ArrayObjectAdapter(fragment.decodeAdapter);
        fragment.decodeItems.addAll(0, decList);
        final String[] ratioArr = res.getStringArray(R.array.movie_details_page_aspect_ratio_key_arr);
        // These values are built in code and paired by position with the resource labels, so the
        // label array may have at most four entries or the loop reads past this array.
        final String[] ratioValues = new String[]{
                String.valueOf(RenderView.AR_ASPECT_FIT_PARENT), String.valueOf(6),
                String.valueOf(RenderView.AR_16_9_FIT_PARENT), String.valueOf(RenderView.AR_4_3_FIT_PARENT)};
        // the stored aspect ratio, or the player's default when none was saved
        final String ratioKey = fragment.settings.context.getString(R.string.pref_key_aspect_ratio);
        // The preference is stored as an int, so it is turned into text to compare with
        // ratioValues; e.g. a saved value equal to AR_16_9_FIT_PARENT matches index 2.
        final String currentRatio = String.valueOf(fragment.settings.prefs.getInt(ratioKey, IjkVideoView.getAspectRatioDefault()));
        final int ratioLen = ratioArr.length;
        final ArrayList<DetailsRvItem> aspectList = new ArrayList<>(decLen);
        for (int i = 0; i < ratioLen; i++) {
            final String v = ratioValues[i];
            // If no value matches, aspectIndex keeps whatever it held before.
            if (v.equals(currentRatio)) fragment.aspectIndex = i;
            final DetailsRvItem item = new DetailsRvItem(ratioArr[i], v, 1, null);
            aspectList.add(item);
        }
        aspectList.get(fragment.aspectIndex).setStatus(0);
        fragment.aspectItems = new ArrayObjectAdapter(fragment.aspectRatioAdapter);
        fragment.aspectItems.addAll(0, aspectList);
        fragment.subtitleItems = new ArrayObjectAdapter(fragment.subtitleAdapter);
        final VODDetail detail = fragment.detail;
        // The subtitle list is filled only when the detail reports subtitles; otherwise
        // subtitleItems stays an empty adapter.
        if (detail != null && detail.isHaveSub()) {
            String lan = SubtitlePrefs.getInstance().getSubtitle(fragment.movie.getVodId());
            // With no saved choice for this movie, the system language becomes the target.
            final String subLan = TextUtils.isEmpty(lan) ? VodUtils.getSysLanguage(null) : lan;
            final String[] subNames = res.getStringArray(R.array.sub_title_arr);
            final String[] subValues = res.getStringArray(R.array.sub_val_arr);
            final int subLen = null == subNames ? 0 : subNames.length;
            final ArrayList<DetailsRvItem> subs = new ArrayList<>(decLen);
            // The close entry always sits at index 0, so language entries start at index 1, which
            // is why subtitleIndex takes subs.size() just before each add.
            final DetailsRvItem close = new DetailsRvItem(res.getString(R.string.sub_close_key), res.getString(R.string.sub_close_val), 1, null);
            close.setFont(AppMain.logoFont());
            subs.add(close);
            fragment.subtitleIndex = -1;
            for (int i = 0; i < subLen; i++) {
                final DetailsRvItem sub = new DetailsRvItem(subNames[i], subValues[i], 1, null);
                if (sub.getVal().equals(subLan)) fragment.subtitleIndex = subs.size();
                subs.add(sub);
            }
            // With no matching language, the close entry is chosen only if its own value equals
            // the target; otherwise the first language entry is picked, e.g. a target missing from
            // sub_val_arr selects index 1.
            if (-1 == fragment.subtitleIndex) fragment.subtitleIndex = subs.get(0).getVal().equals(subLan) ? 0 : 1;
            final DetailsRvItem chosen = subs.get(fragment.subtitleIndex);
            chosen.setStatus(0);
            // The resolved choice is written back, so the next opening finds a saved value and
            // skips the fallback.
            SubtitlePrefs.getInstance().setSubtitle(fragment.movie.getVodId(), chosen.getVal());
            // Any choice other than the close item loads the subtitle.
            if (fragment.subtitleIndex > 0) MovieDetailsPage.loadSubtitle(fragment);
            fragment.subtitleItems.addAll(0, subs);
        }
        // audio track
        ITrackInfo[] trackInfo = fragment.playerView.getTrackInfo();
        final int size = null == trackInfo ? 0 : trackInfo.length;
        final ArrayList<DetailsRvItem> audioList = new ArrayList<>(size);
        final IjkMediaPlayer player = AppUtils.getMediaPlayer(fragment.playerView.mediaPlayer);
        // -1 when no IjkMediaPlayer is available, so no track position matches and audioIndex is
        // left unchanged.
        final int selectedAudioTrack = null != player ? player.getSelectedTrack(ITrackInfo.MEDIA_TRACK_TYPE_AUDIO) : -1;
        for (int i = 0; i < size; i++) {
            final ITrackInfo info = trackInfo[i];
            // Only audio tracks with an IjkMediaFormat are listed. The value keeps the track's
            // position in the full array while the label counts audio tracks from 1, e.g. tracks
            // [video, audio, audio] give labels 1 and 2 with values "1" and "2".
            if (info.getFormat() instanceof IjkMediaFormat && ITrackInfo.MEDIA_TRACK_TYPE_AUDIO == info.getTrackType()) {
                if (selectedAudioTrack == i) {
                    fragment.audioIndex = audioList.size();
                }
                DetailsRvItem item = new DetailsRvItem(fragment.getString(R.string.audio_track_fmt, (1 + audioList.size())), String.valueOf(i), 1, null);
                audioList.add(item);
            }
        }
        fragment.audioItems = new ArrayObjectAdapter(fragment.audioAdapter);
        // A single audio track offers no choice, so the list is left empty.
        if (audioList.size() <= 1) audioList.clear();
        // The bound check covers an emptied list and an audioIndex that no current track set.
        if (fragment.audioIndex < audioList.size()) {
            audioList.get(fragment.audioIndex).setStatus(0);
        }
        fragment.audioItems.addAll(0, audioList);
        // Nothing is emitted once the subscriber has disposed, though the page fields are already
        // set by then.
        if (!emitter.isDisposed()) {
            emitter.onNext(Boolean.TRUE);
            emitter.onComplete();
        }
    }
}
