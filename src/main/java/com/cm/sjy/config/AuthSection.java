/*
 * Distinct int codes 1 to 4 for authorization states; compare by value.
 */
package com.cm.sjy.config;

public interface AuthSection {
	int OWNER = 1;
	int APPLY_USER = 2;
	int UNAUTHORIZED = 3;
	int AUTHORIZED = 4;
}
