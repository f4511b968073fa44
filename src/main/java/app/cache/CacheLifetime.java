/*
 * Enum constants for two cache lifetimes, Session and None.
 */
package app.cache;

public enum CacheLifetime {
    Session,
    None
}
