/*
 * Forwards voice results from VoiceHelper to LivePage.onSpeechResult for the held page, and on
 * idle turns off the listening state of that page's video view.
 */
package app.live;

import com.models.live.LivePage;

import voice.VoiceHelper;

/**
 * 语音回调实现。
 * 实现 {@link VoiceHelper.Callback} 接口，将结果转发给 LivePage。
 */
public final class LivePageCallback implements VoiceHelper.Callback {

    /** 页面实例 */
    public final LivePage page;

    public LivePageCallback(LivePage page) {
        this.page = page;
    }

    @Override
    public void onVoiceResult(String result) {
        LivePage.onSpeechResult(page, result);
    }

    @Override
    public void onVoiceIdle() {
        LivePage.getBinding(page).videoView.setVoiceListening(false);
    }
}
