package app.live;

import android.view.KeyEvent;
import android.view.View;

import chal.ChalQuerySource;

import com.models.live.LivePage;
import com.voiceprj.datas.CmdDatas;

import gridlisteners.OnGridItemIndexListener;
import gridlisteners.OnGridItemKeyListener;

import java.util.Objects;
import java.util.regex.Matcher;

import listeners.OnItemFocusListener;
import listeners.OnItemIndexListener;
import listeners.OnItemKeyListener;

import voiceconvert.NumeralConverter;
import voicematch.CmdPatterns;

/**
 * 命令处理器。
 * 实现多个接口，按 type 分发到 LivePage 的对应方法，并处理语音命令。
 */
public final class LiveCommandHandler implements 
    t6.d_2,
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
    public LiveCommandHandler(LivePage page, int type) {
        this.type = type;
        this.page = page;
    }

    /** 处理项的选中索引 */
    public void dispatchIndex(View v, int position) {
        // Type 1 selects a kind. Every other type, including 3 and 4, plays an EPG item.
        switch (type) {
            case 1:
                LivePage.onKindSelected(page, position);
                break;
            default:
                LivePage.playEpgItem(page, position);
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
                LivePage.onFoldEpgKey(page, position, keyCode);
                break;
            default:
                LivePage.onEpgKey(page, position, keyCode);
                break;
        }
    }

    /** 处理项的焦点变化 */
    @Override
    public void onFocusChanged(View v, int position, boolean hasFocus) {
        LivePage.onChalFocusChanged(page, v, position, hasFocus);
    }

    /** 处理语音命令 */
    @Override
    public Object apply(Object t) {
        LivePage lp = page;
        // t must be a CmdDatas. For type 1, h must hold at least one element.
        CmdDatas cd = (CmdDatas) t;
        
        Objects.toString(cd);
        int cmdType = cd.f;
        if (1 == cmdType) {
            String text = cd.h[0];
            // 文本匹配 NUMERAL 时先进行转换
            Matcher m_nu = CmdPatterns.NUMERAL.matcher(text);
            // Numerals are converted before the SWITCH match, so the SWITCH pattern sees the
            // converted text.
            if (m_nu != null && m_nu.find()) {
                NumeralConverter vdc = new NumeralConverter();
                vdc.parse(text);
                text = vdc.getResult();
            }
            
            // 匹配 SWITCH 时转为类型 4 处理
            Matcher m_ch = CmdPatterns.SWITCH.matcher(text);
            if (m_ch != null && m_ch.find()) {
                // cd is rewritten in place into the shape that ChannelSwitchSubscriber reads: h[0]
                // is "SWITCH" and h[1] is the text it passes to startNumPlayTask.
                cd.f = 4;
                cd.h = new String[] { "SWITCH", text };
                cmdType = 4;
            } else {
                // 否则按文本在 IO 线程查询
                ChalQuerySource source = new ChalQuerySource(text);
                return new z6.b_2<>(source)
                        .o(f7.a_2.c);
            }
        }
        q6.d_2 observable;
        // Type 4 can arrive directly or be rewritten from type 1 above. Both paths subscribe and
        // observe on p6.b_2.a().
        if (4 == cmdType) {
            observable = new z6.b_2<>(new ChannelSwitchSubscriber(lp, cd))
                        .k(p6.b_2.a())
                        .o(p6.b_2.a());
        } else {
            // 其他类型返回空序列
            observable = z6.g_2.f;
        }
        return observable;
    }
}
