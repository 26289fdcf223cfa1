/*
 * Declares an empty class with no fields or methods.
 */
package com.cm.sjy.dao;

public class FirstWebSocketManager {
}
