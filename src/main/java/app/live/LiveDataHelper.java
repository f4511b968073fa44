/*
 * One stateless class serves three roles through shared instances. FOCUS_CHANGE_LISTENER records
 * the focused category index in LiveData and posts a delayed channel-list reload. MOVIE_SAVER is
 * an RxJava Function that replaces stored movies by their query key. ASN_LOADER fetches and saves
 * the ASN address once. Because the class has no fields, any instance can perform any of these
 * roles.
 */
package app.live;

import android.text.TextUtils;
import android.view.View;

import livedata.LiveData;

import com.google.gson.JsonObject;
import com.linklib.utils.HostUtil;
import com.linklib.utils.JsonHelper;
import com.linklib.utils.OKHttpUtils;
import com.linklib.utils.Utils;
import com.models.live.LivePage;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodMovie;

import io.reactivex.CompletableEmitter;
import io.reactivex.functions.Function;

import okhttp3.ResponseBody;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import listeners.OnItemFocusListener;

/**
 * 处理焦点变化、节目数据保存和 ASN 地址获取的帮助类。
 */
public final class LiveDataHelper implements OnItemFocusListener, Function {

    public static final LiveDataHelper FOCUS_CHANGE_LISTENER = new LiveDataHelper();

    public static final LiveDataHelper MOVIE_SAVER = new LiveDataHelper();

    public static final LiveDataHelper ASN_LOADER = new LiveDataHelper();

    /** 处理对焦变化事件 */
    @Override
    public void onFocusChanged(View view, int position, boolean hasFocus) {
        // 如果获得焦点且位置发生变化
        if (hasFocus && position != LiveData.focusKindIndex) {
            // The index check means focusing the same category again sends no further reload.
            LiveData.focusKindIndex = position;
            // 延迟 60 毫秒发送消息 4
            Utils.sendMsg(LivePage.mHandler, LivePage.MessageHandler.MSG_RELOAD_CHAL_LIST, 60L);
        }
    }

    /** 将节目数据保存到数据库 */
    @Override
    public Object apply(Object movies) {
        // movies must be a List of VodMovie, or the casts throw. A null or empty list writes nothing.
        List datas = (List)movies;
        if (datas != null && !datas.isEmpty()) {
            // 获取节目数据库管理器实例
            VodTagDBMgr tDb = VodTagDBMgr.Ins();
            // 记录已删除的主键，避免重复删除
            Set<String> delKeys = new HashSet();
            
            // 遍历节目，删除同主键的旧数据
            for (Object item : datas) {
                // Null items are skipped only for deletion; the full list, nulls included, is
                // still handed to insertMovies.
                VodMovie movie = (VodMovie) item;
                if (movie == null) continue;
                
                String key = movie.getQueryKey();
                // Each non-empty key is cleared once; e.g. keys A, A, B clear A and B, then all
                // three movies are inserted.
                if (!TextUtils.isEmpty(key) && !delKeys.contains(key)) {
                    tDb.clearMoviesDatas(key);
                    delKeys.add(key);
                }
            }
            // 插入新的节目数据
            tDb.insertMovies(datas);
        }
        // Returns true in every case, including null or empty input.
        return true;
    }

    /** 未设置 ASN 地址时从服务端获取并保存，然后完成发射器 */
    public void loadAsnUrl(CompletableEmitter emitter) {
        // Any exception from the fetch or parse is caught here, so the emitter still completes and
        // no error reaches subscribers.
        try {
            // Nothing is fetched once an ASN URL is stored, so only the first successful call goes
            // to the server.
            if (TextUtils.isEmpty(HostUtil.Ins().getAsnUrl())) {
                String asn_url_host = HostUtil.Ins().getAsnUrlHost();
                if (!TextUtils.isEmpty(asn_url_host)) {
                    ResponseBody body = OKHttpUtils.getIns().getUrlBoby(asn_url_host);
                    if (body != null) {
                        String resultStr = OKHttpUtils.getIns().getStrFromBody(body);
                        JsonObject response = JsonHelper.getAsObject(resultStr);
                        if (response != null) {
                            // A missing or empty asn_url leaves the stored URL unset, so the next
                            // call tries again.
                            String url = JsonHelper.getAsString(response, "asn_url");
                            if (!TextUtils.isEmpty(url)) {
                                HostUtil.Ins().setAsnUrl(url);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // The emitter completes at most once; a disposed emitter ignores the call.
        emitter.onComplete();
    }
}
