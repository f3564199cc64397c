/*
 * Holds one shared set of SDK result listeners (init, login, logout, account switch, payment, exit
 * and virtual coin) behind a lazily created singleton. The game registers its listeners through
 * the setters, and SDK flows fetch them through the getters when a result is ready; User.logout,
 * for example, reads the logout listener after a successful server reply. Each slot keeps only the
 * latest listener, because a setter simply overwrites it, and each getter returns null until its
 * setter has run.
 */
package com.pridanix.sdk;

import com.pridanix.callback.CoinNotifier;
import com.pridanix.callback.ExitNotifier;
import com.pridanix.callback.InitNotifier;
import com.pridanix.callback.LoginNotifier;
import com.pridanix.callback.LogoutNotifier;
import com.pridanix.callback.PayNotifier;
import com.pridanix.callback.SwitchAccountNotifier;

/**
 * @Description: 各种回调信息存储实现
 */
public class PridaNix {
	/**
	 * Zero-length array used only as the monitor for the locked section of getInstance.
	 */
	private static byte[] lock = new byte[0];
	/**
	 * Declared volatile so that a thread skipping the lock in getInstance never sees a partly
	 * constructed instance.
	 */
	public static volatile PridaNix instance; // 线程同步
	private InitNotifier initNotifier;
	private LoginNotifier loginNotifier;
	private LogoutNotifier logoutNotifier;
	private SwitchAccountNotifier switchAccountNotifier;
	private PayNotifier payNotifier;
	private ExitNotifier exitNotifier;
    private CoinNotifier coinNotifier;

	public InitNotifier getInitNotifier() {
		return initNotifier;
	}

	public void setInitNotifier(InitNotifier initNotifier) {
		this.initNotifier = initNotifier;
	}

	/**
	 * 单例 双重检查锁定 减少多线程访问时初始化的阻塞时间
	 */
	public static PridaNix getInstance() {
		// The unlocked check keeps the common path free of locking, and the second check inside
		// the lock stops two racing threads from each creating an instance.
		if (instance == null) {
			synchronized (lock) {
				if (instance == null) {
					instance = new PridaNix();
				}
			}
		}
		return instance;
	}

	/**
	 * Void 登录结果回调 loginNotifier 监听
	 */
	public void setLoginNotifier(LoginNotifier loginNotifier) {
		this.loginNotifier = loginNotifier;
	}

    /**
     * Void 回调虚拟币状态变更通知
     * coinNotifier 监听
     */
    public CoinNotifier getCoinNotifier() {
        return coinNotifier;
    }
    public void setCoinNotifier(CoinNotifier coinNotifier) {
        this.coinNotifier = coinNotifier;
    }

	/**
	 * Void 退出登录结果回调 logoutNotifier 监听
	 */
	public void setLogoutNotifier(LogoutNotifier logoutNotifier) {
		this.logoutNotifier = logoutNotifier;
	}

	/**
	 * Void 切换账号结果回调 linstener 监听
	 */
	public void setSwitchAccountNotifier(
			SwitchAccountNotifier switchAccountNotifier) {
		this.switchAccountNotifier = switchAccountNotifier;
	}

	/**
	 * Void 支付结果回调 linstener 监听
	 */
	public void setPayNotifier(PayNotifier payNotifier) {
		this.payNotifier = payNotifier;
	}

	/**
	 * Void 结束对话框回调 linstener 监听
	 */
	public void setExitNotifier(ExitNotifier exitNotifier) {
		this.exitNotifier = exitNotifier;
	}

	/**
	 * Void 获取登录结果回调 linstener 监听
	 */
	public LoginNotifier getLoginNotifier() {
		return loginNotifier;
	}

	public LogoutNotifier getLogoutNotifier() {
		return logoutNotifier;
	}

	/**
	 * Void 获取切换账号结果回调 linstener 监听
	 */
	public SwitchAccountNotifier getSwitchAccountNotifier() {
		return switchAccountNotifier;
	}

	/**
	 * Void 回调支付结果回调 linstener 监听
	 */
	public PayNotifier getPayNotifier() {
		return payNotifier;
	}

	/**
	 * Void 获取退出游戏回调 linstener 监听
	 */
	public ExitNotifier getExitNotifier() {
		return exitNotifier;
	}

}
