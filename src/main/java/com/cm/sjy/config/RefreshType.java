/*
 * Distinct int codes 0, 1 and 2 for refresh modes; compare by value.
 */
package com.cm.sjy.config;

public interface RefreshType {
	int	NONE				= 0;
	int	UI					= 1;
	int	HTTP				= 2;
}
