/*
 * Forwards back, menu and home key events to HandMachine.luaCallEvent with the caller's key and
 * param, queued through runOnLuaThread. exit ends the process through AppActivity.terminateProcess
 * instead.
 */
package com.lanveria.entity.core;

import com.lanveria.made.AppActivity;

/**
 * 按键处理：返回、菜单、Home键作为事件发给Lua，退出结束游戏
 */
public class KeyDispose {

	/**返回键**/
	public void back(String key, String param) {
		callLua(key, param);
	}

	/**菜单键**/
	public void menu(String key, String param) {
		callLua(key, param);
	}

	/**Home键**/
	public void home(String key, String param) {
		callLua(key, param);
	}

	/**退出游戏**/
	public void exit(String key, String param) {
		AppActivity.terminateProcess();
	}

	private void callLua(final String key, final String param) {
		AppActivity.mActivity.runOnLuaThread(new Runnable() {
			@Override
			public void run() {
				HandMachine.getHandMachine().luaCallEvent(key, param);
			}
		});
	}
}
