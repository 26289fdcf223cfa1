/*
 * Declares an empty class in the dao package with no members.
 */
package com.cm.sjy.dao;

public class SecondWebSocketManager {
}
