/*
 * Runs one parsed voice command against the app's UI when the Observable is subscribed, then
 * signals completion. Type 2 switches between replay and live, type 1 runs a keyword search in the
 * voice result page, and type 4 controls playback on the current movie details page when its
 * detail is loaded. Any other type does nothing. With null input it only completes. Otherwise it
 * emits true and completes unless disposed. Exceptions such as a NumberFormatException from
 * parsing args[1] escape subscribe and are routed to onError by Observable.create.
 */
package app.tv.control;

import com.linklib.utils.Utils;
import com.renbevia.MainActivity;
import com.utils.AppMain;
import com.voiceprj.datas.CmdDatas;

import base.BaseFragment;

import decoder.Decoder;

import app.util.AppUtils;

import nav.FragmentNavigator;

import app.home.MovieDetailsPage;
import app.home.VoiceResultFragment;

import patterns.Patterns;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.Objects;

public final class CommandSubscriber implements ObservableOnSubscribe<Boolean> {
    public final CmdDatas datas;
    public final MainActivity activity;

    public CommandSubscriber(final MainActivity activity, final CmdDatas datas){
        this.activity = activity;
        this.datas = datas;
    }

    @Override
    public void subscribe(ObservableEmitter<Boolean> emitter) {
        Objects.toString(datas);
        MovieDetailsPage page;
        // Without command data there is nothing to run, so nothing is emitted, only completion.
        if (null == datas) {
            if (!emitter.isDisposed()) {
                emitter.onComplete();
            }
            return;
        }
        int cmdType = datas.type;
        switch (cmdType) {
            case 2:
                // Only the two literals bound to startReplay and startLive act; any other argument
                // falls through silently.
                switch (datas.args[0]) {
                    case "回看":
                        AppUtils.startReplay(AppMain.ctx());
                        break;
                    case "直播":
                        AppUtils.startLive(AppMain.ctx());
                        break;
                }
                break;
            case 1:
                String keyword = datas.args[0];
                // Keywords that match the pattern are passed through the Decoder first. Otherwise
                // the text is used as spoken.
                if (Patterns.PATTERN.matcher(keyword).find()) {
                    final Decoder decoder = new Decoder();
                    decoder.setInput(keyword);
                    keyword = decoder.getResult();
                }
                final FragmentNavigator navigator = FragmentNavigator.getInstance();
                final BaseFragment current = navigator.getCurrent();
                // If a voice result page sits deeper in the stack, everything above it is popped
                // so it becomes visible again. If there is none, a new one is opened, told whether
                // it was launched from a details page.
                if (!(current instanceof VoiceResultFragment)) {
                    //在回退栈中找到语音搜索界面
                    VoiceResultFragment fragment = null;
                    final ArrayList<BaseFragment> stack = navigator.fragments;
                    // A null navigator list is treated as empty, so neither loop runs and a new
                    // result page is created.
                    int size = null == stack ? 0 : stack.size();
                    int ii;
                    for (ii = 0; ii < size; ii++) {
                        BaseFragment item = stack.get(ii);
                        if (item instanceof VoiceResultFragment) {
                            fragment = (VoiceResultFragment) item;
                            // Moves past the found page so the next loop counts only the entries
                            // above it; with stack size 5 and the page at index 1, it pops 3
                            // times. When no page is found, ii already equals size and nothing is
                            // popped.
                            ++ii;
                            break;
                        }
                    }
                    // Issues one popBackStack per fragment after the found page, assuming the
                    // navigator list mirrors the fragment manager's back stack.
                    for (; ii < size; ii++) {
                        activity.getSupportFragmentManager().popBackStack();
                    }
                    if (null != fragment) {
                        fragment.search(datas.args[0]);
                    } else
                        activity.changeFragment(new VoiceResultFragment(datas.args[0], current instanceof MovieDetailsPage));
                } else {
                    ((VoiceResultFragment) current).search(keyword);
                }

                break;
        }
        // Handled outside the switch, so its args[0] keys can reuse the same string-switch style.
        if (4 == cmdType) {
            BaseFragment fragment = FragmentNavigator.getInstance().getCurrent();
            // Playback commands apply only when the current page is a details page whose detail is
            // loaded, since SWITCH needs its episode count.
            if ((fragment instanceof MovieDetailsPage) && (null != (page = (MovieDetailsPage) fragment).detail)) {
                switch (datas.args[0]) {
                    case "PLAY":
                    case "RE_PLAY":
                        // PLAY and RE_PLAY only toggle when paused, and PAUSE only when playing,
                        // so a repeated command never flips the state back.
                        if (!page.playerView.isPlaying())
                            page.togglePlayPause();
                        break;
                    case "PAUSE":
                        if (page.playerView.isPlaying()) {
                            page.togglePlayPause();
                        }
                        break;
                    case "FULLSCRENN":
                    case "SCALE_BIG":
                        // Removes any pending opposite scale message before sending this one, so a
                        // queued 1 cannot override the 0 just sent; the SCALE_SMALL branch mirrors
                        // this.
                        Utils.removeMsg(page.handler, 1);
                        Utils.sendMsg(page.handler, 0);
                        break;
                    case "NON_FULLSCRENN":
                    case "SCALE_SMALL":
                        Utils.removeMsg(page.handler, 0);
                        Utils.sendMsg(page.handler, 1);
                        break;
                    case "UP":
                        page.playOffset(true);
                        break;
                    case "DOWN":
                        page.playOffset(false);
                        break;
                    case "SWITCH":
                        // args[1] is a one-based episode number; "3" becomes index 2.
                        int index = Integer.parseInt(datas.args[1]);
                        --index;
                        // In-range indexes play that episode and negative ones play the first. An
                        // index at or past the count is ignored, so with 10 episodes "11" does
                        // nothing and "0" plays episode 0.
                        if (index >= 0 && index < page.detail.getPlayUrlNum()) page.playEpisode(index);
                        else if (index < 0) page.playEpisode(0);
                        break;
                    case "REWIND": {
                        long pos = page.playerView.getCurrentPosition();
                        long arg = Long.parseLong(datas.args[1]);
                        // Seeks back by args[1] in the player's position units; position 60000 and
                        // arg 10000 give 50000. A negative target skips the seek, and the target
                        // goes to the handler as arg1 of message 59.
                        int target = (int) (pos - arg);
                        if (target >= 0) {
                            Utils.sendMsgArg1(page.handler, target, 59);
                        }
                    }
                    break;
                    case "FORWARD": {
                        long pos = page.playerView.getCurrentPosition();
                        long arg = Long.parseLong(datas.args[1]);
                        int target = (int) (pos + arg);
                        // Seeks forward only while the target stays within durationMs; position
                        // 60000 with arg 10000 sends 70000 only if durationMs is at least 70000.
                        if (target <= page.durationMs) {
                            Utils.sendMsgArg1(page.handler, target, 59);
                        }
                    }
                    break;
                    default:
                        break;
                }
            }
        }
        // A disposed emitter gets no further signals. Otherwise a single true marks the command as
        // handled.
        if (emitter.isDisposed()) return;
        emitter.onNext(true);
        emitter.onComplete();
    }
}
