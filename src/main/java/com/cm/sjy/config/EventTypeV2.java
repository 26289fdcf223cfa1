/*
 * An empty interface with no constants or methods, so implementing it adds nothing.
 */
package com.cm.sjy.config;

public interface EventTypeV2 {
}
