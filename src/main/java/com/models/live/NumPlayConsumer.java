/*
 * Reads the live page's static handler at the moment a channel arrives. With no handler or no page
 * it does nothing; otherwise it jumps to the channel and queues the play message.
 */
package com.models.live;

import com.linklib.utils.Utils;
import com.models.live.datas.Chal;

import io.reactivex.functions.Consumer;

/** Plays the channel a number search found: it becomes current in its own kind. */
public final class NumPlayConsumer implements Consumer<Chal> {

    @Override
    public void accept(Chal chal) {
        LivePage.MessageHandler handler = LivePage.mHandler;
        if (handler != null && handler.page != null) {
            LivePage.jumpToChal(handler.page, chal);
            Utils.sendMsg(handler, LivePage.MessageHandler.MSG_PLAY_CHAL);
        }
    }
}
