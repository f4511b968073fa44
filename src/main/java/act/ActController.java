/*
 * Sends activation requests and recharge-card payments through the inherited PayManager. A caller
 * keeps the running PayTask and its Future in payTask and payFuture. cancelPayTask interrupts the
 * Future and detaches the task from this controller. A task still waiting on the server then drops
 * its answer instead of calling the listeners' onPay.
 */
package act;

import android.content.Context;

import com.linklib.data.UsrInfo;
import com.linklib.listeners.OnSimpleActListener;

import core.PayManager;

import java.util.concurrent.Future;

/**
 * The activation and recharge-card requests of the activation manager (LoginFragment's view of it).
 */
public class ActController extends PayManager {

    public PayTask payTask;
    public Future payFuture;

    public void requestAct(Context ctx, boolean showTips) {
        login(ctx, showTips);
    }

    /**
     * Cancelling with interrupt stops a task while it waits, if its request reacts to interrupts.
     * Clearing the task's controller covers a request that does not.
     */
    public synchronized void cancelPayTask() {
        if (payFuture != null) {
            payFuture.cancel(true);
            payFuture = null;
        }
        if (payTask != null) {
            payTask.controller = null;
            payTask = null;
        }
    }

    /** Pays with a recharge card (code and password); the answer goes to onPay. */
    public static final class PayTask implements Runnable {
        public ActController controller;
        public final Context context;
        public final String code, passwd;

        public PayTask(ActController controller, Context context, String code, String passwd) {
            this.controller = controller;
            this.context = context;
            this.code = code;
            this.passwd = passwd;
        }

        @Override
        public void run() {
            // Reads controller once, so a cancel between the two checks cannot turn ctl null
            // partway through the run.
            ActController ctl = controller;
            if (ctl == null) return;
            boolean paid = ctl.post("pay", "code", code, "passwd", passwd,
                    "mac", UsrInfo.Ins().getUsrMAC()).optBoolean("paid", false);
            // Checked again after the request returns. A cancel during the request clears
            // controller, and the answer is then dropped without reaching any listener.
            if (controller == null) return;
            for (OnSimpleActListener l : ctl.actListeners) {
                l.onPay(paid, code);
            }
        }
    }
}
