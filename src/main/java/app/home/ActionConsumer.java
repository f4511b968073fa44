/*
 * Provides one RxJava consumer class whose behaviour is chosen by an integer code, with six shared
 * preset instances. Each call to accept switches on that code and casts its argument to the type
 * that case expects, so an argument of the wrong type ends in a ClassCastException.
 */
package app.home;

import base.BaseFragment;
import io.reactivex.functions.Consumer;

import java.util.Objects;

public final class ActionConsumer implements Consumer {
    public static final ActionConsumer LOG_THREAD =
            new ActionConsumer(0);
    public static final ActionConsumer IGNORE_ERROR =
            new ActionConsumer(1);
    public static final ActionConsumer LOG_PAGE_ERROR =
            new ActionConsumer(2);
    public static final ActionConsumer IGNORE_FLAG =
            new ActionConsumer(3);
    public static final ActionConsumer IGNORE_FLAG_2 =
            new ActionConsumer(4);
    public static final ActionConsumer LOG_ERROR =
            new ActionConsumer(5);

    /**
     * Selects the branch in accept: 0 to 4 have their own cases, and any other value, such as 5
     * for LOG_ERROR, takes the default branch.
     */
    public final int code;

    public ActionConsumer(int code) {
        this.code = code;
    }

    @Override
    public void accept(Object t) {
        switch (code) {
            case 0:
                BaseFragment fragment = (BaseFragment) t;
                Objects.toString(Thread.currentThread());
                break;
            case 1:
                Throwable error = (Throwable) t;
                break;
            case 2:
                error = (Throwable) t;
                error.getMessage();
                break;
            case 3:
                // Unboxing to boolean throws NullPointerException on a null argument and
                // ClassCastException on a non-Boolean one.
                t = (boolean) t;
                break;
            case 4:
                // Code 4 accepts any value, null included, without touching it.
                break;
            default:
                error = (Throwable) t;
                error.getMessage();
                break;
        }
    }
}
