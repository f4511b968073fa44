/*
 * Runs as the source of an RxJava Observable. It measures the system's available memory, then asks
 * ActivityManager to kill the background processes of every less important package except this
 * app. It then requests a garbage collection and emits one formatted tip with the gained megabytes
 * before completing.
 */
package app.task;

import android.app.ActivityManager;
import android.content.Context;

import com.timi.tv.s703.mkcp.R;

import java.util.List;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

/**
 * Memory clean: asks the system to end the background processes of other apps, then emits the
 * tip that tells how much memory became free.
 */
public final class CleanTask implements ObservableOnSubscribe<String> {
    public final Context context;
    public final int type;

    public CleanTask(Context context, int type) {
        // The application context is kept, so a task that outlives its page holds no reference to
        // an activity.
        this.context = context.getApplicationContext();
        this.type = type;
    }

    @Override
    public void subscribe(ObservableEmitter<String> emitter) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        long before = availableMemory(am);
        List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                // Visible processes and more important ones, which have smaller importance values,
                // are skipped.
                if (process.importance <= ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE
                        || process.pkgList == null) {
                    continue;
                }
                for (String pkg : process.pkgList) {
                    if (!pkg.equals(context.getPackageName())) am.killBackgroundProcesses(pkg);
                }
            }
        }
        Runtime.getRuntime().gc();
        // A drop in free memory counts as zero. For example, 350 MB free before and 420 MB after
        // gives 70.
        long freedMb = Math.max(0, availableMemory(am) - before) / (1024 * 1024);
        if (!emitter.isDisposed()) {
            emitter.onNext(context.getString(R.string.clear_memory_tips_fmt, freedMb));
            emitter.onComplete();
        }
    }

    private static long availableMemory(ActivityManager am) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(info);
        return info.availMem;
    }
}
