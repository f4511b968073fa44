package api;

import android.content.Context;
import android.text.TextUtils;

import act.ActManager;

import com.linklib.data.UsrInfo;
import com.linklib.utils.HostUtil;
import com.timi.tv.s703.mkcp.R;
import com.vod.db.datas.VodMovie;

import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

import app.query.QueryKeyHelper;
import scan.MovieScanner;

/**
 * The content service after activation: login with the token, and the home page's recommended
 * movies (the banner).
 */
public class LoginService {

    private static LoginService instance;

    public static synchronized LoginService getInstance() {
        if (instance == null) instance = new LoginService();
        return instance;
    }

    /** A login holds while the token is valid and a content host is known. */
    public boolean login(Context ctx, int type) {
        return !UsrInfo.Ins().tokenExpired() && !TextUtils.isEmpty(HostUtil.Ins().getCurVodHost());
    }

    /** Fetches the recommended movies into the cache the banner reads; emits whether any came. */
    public Observable<Boolean> loadMovies(Context ctx) {
        return Observable.fromCallable(() -> {
            QueryKeyHelper helper = new QueryKeyHelper();
            helper.index = "1-1-33";
            helper.source = LoginService.class.getSimpleName();
            helper.enabled = true;
            helper.topic = ctx.getString(R.string.topic_ser_recommend);
            helper.kind = ctx.getString(R.string.kind_val_dy);
            List<VodMovie> movies = MovieScanner.getInstance().scanMovies(ActManager.current(), ctx, helper);
            return movies != null && !movies.isEmpty();
        }).subscribeOn(Schedulers.io());
    }
}
