package com.lanveria.entity.counter;

/**
 * 计数
 */
public interface ICounter {
	/**统计安装信息**/
	void countInstallInfo();
}
