/*
 * Runs one of many small UI or network actions, chosen by the integer type given at construction
 * and applied to the target object. Each case casts the target to the class it expects, and a
 * target of the wrong class fails with a ClassCastException. Each numbered case returns after its
 * work; any other type casts the target to ViewGroup and requests focus. Case 0 reads private
 * Carousel state through the field helper, and case 27 performs a blocking HTTP request.
 */
package app.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.collection.ArrayMap;
import androidx.constraintlayout.helper.widget.Carousel;
import androidx.constraintlayout.motion.widget.MotionLayout;
import androidx.leanback.widget.Presenter;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.linklib.utils.HostUtil;
import com.linklib.utils.Utils;
import com.models.live.LivePage;
import com.models.live.datas.SamedayEpgBean;
import com.models.playback.PlaybackPage;
import com.timi.tv.s703.mkcp.R;
import com.views.MGlideModule;
import com.vod.db.datas.VodKind;

import java.io.IOException;
import java.util.Map;

import app.adapter.FavHomeAdapter;
import app.adapter.FolderAdapt;
import app.adapter.PlayListAdapter;

import app.home.AdapterBinder;
import app.home.FavHistoryFragment;
import app.home.FocusRunnable2;
import app.home.ChalDetailFragment;
import app.home.ListLoadedConsumer;
import app.home.MovieDetailsPage;
import app.home.PersonalCenterFragment;
import app.home.SearchFragment;
import app.home.MoviesFragment;
import app.home.VoiceResultFragment;

import okhttp3.Request;
import okhttp3.Response;

import app.live.ViewUpdateRunnable;

import app.ui.presenter.KindPresenter;
import app.ui.presenter.PagingPresenter;
import app.ui.presenter.SpeedGridAdapter;

import app.util.AppUtils;

/** Runnable that performs a posted UI action selected by its type. */
public final class UiTask implements Runnable {

  private final Object target;
  /**
   * Picks the case in run; each value from 0 to 27 expects a particular target class.
   */
  private final int type;

  public UiTask(Object target, int type) {
    this.type = type;
    this.target = target;
  }

  @Override
  public final void run() {
    switch (type) {
      case 0:
        // Repeats a Carousel step using its private fields. It sets the transition duration to
        // mAnimateTargetDelay, then moves to previousState when the target index lies before the
        // current index and to nextState otherwise. The int casts unbox the Integer values that
        // field returns.
        Carousel carousel = (Carousel) target;
        ((MotionLayout) field(carousel, "mMotionLayout")).setTransitionDuration((int) field(carousel, "mAnimateTargetDelay"));
        if ((int) field(carousel, "mTargetIndex") < (int) field(carousel, "mIndex")) {
          ((MotionLayout) field(carousel, "mMotionLayout")).transitionToState((int) field(carousel, "previousState"), (int) field(carousel, "mAnimateTargetDelay"));
        } else {
          ((MotionLayout) field(carousel, "mMotionLayout")).transitionToState((int) field(carousel, "nextState"), (int) field(carousel, "mAnimateTargetDelay"));
        }
        return;
      case 1:
        Utils.requestIpInfo((Utils.IPInfoCallback) target);
        return;
      case 2:
        FolderAdapt folderAdapter = (FolderAdapt) target;
        folderAdapter.selectItem(folderAdapter.selectedPosition);
        return;
      case 3:
        LivePage.MessageHandler messageHandler = (LivePage.MessageHandler) target;
        // Takes the first visible row of the EPG list, whose tag holds the view holder, and
        // toggles the fold of item 0 with it. Any exception while toggling is ignored.
        View view = LivePage.getListLayoutBinding(messageHandler.page).epgList.getChildAt(0);
        if (view != null) {
          BaseViewHolder holder = (BaseViewHolder) view.getTag();
          if (holder != null) {
            try {
              LivePage.getFoldEpgAdapter(messageHandler.page).toggleFold((SamedayEpgBean) LivePage.getFoldEpgAdapter(messageHandler.page).getItem(0), holder);
            } catch (Exception ignored) {
            }
          }
        }
        return;
      case 4:
        LivePage.ActListener actListener = (LivePage.ActListener) target;
        // Shows the toast before finishing the page, using the page as the toast context.
        Toast.makeText(actListener.page, R.string.no_available_programs, Toast.LENGTH_LONG).show();
        actListener.page.finish();
        return;
      case 5:
        LivePage.ActListener.StopTask stopTask = (LivePage.ActListener.StopTask) target;
        try {
          // Failures while stopping the loading animation are swallowed, so the view stays visible
          // if the animation call throws.
          LivePage.getLoadingAnim(stopTask.outer.page).stop();
          LivePage.getLoadingView(stopTask.outer.page).setVisibility(View.GONE);
        } catch (Exception ignored) {
        }
        return;
      case 6:
        FavHomeAdapter favAdapter = (FavHomeAdapter) target;
        favAdapter.recyclerView.scrollToPosition(favAdapter.scrollPosition);
        return;
      case 7:
        PlayListAdapter playListAdapter = (PlayListAdapter) target;
        playListAdapter.recyclerView.scrollToPosition(playListAdapter.scrollPosition);
        return;
      case 8:
        PlaybackPage.PlaybackHandler handler = (PlaybackPage.PlaybackHandler) target;
        PlaybackPage playbackPage = handler.page;
        // Skips the work when the handler's page is null.
        if (playbackPage != null) {
          PlaybackPage.getLoadingAnim(playbackPage).stop();
          PlaybackPage.getLoadingView(handler.page).setVisibility(View.GONE);
        }
        return;
      case 9:
        // Cases 9 and 10 apply the same state call to the playback control view; they differ only
        // in the target class used to reach the page.
        AppUtils.applyState(PlaybackPage.getControlView(((PlaybackPage.ListenerTask) target).page), true);
        return;
      case 10:
        AppUtils.applyState(PlaybackPage.getControlView(((PlaybackPage.SpeedTask) target).page), true);
        return;
      case 11:
        // Cases 11 to 15 only request focus; cases 12, 13 and 15 tolerate a null target.
        Presenter.ViewHolder kindHolder = (KindPresenter.KindViewHolder) target;
        kindHolder.view.requestFocus();
        return;
      case 12:
        Presenter.ViewHolder pagingHolder = (PagingPresenter.PagingViewHolder) target;
        if (pagingHolder != null) {
          pagingHolder.view.requestFocus();
        }
        return;
      case 13:
        Presenter.ViewHolder speedHolder = (SpeedGridAdapter.SpeedItemHolder) target;
        if (speedHolder != null) {
          speedHolder.view.requestFocus();
        }
        return;
      case 14:
        ((FavHistoryFragment) target).focusedView.requestFocus();
        return;
      case 15:
        View focusTarget = (View) target;
        if (focusTarget != null) {
          focusTarget.requestFocus();
        }
        return;
      case 16:
        ChalDetailFragment.RowTask rowTask = (ChalDetailFragment.RowTask) target;
        // Re-selects the kind grid's current position through the fragment's kindSelector.
        int selectedPosition = rowTask.fragment.kindGridView.getSelectedPosition();
        ChalDetailFragment detailFragment = rowTask.fragment;
        detailFragment.kindSelector.selectItem(detailFragment.kindGridView, selectedPosition);
        return;
      case 17:
        ((MovieDetailsPage.PageListener) target).page.mainFocusView.requestFocus();
        return;
      case 18:
        ((MovieDetailsPage.PlayerHandler) target).page.playFocusView.requestFocus();
        return;
      case 19:
        ListLoadedConsumer consumer = (ListLoadedConsumer) target;
        // Restores the saved kind index in the second list, then posts a ViewUpdateRunnable of
        // type 4 so the follow-up runs after the current message.
        int position = consumer.fragment.selectedKindIndex.get();
        consumer.fragment.secondList.setSelectedPosition(position);
        consumer.fragment.secondList.post(new ViewUpdateRunnable(consumer, position, 4));
        return;
      case 20:
        AdapterBinder binder = (AdapterBinder) target;
        // With an empty adapter the index is -1. In that case the load is started instead, and
        // needsReload is cleared first so it runs only once.
        int lastIndex = binder.owner.classRows.size() - 1;
        if (lastIndex >= 0) {
          binder.owner.classList.setSelectedPosition(lastIndex);
          // The follow-up of type 5 runs later on the list's message queue, after the selection
          // has been applied.
          binder.owner.classList.post(new ViewUpdateRunnable(binder, lastIndex, 5));
        } else {
          MoviesFragment vodFragment = binder.owner;
          if (vodFragment.needsReload) {
            vodFragment.needsReload = false;
            vodFragment.loadMovies(true);
          }
        }
        return;
      case 21:
        MoviesFragment.KindItemListener kindListener = (MoviesFragment.KindItemListener) target;
        ((VodKind) kindListener.fragment.areaAdapter.get(kindListener.fragment.selectedAreaIndex.get())).setStatus(2);
        kindListener.fragment.firstList.setSelectedPosition(kindListener.fragment.selectedAreaIndex.get());
        return;
      case 22:
        ((MoviesFragment.VideoItemListener) target).fragment.focusedKindView.requestFocus();
        return;
      case 23:
        ((PersonalCenterFragment) target).focusedView.requestFocus();
        return;
      case 24:
        ((SearchFragment) target).lastClickedView.requestFocus();
        return;
      case 25:
        ((FocusRunnable2) target).owner.videoGrid.getChildAt(0).requestFocus();
        return;
      case 26:
        VoiceResultFragment resultFragment = ((VoiceResultFragment.ItemClickListener) target).fragment;
        // selectedFilterIndex is used as a child index of the grid.
        resultFragment.videoGrid.getChildAt(resultFragment.selectedFilterIndex).requestFocus();
        return;
      case 27:
        String url = (String) target;
        // probe the image host and remember whether it answered successfully
        Request.Builder builder = new Request.Builder();
        builder.url(url);
        ArrayMap<String, String> headers = MGlideModule.headers;
        if (headers != null) {
          for (Map.Entry<String, String> entry : headers.entrySet()) {
            builder.addHeader(entry.getKey(), entry.getValue());
          }
        }
        // execute() is synchronous, so this case blocks the thread that runs it.
        // Try-with-resources closes the response. A non-2xx status stores false, as does an
        // IOException; an invalid URL throws from builder.url, before the try.
        try (Response response = MGlideModule.httpClient.newCall(builder.build()).execute()) {
          HostUtil.Ins().setImgHostOk(response.isSuccessful());
        } catch (IOException e) {
          HostUtil.Ins().setImgHostOk(false);
        }
        return;
    }
    ((ViewGroup) target).requestFocus();
  }

  /** A private field of a library object (Carousel's own posted step, case 0). */
  private static Object field(Object owner, String name) {
    // getDeclaredField sees only fields declared by the runtime class itself, so it would not find
    // them on a subclass of Carousel. A missing or inaccessible field becomes an
    // IllegalStateException.
    try {
      java.lang.reflect.Field f = owner.getClass().getDeclaredField(name);
      f.setAccessible(true);
      return f.get(owner);
    } catch (ReflectiveOperationException e) {
      throw new IllegalStateException(e);
    }
  }
}
