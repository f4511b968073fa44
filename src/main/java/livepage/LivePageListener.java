/*
 * Turns list and grid events from the live page into calls on LivePage's static handlers, and
 * turns voice commands into Observables. The type fixed at construction picks the handler. Clicks
 * pass through dispatchIndex and keys through dispatchKey, while long clicks and focus changes
 * call LivePage directly. apply reads a CmdDatas and works by type. Type 1 text has its Chinese
 * numerals converted, then becomes either a type 4 channel switch or a channel query on the IO
 * thread. Type 4 runs a ChannelSwitchSubscriber on the main thread, and any other type yields an
 * empty sequence. The only state is the page and the type, both final.
 */
package livepage;

import android.view.KeyEvent;
import android.view.View;

import chal.ChalQuerySource;

import app.live.ChannelSwitchSubscriber;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.listener.OnItemClickListener;
import com.chad.library.adapter.base.listener.OnItemLongClickListener;

import com.models.live.LivePage;
import com.voiceprj.datas.CmdDatas;

import gridlisteners.OnGridItemIndexListener;
import gridlisteners.OnGridItemKeyListener;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.internal.operators.observable.ObservableCreate;
import io.reactivex.internal.operators.observable.ObservableEmpty;
import io.reactivex.schedulers.Schedulers;

import java.util.Objects;
import java.util.regex.Matcher;

import listeners.OnItemFocusListener;
import listeners.OnItemIndexListener;
import listeners.OnItemKeyListener;

import decoder.Decoder;
import patterns.Patterns;

/**
 * 命令处理器。
 * 实现多个接口，按 type 分发到 LivePage 的对应方法，并处理语音命令。
 */
public final class LivePageListener implements 
    Function,
    OnItemClickListener,
    OnItemLongClickListener,
    OnItemIndexListener,
    OnGridItemIndexListener,
    OnItemKeyListener, 
    OnGridItemKeyListener,
    OnItemFocusListener
{

    /** 命令类型 */
    public final int type;
    
    /** 页面实例 */
    public final LivePage page;

    /**
     * The same type value drives both dispatchIndex and dispatchKey.
     */
    public LivePageListener(LivePage page, int type) {
        this.type = type;
        this.page = page;
    }

    /** 处理项的选中索引 */
    public void dispatchIndex(View v, int position) {
        // Type 1 selects a kind and type 5 plays a channel. Every other type plays an EPG item.
        switch (type) {
            case 1:
                LivePage.onKindSelected(page, position);
                break;
            case 5:
                LivePage.onChalClick(page, position);
                break;
            default:
                LivePage.onEpgItemClick(page, position);
                break;
        }
    }

    /** 处理项的按键事件 */
    public void dispatchKey(View v, int position, KeyEvent event, int keyCode) {
        // Only types 3 and 4 are special here. Type 1 therefore goes to onEpgKey.
        switch (type) {
            case 3:
                LivePage.onKindListKey(page, position, keyCode);
                break;
            case 4:
                LivePage.onChalKey(page, position, keyCode);
                break;
            default:
                LivePage.onEpgKey(page, position, keyCode);
                break;
        }
    }

    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
        // Clicks follow the dispatchIndex mapping, so a listener built with type 2, 3, 4 or 6
        // plays an EPG item on click.
        dispatchIndex(view, position);
    }

    /** Long press: type 2 on a kind toggles its hidden channels, type 6 on a channel its favourite. */
    @Override
    public boolean onItemLongClick(BaseQuickAdapter adapter, View view, int position) {
        // Every type other than 2 reaches onChalLongClick, not only type 6; returning true marks
        // the long press as handled.
        if (type == 2) {
            LivePage.onKindLongClick(page, position);
        } else {
            LivePage.onChalLongClick(page, view, position);
        }
        return true;
    }

    /** 处理项的焦点变化 */
    @Override
    public void onFocusChanged(View v, int position, boolean hasFocus) {
        // Focus changes ignore type and always go to the channel handler.
        LivePage.onChalFocusChanged(page, v, position, hasFocus);
    }

    /** 处理语音命令 */
    @Override
    public Object apply(Object input) {
        // input must be a CmdDatas. For type 1, args must hold at least one element.
        CmdDatas command = (CmdDatas) input;
        
        Objects.toString(command);
        int cmdType = command.type;
        if (1 == cmdType) {
            String text = command.args[0];
            // 文本匹配 NUMERAL 时先进行转换
            Matcher numeralMatcher = Patterns.NUMERAL.matcher(text);
            // Numerals are converted before the SWITCH match, so the SWITCH pattern sees the
            // converted text.
            if (numeralMatcher != null && numeralMatcher.find()) {
                // The whole text, not just the matched numeral, goes to Decoder and is replaced by
                // its result.
                Decoder decoder = new Decoder();
                decoder.parse(text);
                text = decoder.getResult();
            }
            
            // 匹配 SWITCH 时转为类型 4 处理
            Matcher switchMatcher = Patterns.SWITCH.matcher(text);
            // SWITCH must match the whole text: digits with an optional 第, 换到 or 切换到 before and an
            // optional 台, 频道 or 号 after. So 换到12台 matches, while 换到12台吧 does not and falls to the
            // query below.
            if (switchMatcher != null && switchMatcher.find()) {
                // command is rewritten in place into the shape that ChannelSwitchSubscriber reads: args[0]
                // is "SWITCH" and args[1] is the text it passes to startNumPlayTask.
                command.type = 4;
                command.args = new String[] { "SWITCH", text };
                // Updating the local cmdType is what sends the rewritten command into the type 4
                // branch below.
                cmdType = 4;
            } else {
                // 否则按文本在 IO 线程查询
                ChalQuerySource source = new ChalQuerySource(text);
                // Returns at once, so a query never reaches the type 4 branch; only the
                // subscription is moved to the IO thread.
                return new ObservableCreate<>(source)
                        .subscribeOn(Schedulers.io());
            }
        }
        Observable observable;
        // Type 4 can arrive directly or be rewritten from type 1 above. Both paths subscribe and
        // observe on AndroidSchedulers.mainThread().
        if (4 == cmdType) {
            // The subscriber gets the page and the same command object, rewritten when it came in
            // as type 1.
            observable = new ObservableCreate<>(new ChannelSwitchSubscriber(page, command))
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(AndroidSchedulers.mainThread());
        } else {
            // 其他类型返回空序列
            observable = ObservableEmpty.INSTANCE;
        }
        return observable;
    }
}
