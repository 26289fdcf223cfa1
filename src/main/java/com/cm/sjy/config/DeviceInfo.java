/*
 * Maps a device serial colour code to an enum constant that carries a drawable and a label string
 * resource. Each lookup method serves one device family. The first two lookups test the code for
 * equality against that family's constants and fall back to a default when nothing matches. The
 * third, Cmp and MaYa lookups ignore the code and return one fixed constant, so a repeated code
 * such as "B1" never causes a clash.
 */
package com.cm.sjy.config;

import com.cm.weixiangji.R;

public enum DeviceInfo {
	BLACK("B1", R.drawable.device_black, R.string.device_black),
	PINK("P1", R.drawable.device_pink, R.string.device_pink),
	BLUE("C1", R.drawable.device_blue, R.string.device_blue),
	M_SILVER("S", R.drawable.device_cumebox2, R.string.device_m_silver),
	R_GOLD("G", R.drawable.device_cumebox2, R.string.device_r_gold),
	T_BLUE("B", R.drawable.device_cumebox2, R.string.device_t_blue),
	MY_COLOR("MY1", R.drawable.device_maya, R.string.device_black),
	CM3BLACK("B1", R.drawable.device_cumebox3, R.string.device_black),
	CMPBLACK("B2", R.drawable.device_cmp, R.string.device_black);



	private String	snColor;
	public int		drawableId;
	public int		stringRes;

	DeviceInfo(String snColor, int drawableId, int stringRes) {
		this.snColor = snColor;
		this.drawableId = drawableId;
		this.stringRes = stringRes;
	}

	/**
	 * For example, "P1" returns PINK, while "S" matches nothing here and falls back to BLACK. A
	 * null code throws NullPointerException, because equals is called on it.
	 */
	public static DeviceInfo getDeviceInfo(String sn) {
		if(sn.equals(BLACK.snColor)) {
			return BLACK;
		} else if(sn.equals(PINK.snColor)) {
			return PINK;
		} else if(sn.equals(BLUE.snColor)) {
			return BLUE;
		} else {
			return BLACK;
		}
	}

	public static DeviceInfo getDeviceInfo2(String sn) {
		if(sn.equals(M_SILVER.snColor)) {
			return M_SILVER;
		} else if(sn.equals(R_GOLD.snColor)) {
			return R_GOLD;
		} else if(sn.equals(T_BLUE.snColor)) {
			return T_BLUE;
		} else {
			return M_SILVER;
		}
	}

	public static DeviceInfo getDeviceInfo3(String sn) {
		return CM3BLACK;
	}

	public static DeviceInfo getDeviceInfoCmp(String sn) {
		return CMPBLACK;
	}

	public static DeviceInfo getDeviceInfoMaYa(String sn) {
		return MY_COLOR;
	}

}
