/*
 * Single-method callback taking one String argument named jsonStr.
 */
package io.mitaren;

public interface EnqueueServerCallbck {
    void callback(String jsonStr);
}
