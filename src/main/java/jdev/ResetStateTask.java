/*
 * Runnable that, when run, sets the static SmsGateway.state to 4.
 */
package jdev;

/** 设置短信模块状态的多线程任务 */
final class ResetStateTask implements Runnable {
	private SmsGateway gateway;

	ResetStateTask(SmsGateway parent) {
		gateway = parent;
	}

	public final void run() {
		// Static field, so the write is shared by every SmsGateway instance.
		SmsGateway.state = 4;
	}
}
