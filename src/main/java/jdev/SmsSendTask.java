/*
 * Makes one gateway send on its own thread, shows progress through the owner's status, counts only
 * result 4 as success, and clears the owner's sending flag on both paths so sendAndWait returns.
 */
package jdev;

/** 发送短信多线程任务 */
final class SmsSendTask implements Runnable {
	private SmsOrderCanvas owner;

	SmsSendTask(SmsOrderCanvas parent) {
		owner = parent;
	}

	public final void run() {
		try {
			owner.setStatus("==申请发送==");
			int result = owner.gateway.send(owner.phoneNumber, owner.content);
			owner.success = result == 4;
			owner.setStatus(("发送" + (owner.success ? "成功,请及时保存" : "失败")));
			owner.sending = false;
		} catch (Exception ex) {
			ex.printStackTrace();
			owner.setStatus("发送失败");
			owner.sending = false;
		}
	}
}
