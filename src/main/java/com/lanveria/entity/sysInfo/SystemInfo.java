/*
 * Copies Game's version name and code into Lua's system_info dict.
 */
package com.lanveria.entity.sysInfo;

import com.lanveria.application.Game;
import com.lanveria.entity.core.HandMachine;
import com.lanveria.made.AppActivity;

/**
 * 写给Lua的系统信息（system_info）
 */
public class SystemInfo {

	/**版本名和版本号**/
	public void setVersion() {
		// The name is stored as a string and the code as an int.
		AppActivity.dict_set_string(HandMachine.kSystemInfo, HandMachine.kversionName, Game.versionName);
		AppActivity.dict_set_int(HandMachine.kSystemInfo, HandMachine.kversionCode, Game.versionCode);
	}
}
