/*
 * Long-keyed cache that holds its values only through WeakReference, so an entry can read back as
 * null once its value has been garbage-collected. Most operations take the ReentrantLock around
 * the LongHashMap. putReference and lookupReference do not take it, so concurrent use of those
 * relies on the caller wrapping them in lock() and unlock(). Since the lock is reentrant, locked
 * methods can call other locked methods, as removeIfEquals does with getLocked and remove.
 */
package app.cache;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.concurrent.locks.ReentrantLock;

import org.greenrobot.greendao.internal.LongHashMap;

public final class WeakReferenceCache<T> implements ReferenceCache<Long, T> {

    /**
     * Maps each key to a WeakReference wrapper, never to the value itself, so the cache does not
     * keep values alive.
     */
    public final LongHashMap<Reference<T>> table = new LongHashMap<>();
    /**
     * Shared by the locked methods and by lock()/unlock(), so a caller holding it blocks every
     * locked method on other threads.
     */
    public final ReentrantLock mutex = new ReentrantLock();

    @Override
    public final void putReference(Long key, T value) {
        // Writes without taking the mutex; callers are expected to hold lock() when other threads
        // may touch the table.
        table.put(key, new WeakReference<>(value));
    }

    @Override
    public final boolean removeIfEquals(Long key, T value) {
        mutex.lock();
        boolean ok;
        try {
            // Compares by identity, not equals(), and a null value never matches. It also fails
            // when the stored reference has already been cleared. The nested getLocked and remove
            // relock the mutex this thread already holds, which the ReentrantLock allows.
            ok = getLocked(key) == value && value != null;
            if (ok) {
                remove(key);
            }
        } finally {
            mutex.unlock();
        }
        return ok;
    }

    @Override
    public final void removeAll(Iterable<Long> keys) {
        mutex.lock();
        try {
            for (Long key : keys) {
                table.remove(key);
            }
        } finally {
            mutex.unlock();
        }
    }

    @Override
    public final void clear() {
        mutex.lock();
        try {
            table.clear();
        } finally {
            mutex.unlock();
        }
    }

    @Override
    public final T lookupReference(Long key) {
        // Unlocked read; returns null both for a missing key and for a value that has been
        // collected.
        final Reference<T> ref = table.get(key);
        return ref != null ? ref.get() : null;
    }

    @Override
    public final void resize(int size) {
        // Grows capacity to five thirds of the expected entry count, using integer division; for
        // example, size 300 gives 300 * 5 / 3 = 500.
        table.setCapacity(size * 5 / 3);
    }

    public final T getLocked(long key) {
        mutex.lock();
        Reference<T> ref;
        try {
            ref = table.get(key);
        } finally {
            mutex.unlock();
        }
        // Dereferencing after unlock is fine because the WeakReference itself is not part of the
        // map state; the result may still be null if the value was collected.
        return ref != null ? ref.get() : null;
    }

    public final void putLocked(long key, T value) {
        mutex.lock();
        try {
            table.put(key, new WeakReference<>(value));
        } finally {
            mutex.unlock();
        }
    }

    @Override
    public final void lock() {
        mutex.lock();
    }

    @Override
    public final void unlock() {
        mutex.unlock();
    }

    @Override
    public final T get(Long key) {
        // Delegates to getLocked, so Long is unboxed and a null key would throw
        // NullPointerException.
        return getLocked(key);
    }

    @Override
    public final void remove(Long key) {
        mutex.lock();
        try {
            table.remove(key);
        } finally {
            mutex.unlock();
        }
    }

    @Override
    public final void put(Long key, T value) {
        putLocked(key, value);
    }
}
