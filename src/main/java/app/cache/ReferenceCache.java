/*
 * Keyed cache contract with explicit lock and unlock calls, plain and reference-style put and
 * lookup, removal, clearing and resizing.
 */
package app.cache;

public interface ReferenceCache<K, V> {

    void lock();

    void unlock();

    void put(K key, V value);

    V get(K key);

    void putReference(K key, V value);

    V lookupReference(K key);

    void remove(K key);

    /**
     * 移除给定的所有键
     */
    void removeAll(Iterable<K> keys);

    void clear();

    void resize(int size);

    boolean removeIfEquals(K key, V value);
}
