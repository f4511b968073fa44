/*
 * Builds a TV home screen with three parts: a banner that rotates through up to five cached
 * recommended movies, two rows of category tiles, and a status strip showing the clock, app
 * version and network icon. onCreateView inflates and wires the views only the first time, since
 * rootView is kept. On every call it starts a background page subscription and calls
 * refreshBanner, which fills the banner from the local movie database. onViewCreated then asks
 * LoginService for movies if the banner is still empty. Each selected banner page updates the
 * "n/count" indicator and cross-fades the root background to a gradient of that movie's image
 * colours. The handler, autoScrollTask, bgTarget and both disposables are shared state; they are
 * released in onPageStop and onPageDestroy.
 */
package home;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import app.ui.presenter.BannerAdapter;
import base.BaseFragment;
import androidx.core.graphics.ColorUtils;
import io.reactivex.internal.disposables.DisposableHelper;
import app.home.CacheUpdateReceiver;
import io.reactivex.internal.functions.Functions;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.internal.observers.LambdaObserver;
import io.reactivex.internal.operators.observable.ObservableCreate;
import androidx.palette.graphics.Palette;
import app.query.QueryKeyHelper;
import io.reactivex.Observable;
import io.reactivex.schedulers.Schedulers;
import api.LoginService;
import com.bumptech.glide.request.target.CustomTarget;
import focus.FocusListeners;
import tasks.TransitionEndTask;
import com.bumptech.glide.request.transition.Transition;
import app.home.DispatchingHandler;
import app.home.FocusRunnable;
import app.home.KindClickListener;
import app.home.MenuClickListener;
import app.home.NoOpErrorConsumer;
import app.home.ResultHandler;
import app.util.AppUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.linklib.utils.HostUtil;
import com.linklib.utils.Utils;
import com.timi.tv.s703.mkcp.R;
import com.utils.AppMain;
import com.vod.db.cls.VodTagDBMgr;
import com.vod.db.datas.VodKind;
import com.vod.db.datas.VodMovie;
import com.vod.helpers.KindHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

public class HomeFragment extends BaseFragment {
   public static final int DEFAULT_PAGE = 0;
   /**
    * Subscription started in each onCreateView; it is disposed before a new one is made and again
    * in onPageDestroy, so at most one is live.
    */
   public LambdaObserver pageDisposable;
   // UI Components
   public TextView timeView;
   public TextView versionView;
   public TextView macView;
   public ImageView ethView;
   public ImageView logoView;
   public LinearLayout infoLayout;

   public View bannerRoot;
   public ViewPager2 bannerPager;
   public BannerAdapter bannerAdapter;
   public TextView bannerIndicator;


   public View anchorView;
   /**
    * Alpha out of 255 used for every background gradient colour: 102 / 255 gives 40% opacity.
    */
   private static final int BACKGROUND_ALPHA = 102;

   public View liveItem;
   public View favItem;
   public View searchItem;
   public View movieItem;
   public View playbackItem;
   /**
    * Ten second-row tiles, filled from item_2_1 to item_2_10 in onCreateView. Every slot is
    * dereferenced afterwards, so the layout must contain all ten ids.
    */
   public View[] secondRowItems = new View[10];


   /**
    * Created in onCreate and registered in onStart; onPageDestroy cuts its link to the fragment
    * and sets this field to null.
    */
   public StatusReceiver statusReceiver;
   /**
    * Refreshes the network icon and the clock from system broadcasts through the back-reference
    * home. Once onPageDestroy sets home to null, any broadcast that still arrives is ignored.
    */
   public static final class StatusReceiver extends BroadcastReceiver {
      public HomeFragment  home;
      /**
       * Shared by onReceive and onStart to render a 24-hour clock, so 2:05 in the afternoon shows
       * as "14:05".
       */
      public final java.text.SimpleDateFormat timeFormat = new java.text.SimpleDateFormat("HH:mm");
      public StatusReceiver(HomeFragment fragment){
         home = fragment;
      }

      @Override
      public final void onReceive(Context context, Intent intent) {
         if (home == null) return;
         String action = intent.getAction();
         if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action)){
            ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getActiveNetworkInfo returns null when nothing is connected, and that case hides the
            // icon.
            NetworkInfo activeNetwork = connectivity.getActiveNetworkInfo();
           Objects.toString(activeNetwork);
            if(activeNetwork != null){
               home.ethView.setVisibility(View.VISIBLE);
               int resId = R.drawable.eth_connect;
               // Only Wi-Fi gets a signal-strength icon; every other connection type keeps
               // eth_connect.
               if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI) {
                  resId = home.currentWifiIconRes();
               }
               home.ethView.setBackgroundResource(resId);
            } else {
               home.ethView.setVisibility(View.INVISIBLE);
            }
         } else if (WifiManager.RSSI_CHANGED_ACTION.equals(action)) {
            // A signal-strength change means Wi-Fi is active, so the icon is shown again if a
            // disconnect hid it, then set to the current level.
            if(!home.ethView.isShown()) home.ethView.setVisibility(View.VISIBLE);
            home.ethView.setBackgroundResource(home.currentWifiIconRes());
         } else if (Intent.ACTION_TIME_TICK.equals(action) 
                || Intent.ACTION_TIME_CHANGED.equals(action)
                || Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            // Any exception while formatting or setting the text is ignored, so the clock keeps
            // its previous value.
            try {
               home.timeView.setText(timeFormat.format(new java.util.Date()));
            } catch (Exception ex) {
            }
         }
      }
   }

   /**
    * Tracks whether cacheReceiver is registered. onStart registers only while this is false, and
    * unregisterStatusReceiver acts only while it is true.
    */
   public boolean receiverRegistered = false;
   public CacheUpdateReceiver cacheReceiver;

   /**
    * Bound to the main looper, so autoScrollTask always changes the ViewPager on the UI thread.
    */
   public final Handler handler = new Handler(Looper.getMainLooper());
   private static final long SLIDE_DELAY = 5000;
   /**
    * Moves to the next page with wrap-around, then reposts itself: with 5 items and current page
    * 4, next is (4 + 1) % 5 = 0. It stops rescheduling when the views are null or there is at most
    * one item.
    */
   public final Runnable autoScrollTask = new Runnable() {
      @Override
      public void run() {
         if (bannerAdapter == null || bannerPager == null) return;
         int count = bannerAdapter.getItemCount();
         if (count <= 1) return;
         int next = (bannerPager.getCurrentItem() + 1) % count;
         bannerPager.setCurrentItem(next, true);
         handler.postDelayed(this, SLIDE_DELAY);
      }
   };

   public HomeFragment() {
      super();
   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      // Made here rather than in onCreateView, so it outlives view reuse; onStart requires it to
      // be non-null.
      statusReceiver = new StatusReceiver(this);
   }

   @Override
   public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // Inflation and wiring run only while rootView is null. The subscription, logo, focus and
      // banner refresh below run on every call.
      if(rootView == null) {
         rootView = (ViewGroup) inflater.inflate(R.layout.home_simple_page_layout,container,false);
         ethView = rootView.findViewById(R.id.eth);
         logoView = rootView.findViewById(R.id.head);
         timeView = rootView.findViewById(R.id.time);
         versionView = rootView.findViewById(R.id.version);
         macView = rootView.findViewById(R.id.mac);
         infoLayout = rootView.findViewById(R.id.info);
         bannerPager = rootView.findViewById(R.id.banner);
         bannerAdapter = new BannerAdapter();
         bannerPager.setAdapter(bannerAdapter);
         // Keeps one page on each side of the current page laid out.
         bannerPager.setOffscreenPageLimit(1);
         bannerIndicator = rootView.findViewById(R.id.banner_indicator);
         // Runs for swipes and for autoScrollTask alike, keeping the indicator and background in
         // step with the page shown.
         bannerPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public final void onPageSelected(int position) {
               updateIndicator(position);
               VodMovie item = bannerAdapter != null ? bannerAdapter.getItem(position) : null;
               updateBackground(item);
            }
         });
         
         bannerRoot = rootView.findViewById(R.id.banner_root);
         // Clips the banner's children to the view's outline, which comes from its background
         // shape.
         bannerRoot.setClipToOutline(true);
         bannerRoot.setOnClickListener(new MenuClickListener(this, 0));

         liveItem = rootView.findViewById(R.id.item_1_1);
         movieItem =  rootView.findViewById(R.id.item_1_2);
         playbackItem =  rootView.findViewById(R.id.item_1_3);
         favItem =  rootView.findViewById(R.id.item_1_4);
         searchItem =  rootView.findViewById(R.id.item_1_5);
         secondRowItems[0] = rootView.findViewById(R.id.item_2_1);
         secondRowItems[1] = rootView.findViewById(R.id.item_2_2);
         secondRowItems[2] = rootView.findViewById(R.id.item_2_3);
         secondRowItems[3] = rootView.findViewById(R.id.item_2_4);
         secondRowItems[4] = rootView.findViewById(R.id.item_2_5);
         secondRowItems[5] = rootView.findViewById(R.id.item_2_6);
         secondRowItems[6] = rootView.findViewById(R.id.item_2_7);
         secondRowItems[7] = rootView.findViewById(R.id.item_2_8);
         secondRowItems[8] = rootView.findViewById(R.id.item_2_9);
         secondRowItems[9] = rootView.findViewById(R.id.item_2_10);

         setFocusListener(liveItem);
         setFocusListener(movieItem);
         setFocusListener(favItem);
         setFocusListener(playbackItem);
         setFocusListener(searchItem);
         // The banner root and all fifteen tiles share FocusListeners.DEFAULT.
         setFocusListener(bannerRoot);
         for (View item : secondRowItems) {
            setFocusListener(item);
         }

         infoLayout.setOnClickListener(new MenuClickListener(this, 1));
         // Tiles are filled only when there are at least 11 parent kinds: index 0 feeds the movie
         // tile and indexes 1 to 10 feed the second row. With fewer kinds the tiles keep their
         // layout defaults and get no click listener.
         List<VodKind> pkinds = KindHelper.Ins().getPKinds();
         // Update Kind
         if (pkinds != null && !pkinds.isEmpty() && pkinds.size() >= 11) {
            // 1-1: Live
            liveItem.setBackgroundResource(R.drawable.concise_14_background);
            ((ImageView) liveItem.findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_live);
            ((TextView) liveItem.findViewById(R.id.name))
                .setText(R.string.home_class_ui_live);
            // The live, playback, favourites and search tiles use fixed strings and
            // MenuClickListener indexes 2 to 5. The banner root uses 0 and the info strip uses 1.
            liveItem.setOnClickListener(new MenuClickListener(this, 2));

            // 1-2: Movie
            VodKind movieKind = pkinds.get(0);
            // The movie tile shows the UI name of the first kind; its KindClickListener gets the
            // number 5.
            movieItem.setBackgroundResource(R.drawable.concise_15_background);
            ((ImageView) movieItem.findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_movie);
            ((TextView) movieItem.findViewById(R.id.name)).setText(movieKind.getUiName());
            movieItem.setOnClickListener(new KindClickListener(this, movieKind, 5));

            //1-3 playback
            playbackItem.setBackgroundResource(R.drawable.concise_16_background);
            ((ImageView) playbackItem.findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_playback);
            ((TextView) playbackItem.findViewById(R.id.name))
                    .setText(R.string.home_class_ui_playback);
            playbackItem.setOnClickListener(new MenuClickListener(this, 3));

            //1-4 fav
            favItem.setBackgroundResource(R.drawable.concise_17_background);
            ((ImageView) favItem.findViewById(R.id.img)).setImageResource(R.drawable.ic_fav);
            ((TextView) favItem.findViewById(R.id.name))
                .setText(R.string.fav_his);
            favItem.setOnClickListener(new MenuClickListener(this, 4));

            //1-5 search
            searchItem.setBackgroundResource(R.drawable.concise_18_background);
            ((ImageView) searchItem.findViewById(R.id.img)).setImageResource(R.drawable.ic_search);
            ((TextView) searchItem.findViewById(R.id.name))
                    .setText(R.string.search);
            searchItem.setOnClickListener(new MenuClickListener(this, 5));

            // Second Row
            // Item 1: Darma
            VodKind k1 = pkinds.get(1);
            ((ImageView) secondRowItems[0].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_darma);
            ((TextView) secondRowItems[0].findViewById(R.id.name)).setText(k1.getUiName());
            secondRowItems[0].setOnClickListener( new KindClickListener(this, k1, 6));

            // Item 2: Cantonese
            VodKind k2 = pkinds.get(2);
            ((ImageView) secondRowItems[1].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_cantonese);
            ((TextView) secondRowItems[1].findViewById(R.id.name)).setText(k2.getUiName());
            secondRowItems[1].setOnClickListener( new KindClickListener(this, k2, 7));

            // Item 3: Variety
            VodKind k3 = pkinds.get(3);
            ((ImageView) secondRowItems[2].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_variety);
            ((TextView) secondRowItems[2].findViewById(R.id.name)).setText(k3.getUiName());
            secondRowItems[2].setOnClickListener( new KindClickListener(this, k3, 8));

            // Item 4: Netflix
            VodKind k4 = pkinds.get(4);
            ((ImageView) secondRowItems[3].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_netflix);
            ((TextView) secondRowItems[3].findViewById(R.id.name)).setText(k4.getUiName());
            secondRowItems[3].setOnClickListener( new KindClickListener(this, k4, 9));

            // Item 5: Dolby
            VodKind k5 = pkinds.get(5);
            ((ImageView) secondRowItems[4].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_dolby);
            ((TextView) secondRowItems[4].findViewById(R.id.name)).setText(k5.getUiName());
            secondRowItems[4].setOnClickListener( new KindClickListener(this, k5, 10));

            // Item 6: Disney
            VodKind k6 = pkinds.get(6);
            ((ImageView) secondRowItems[5].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_disney);
            ((TextView) secondRowItems[5].findViewById(R.id.name)).setText(k6.getUiName());
            secondRowItems[5].setOnClickListener( new KindClickListener(this, k6, 0));

            // Item 7: Animation
            VodKind k7 = pkinds.get(7);
            ((ImageView) secondRowItems[6].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_animation);
            ((TextView) secondRowItems[6].findViewById(R.id.name)).setText(k7.getUiName());
            secondRowItems[6].setOnClickListener( new KindClickListener(this, k7, 1));

            // Item 8: Children
            VodKind k8 = pkinds.get(8);
            ((ImageView) secondRowItems[7].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_children);
            ((TextView) secondRowItems[7].findViewById(R.id.name)).setText(k8.getUiName());
            secondRowItems[7].setOnClickListener( new KindClickListener(this, k8, 2));

            // Item 9: Documentary
            VodKind k9 = pkinds.get(9);
            ((ImageView) secondRowItems[8].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_documentary);
            ((TextView) secondRowItems[8].findViewById(R.id.name)).setText(k9.getUiName());
            secondRowItems[8].setOnClickListener( new KindClickListener(this, k9, 3));

            // Item 10: Blu-ray
            VodKind k10 = pkinds.get(10);
            ((ImageView) secondRowItems[9].findViewById(R.id.img)).setImageResource(R.drawable.home_sp_kind_bdx);
            ((TextView) secondRowItems[9].findViewById(R.id.name)).setText(k10.getUiName());
            secondRowItems[9].setOnClickListener( new KindClickListener(this, k10, 4));
         }


         // Fades to the default gradient before any movie is known.
         updateBackground(null); // Set default initially
         // Fills the version format string with the app's version name.
         versionView.setText(getString(R.string.home_simple_page_version_fmt, Utils.getVerName(getContext())));
      }

      // Load recommended movies in the background
      if (pageDisposable != null) {
         // Disposes the previous subscription first, so a reused view never leaves two page loads
         // running.
         DisposableHelper.dispose(pageDisposable);
         pageDisposable = null;
      }
      // DispatchingHandler emits on a computation thread and ResultHandler (mode 1) receives on
      // the main thread. Errors go to RxJava's missing-error handler, which reports them through
      // RxJavaPlugins.onError.
      Observable source = new ObservableCreate<>(new DispatchingHandler(this, 0))
               .subscribeOn(Schedulers.computation())
               .observeOn(AndroidSchedulers.mainThread());
      ResultHandler consumer = new ResultHandler(this, 1);
      io.reactivex.functions.Consumer<? super Throwable> onError = Functions.ON_ERROR_MISSING;
      io.reactivex.functions.Action onComplete = Functions.EMPTY_ACTION;
      // The LambdaObserver is itself the Disposable kept in pageDisposable.
      LambdaObserver observer = new LambdaObserver<>(consumer, onError, onComplete, Functions.emptyConsumer());
      source.subscribe(observer);
      pageDisposable = observer;

      // Update Head
      int logoWidth = logoView.getWidth();
      // The size requested from Glide is twice logoView's current width.
      Glide.with(getContext()).load(R.mipmap.icon_round).override(logoWidth * 2).into(logoView);

      // Focus goes back to anchorView when one is set and to the live tile otherwise. Posting the
      // FocusRunnable makes it run after the pending layout pass.
      if (anchorView != null) {
         anchorView.post(new FocusRunnable(this, 0));
      } else {
         liveItem.post(new FocusRunnable(this, 1));
      }
      // Refills the banner from the database every time the view is created or reused.
      refreshBanner();
      return rootView;
   }

   /**
    * Shows the 1-based position over the total: position 2 with 5 items gives "3/5". The indicator
    * is hidden when the adapter is empty.
    */
   public final void updateIndicator(int position) {
      if (bannerIndicator == null || bannerAdapter == null) return;
      int count = bannerAdapter.getItemCount();
      if (count <= 0) {
         bannerIndicator.setVisibility(View.GONE);
         return;
      }
      
      bannerIndicator.setText(String.format(Locale.getDefault(), "%d/%d", position + 1, count));
      bannerIndicator.setVisibility(View.VISIBLE);
   }

   @Override
   public final void onPause() {
      super.onPause();
      // Auto-scroll runs only between onResume and onPause.
      stopAutoScroll();
   }

   @Override
   public final void onResume() {
      super.onResume();
      startAutoScroll();
   }

   @Override
   public final void onStart() {
      super.onStart();
      StatusReceiver receiver = statusReceiver;
      // Throws if onPageDestroy has already cleared statusReceiver, so onStart must not run after
      // it.
      Objects.requireNonNull(receiver);
      try {
         IntentFilter filter = new IntentFilter(Intent.ACTION_TIME_TICK);
         filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
         filter.addAction(Intent.ACTION_TIME_CHANGED);
         filter.addAction(Intent.ACTION_TIME_CHANGED);
         filter.addAction(Intent.ACTION_TIMEZONE_CHANGED);

         filter.addAction(WifiManager.RSSI_CHANGED_ACTION);
         filter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
         filter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION);
         // Registers through the receiver's fragment, which is this one. Any registration failure
         // is ignored.
         receiver.home.getContext().registerReceiver(receiver, filter);
      } catch (Exception e) {
      }

      StatusReceiver clockReceiver = statusReceiver;
      Objects.requireNonNull(clockReceiver);
      try {
         // Sets the clock at once, because TIME_TICK only arrives at the next minute boundary.
         clockReceiver.home.timeView.setText(clockReceiver.timeFormat.format(new java.util.Date()));
      } catch (Exception ex) {
      }

      Context context = getContext();
      // Registers the in-app cache-update receiver once; the flag is reset only by
      // unregisterStatusReceiver.
      if (!receiverRegistered && context != null) {
         if (cacheReceiver == null) {
            cacheReceiver = new CacheUpdateReceiver(this);
         }
         IntentFilter cacheFilter = new IntentFilter("action.op.home.cache.updated");
         AppUtils.registerInApp(context, cacheReceiver, cacheFilter);
         receiverRegistered = true;
      }
   }

   @Override
   public final void onViewCreated(View view, Bundle savedInstanceState) {
      super.onViewCreated(view, savedInstanceState);
      // onViewCreated runs right after onCreateView, so an empty adapter here means refreshBanner
      // found no cached movies and a remote load is needed.
      if (bannerAdapter == null || bannerAdapter.getItemCount() <= 0) {
         loadBanner();
      }
   }



   @Override
   public final void onPageStop() {
      // Unregisters StatusReceiver and ignores the error if it was not registered. Then stops
      // auto-scroll and releases the cache receiver.
      StatusReceiver receiver = statusReceiver;
      Objects.requireNonNull(receiver);
      try {
         receiver.home.getContext().unregisterReceiver(receiver);
      } catch(Exception e){
      }
      stopAutoScroll();
      unregisterStatusReceiver();
   }

   @Override
   public final void onPageDestroy() {
      // Clears the receiver's back-reference, disposes both subscriptions and clears the Glide
      // target, so no pending bitmap callback reaches this fragment.
      StatusReceiver receiver = statusReceiver;
      if (receiver != null) {
         receiver.home = null;
         statusReceiver = null;
      }
      stopAutoScroll();
      unregisterStatusReceiver();
      if (bannerDisposable != null) {
         DisposableHelper.dispose(bannerDisposable);
         bannerDisposable = null;
      }
      if (pageDisposable != null) {
         DisposableHelper.dispose(pageDisposable);
         pageDisposable = null;
      }
      if (bgTarget != null) {
         Glide.with(this).clear(bgTarget);
         bgTarget = null;
      }
   }

   /**
    * Asks Utils for a level out of 4 and uses it directly as an index into the four icons. Level 2
    * gives wifi2, so the level must lie in 0..3.
    */
   public final int currentWifiIconRes() {
      int level = Utils.getWifiSingleLevel(getContext(), 4);
      int[] icons = new int[] { R.drawable.wifi0, R.drawable.wifi1, R.drawable.wifi2, R.drawable.wifi3 };
      return icons[level];
   }

   public final void setFocusListener(View v) {
      v.setOnFocusChangeListener(FocusListeners.DEFAULT);
   }


   /**
    * Builds a recommend query key and reads cached movies, dropping null entries and repeated vod
    * ids, up to five. Cached ids a, a, b, null, c, d, e, f give a, b, c, d, e.
    */
   public final void refreshBanner() {
      Context context = getContext();
      if (context == null) return;
      
      // Build the recommend query and take up to five distinct cached movies
      stopAutoScroll();
      List<VodMovie> movies = new ArrayList<>();
      QueryKeyHelper helper = new QueryKeyHelper();
      helper.index = "1-1-33";
      helper.source = LoginService.class.getSimpleName();
      helper.enabled = true;
      helper.topic = getString(R.string.topic_ser_recommend);
      helper.kind = getString(R.string.kind_val_dy);
      final String query = helper.build();
      List<VodMovie> cached = VodTagDBMgr.Ins().queryMovies(query);
      if (cached != null && !cached.isEmpty()) {
         final int MAX_ITEMS = 5;
         HashSet<Object> seen = new HashSet<>();
         // The loop ends at five movies or at the end of the list. seen.add returns false for an
         // id already taken, which skips it.
         for (int i = 0; i < cached.size() && movies.size() < MAX_ITEMS; i++) {
            VodMovie movie = cached.get(i);
            if (movie != null && seen.add(movie.getVodId())) {
               movies.add(movie);
            }
         }
      }

      // Push the list into the adapter
      if (bannerAdapter != null) {
          // The adapter's own list is replaced in place, then a full change notification redraws
          // every page.
          bannerAdapter.items.clear();
          bannerAdapter.items.addAll(movies);
          bannerAdapter.notifyDataSetChanged();
      }

      if (bannerPager != null) {
         // With no movies the pager shows the default background; otherwise its background is
         // removed so the pages show through.
         if (movies.isEmpty()) {
             bannerPager.setBackgroundResource(R.drawable.vod_background_default);
         } else {
             bannerPager.setBackground(null);
             // Reset page to 0
             bannerPager.setCurrentItem(0, false);
         }
         // With an empty adapter, updateIndicator hides the indicator.
         updateIndicator(bannerPager.getCurrentItem());
      } else if (bannerIndicator != null) {
         bannerIndicator.setVisibility(View.GONE);
      }
      
      // First Background Update
      VodMovie firstItem = null;
      if (!movies.isEmpty()) {
          // The background follows the movie on the current page and falls back to the first movie
          // if the adapter returns null.
          int cur = bannerPager != null ? bannerPager.getCurrentItem() : 0;
          firstItem = bannerAdapter != null ? bannerAdapter.getItem(cur) : null;
          if (firstItem == null) {
              firstItem = movies.get(0);
          }
      }
      // With no movies, this gets null and fades to the default gradient.
      updateBackground(firstItem);
      
      // Start Scroll if we have movies
      if (!movies.isEmpty()) {
         startAutoScroll();
      }
   }

   /**
    * Subscription from loadBanner, disposed before each new load and in onPageDestroy.
    */
   public LambdaObserver bannerDisposable;

   /**
    * Fetches movies through LoginService and hands them to ResultHandler (mode 0) on the main
    * thread. Errors are dropped by NoOpErrorConsumer. Any earlier request is disposed first, so
    * only the latest response is handled.
    */
   public final void loadBanner() {
      Context context = getContext();
      if (context == null) return;
      
      if (bannerDisposable != null) {
         DisposableHelper.dispose(bannerDisposable);
         bannerDisposable = null;
      }
      Observable source = LoginService.getInstance()
            .loadMovies(context)
            .observeOn(AndroidSchedulers.mainThread());
      ResultHandler consumer = new ResultHandler(this, 0);
      NoOpErrorConsumer onError = new NoOpErrorConsumer();
      io.reactivex.functions.Action onComplete = Functions.EMPTY_ACTION;
      LambdaObserver observer = new LambdaObserver<>(consumer, onError, onComplete, Functions.emptyConsumer());
      source.subscribe(observer);
      bannerDisposable = observer;
   }
   
   // Default gradient used when the movie has no background image
   public GradientDrawable defaultGradient;
   
   // Current background target, cleared before each new load
   public CustomTarget<Bitmap> bgTarget;

   public final void updateBackground(VodMovie movie) {
        Context context = getContext();
        if (context == null || rootView == null) return;
        
        Drawable currentBg = rootView.getBackground();
        // A background is needed as the first layer of the fade, so a transparent one is used when
        // the root has none.
        if (currentBg == null) {
             currentBg = new ColorDrawable(Color.TRANSPARENT);
        }
        
        // Cancel previous request
        if (bgTarget != null) {
             // Clearing the earlier target stops a slower, older image from overwriting the
             // background of the page now shown.
             Glide.with(this).clear(bgTarget);
             bgTarget = null;
        }
        
        // Copied into an effectively final variable so the anonymous target below can use it.
        Drawable finalCurrentBg = currentBg;
        
        if (movie != null && !TextUtils.isEmpty(movie.getBgImg())) {
           String url = movie.getBgImg();
           // A relative path such as "/img/a.jpg" gets HostUtil's current VOD host in front;
           // anything starting with "http", https included, is used as is.
           if (!url.startsWith("http")) {
              url = HostUtil.Ins().getCurVodHost() + url;
           }
           
           bgTarget = new CustomTarget<Bitmap>() {
               @Override
               public final void onResourceReady(Bitmap resource, Transition transition) {
                  // The fragment may have lost its context or view while the bitmap loaded.
                  if (getContext() == null || rootView == null) return;
                  
                  // The dominant colour falls back to dark grey. The light and dark vibrant
                  // colours fall back to the dominant colour when Palette finds no such swatch.
                  Palette palette = new Palette.Builder(resource).generate();
                  int dominant = palette.getDominantColor(Color.DKGRAY);
                  int lightVibrant = palette.getLightVibrantColor(dominant);
                  int darkVibrant = palette.getDarkVibrantColor(dominant);
                  
                  // A missing swatch is replaced by a blend: 30% toward white for the light end,
                  // 20% toward black for the dark end. For grey 128, the light end is 128 × 0.7 +
                  // 255 × 0.3 ≈ 166.
                  if (lightVibrant == dominant) {
                      lightVibrant = ColorUtils.blendARGB(dominant, Color.WHITE, 0.3f); // Lighter variant 
                  }
                  if (darkVibrant == dominant) {
                       darkVibrant = ColorUtils.blendARGB(dominant, Color.BLACK, 0.2f); // Darker variant
                  }
                  
                  final int alpha = BACKGROUND_ALPHA;
                  // All three gradient stops get the same 40% alpha.
                  int start = ColorUtils.setAlphaComponent(lightVibrant, alpha);   
                  int middle = ColorUtils.setAlphaComponent(dominant, alpha);     
                  int end = ColorUtils.setAlphaComponent(darkVibrant, alpha); 
                  
                  // The gradient direction comes from AppMain.getRandomOrientation, so it can
                  // change on each load.
                  GradientDrawable gradient = new GradientDrawable(
                      AppMain.getRandomOrientation(),
                      new int[] {start, middle, end}
                  );
                  
                  crossFadeBackground(finalCurrentBg, gradient);
               }

               @Override
               public final void onLoadCleared(Drawable placeholder) {
               }
           };
           RequestBuilder<Bitmap> request = Glide.with(context)
                   .asBitmap()
                   .load(url);
           request.into(bgTarget);
        } else {
            // No movie or no background image: fade to the default gradient
            if (defaultGradient == null) {
                defaultGradient = AppMain.getDefGradientBg(BACKGROUND_ALPHA);
            }
            // Each fade gets a new drawable from the shared constant state, so the cached
            // defaultGradient is never itself a layer of a TransitionDrawable.
            crossFadeBackground(finalCurrentBg, defaultGradient.getConstantState().newDrawable());
        }
   }

   /**
    * Cross-fades the root background from one drawable to another over 300 ms in a two-layer
    * TransitionDrawable. A TransitionEndTask with the target drawable and mode 2 is posted for the
    * same 300 ms.
    */
   public final void crossFadeBackground(Drawable from, Drawable to) {
        if (rootView == null) return;
        TransitionDrawable transitionDrawable = new TransitionDrawable(new Drawable[]{from, to});
        // With cross-fade on, the old layer fades out while the new one fades in, rather than the
        // new one being drawn over an opaque old one.
        transitionDrawable.setCrossFadeEnabled(true);
        rootView.setBackground(transitionDrawable);
        transitionDrawable.startTransition(300); // 300ms
        
        rootView.postDelayed(new TransitionEndTask(this,transitionDrawable,to, 2), 300);
   }
   

   public final void startAutoScroll() {
      // Removing any pending run first means repeated calls never stack several scroll loops;
      // scrolling starts only with more than one item.
      handler.removeCallbacks(autoScrollTask);
      if (bannerAdapter != null && bannerAdapter.getItemCount() > 1) {
         handler.postDelayed(autoScrollTask, SLIDE_DELAY);
      }
   }

   public final void stopAutoScroll() {
      // Cancels only the pending slide; the current page stays where it is.
      handler.removeCallbacks(autoScrollTask);
   }

   /** Back from the live page the app opened by itself: focus returns and the banner rotates. */
   public final void restoreFromLive() {
      // Does nothing before the view exists. Otherwise it returns focus the same way onCreateView
      // does and resumes banner rotation.
      if (rootView == null) return;
      if (anchorView != null) {
         anchorView.post(new FocusRunnable(this, 0));
      } else if (liveItem != null) {
         liveItem.post(new FocusRunnable(this, 1));
      }
      startAutoScroll();
   }
   
   public final void unregisterStatusReceiver() {
      // Unregisters cacheReceiver only while the flag is set. The flag is cleared even if
      // unregistering throws, so a later onStart registers again.
      Context context = getContext();
      if (receiverRegistered && context != null) {
         try {
            context.unregisterReceiver(cacheReceiver);
         } catch (Exception e) {
            e.getMessage();
         }
         receiverRegistered = false;
      }
   }
}
