/*
 * Generic single-method callback carrying a value of type T; RealCall and Mitaren use it for
 * asynchronous results.
 */
package io.mitaren;

public interface TCall<T> {
    void callback(T content);
}
