/*
 * Scales lengths from a 1280-pixel-wide design to the real screen width. For example, 640 on a
 * 720-pixel screen gives 640*720/1280 = 360, with the remainder truncated.
 */
package com.lanveria.entity.common.utils;

import com.lanveria.common.LanveriaApp;

/**
 * 按屏幕适配游戏的设计尺寸
 */
public class ConfigUtil {
	/**游戏的设计宽度**/
	private static final int DESIGN_WIDTH = 1280;

	/**设计宽度下的长度换算成本屏幕宽度下的长度**/
	public static int getX(int x) {
		return x * LanveriaApp.getApplication().getScreenWidth() / DESIGN_WIDTH;
	}
}
