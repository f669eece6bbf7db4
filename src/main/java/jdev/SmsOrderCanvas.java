/*
 * Shows a blocking SMS purchase dialog drawn over the game scene and sends the order messages.
 * showOrder fills the shared fields, shows this canvas, starts run() on a new thread, and repaints
 * every 100 ms until run clears running. paint draws the game scene and then a panel chosen by
 * SmsGateway.getState(). run polls the key stored by keyPressed: the first -6 press swaps the text
 * for a price confirmation, and a second -6 sends loopCount messages through sendAndWait, which
 * waits on an SmsSendTask. On exit showOrder resets state, drops the singleton and shows config
 * again.
 */
package jdev;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;

/**
 * 显示游戏短信内购对话框。
 */

public final class SmsOrderCanvas extends Canvas implements Runnable, StatusListener {

	/**
	 * Cached by getInstance; showOrder sets it back to null on exit, so the next getInstance
	 * builds a new canvas with the arguments then given.
	 */
	private static SmsOrderCanvas instance;
	// 当前状态显示
	private String statusText = " ";
	/**
	 * Public so that SmsSendTask can read the destination and content from its own thread.
	 */
	public String phoneNumber = null; // 发送目的地
	public String content = null; // 短信内容
	/** 发送中 */
	public volatile boolean sending = false; // 发送标志
	/** 成功提交发送请求 */
	public volatile boolean success = false; // 发送结果
	private boolean running = false; // 画面线程标志
	private String[] lines = null; // 文字滚屏显示
	private int pageSize = 0; // 每屏幕显示的行数
	private int scrollIndex = 0; // 文字滚屏起始行号
	/**
	 * For a level this is times minus the purchases already counted in
	 * ScreenUtil.cooldowns[level]; for example times 3 with 1 recorded gives 2 sends.
	 */
	private int loopCount = 0; // 发送短信次数
	/**
	 * Holds level + 1, or -1 when there is no level; run indexes cooldowns and purchased with
	 * nextIndex - 1, and -1 skips all recording.
	 */
	private int nextIndex = 0; // 关卡序号
	private PurchaseAction saver;

	SmsGateway gateway = null;

	private String orderText = null;
	private String message = null;
	// 是否处于充值确认状态
	static boolean confirmMode = false;

	// 按键状态
	private static int keyCode = 0, lastKey = 0;
	private Game renderer;
	/**
	 * run maps values 0 to 5 to a price; any other value leaves the price at 0.
	 */
	private int selectedLevel = -1;
	private ScreenUtil config;

	private SmsOrderCanvas(ScreenUtil config, Game renderer) {
		this.renderer = renderer;
		this.config = config;
		this.setFullScreenMode(true);

	}

	/**
	 * config and me are used only when no instance is cached yet.
	 */
	public static SmsOrderCanvas getInstance(ScreenUtil config, Game me) {
		if (instance == null) {
			instance = new SmsOrderCanvas(config, me);
		}
		return instance;

	}

	/**
	 * 显示购买对话框。
	 * 
	 */
	public final boolean showOrder(int key, String number, String msg,
			String text, int times, int level) {

		message = text;

		// For example, level 10 gives 2, which run prices at 3.
		this.selectedLevel = level - 8;

		phoneNumber = number;
		content = msg;

		if (level == -1) {
			loopCount = times;
			nextIndex = -1;
		} else {
			loopCount = times - ScreenUtil.cooldowns[level];
			nextIndex = level + 1;
		}

		// Wraps to the screen width minus 22, leaving 11 pixels on each side to match the x of 11
		// used in paint.
		lines = ScreenUtil.wrapText(text, ScreenUtil.screenWidth - 22, false, 0, true);
		// Counts the lines that fit above the 30-pixel bottom strip, capped at the text length so
		// that run's scroll limit lines.length - pageSize never goes below 0. For example, height
		// 320 and lineHeight 20 give 14, and a 5-line text lowers this to 5.
		pageSize = (this.getHeight() - 30) / ScreenUtil.lineHeight;
		// 如果此页的行数 超过最大行数 则进行处理
		if (pageSize > lines.length)
			pageSize = lines.length;

		Game.dialogShown = true;

		// 获取短信接口实例
		gateway = SmsGateway.getInstance(this, 0);
		Display.getDisplay(CatMID.instance).setCurrent(this);

		// Blocks the caller until run clears running; repainting keeps the status text set by
		// SmsSendTask on screen.
		if (gateway != null) {
			// 启动逻辑线程
			running = true;
			new Thread(this).start();
			while (running) {
				try {
					this.repaint();
					Thread.sleep(100);
				} catch (InterruptedException ex) {
				}
			}
		} else {
			// 无法获取短信接口,发送失败
			success = false;
			// Without a gateway no thread starts, so success stays false and the dialog only
			// pauses 300 ms.
			try {
				Thread.sleep(300);

			} catch (InterruptedException ex) {
			}
		}

		// 恢复初始状态
		reset();

		// With lines null, paint returns after drawing the game scene and shows no panel.
		lines = null;
		// 恢复画面
		this.repaint();
		instance = null;
		Display.getDisplay(CatMID.instance).setCurrent(config);
		renderer.updateProgress(7, true);
		// Returns false on cancel, and otherwise the result of the last send attempt.
		return success;
	}

	/**
	 * 重置购买对话框状态并释放资源。
	 */
	private void reset() {
		// 画面
		scrollIndex = 0;
		// run also calls reset before each send, so key and scroll state are cleared between
		// messages.
		pageSize = 0;
		// 状态
		lastKey = keyCode = 0;
		confirmMode = false; // a failed order must not start the next one confirmed
		// 释放短信模块资源
		SmsGateway.release();
	}

	/**
	 * 执行发送处理逻辑。
	 * 
	 * @return 是否申请发送成功。true为成功。
	 */
	private boolean sendAndWait() {
		// 设置发送信息
		sending = true;
		// Cleared first so that a task ending in an exception, which never sets success, leaves
		// the result false.
		success = false;
		// 启动发送线程
		new Thread(new SmsSendTask(this))
				.start();
		// 阻塞等待发送结果
		while (sending) {
			// Polls every 100 ms with no timeout; it returns only once SmsSendTask clears sending.
			try {
				Thread.sleep(100);
			} catch (InterruptedException ex) {
			}
		}
		sending = false;
		return success;
	}

	// ///////////////////////////////////////////////////////////////////////////
	// 画面线程逻辑 //
	// ///////////////////////////////////////////////////////////////////////////

	/** 处理按键事件 */
	public final void keyPressed(int code) {
		// keyMap holds (raw code, mapped code) pairs at even and odd indices; the first match
		// wins, and codes that match nothing pass through unchanged.
		if (ScreenUtil.keyMap != null) {
			for (int i = 0; i < ScreenUtil.keyMap.length; i += 2) {
				if (code == ScreenUtil.keyMap[i]) {
					code = ScreenUtil.keyMap[i + 1];
					break;
				}
			}
		}
		// Keeps only the latest key; run reads and clears it every 50 ms, so a newer press
		// replaces one that has not been handled yet.
		if (keyCode != code)
			keyCode = code;
	}

	/** 设置动态通讯结果信息字符串 */
	public final void setStatus(String status) {
		this.statusText = status;
	}

	/**
	 * 
	 * 执行显示逻辑。
	 */
	protected final void paint(Graphics g) {

		// Any exception ends the frame early with nothing more drawn.
		try {
			int width = this.getWidth();
			int height = this.getHeight();
			g.setFont(ScreenUtil.font);
			g.setClip(0, 0, width, height);

			if (renderer.camera != null) {
				if (!Game.overlayMode) {
					renderer.camera.prepare(g);
					if (!renderer.camera.tryDrawEvent(g)
							&& !renderer.camera.tryDrawEffect(g)) {
						if (renderer.lastState == renderer.state
								|| renderer.state == 2 || renderer.state == 48) {
							ScreenUtil.drawFrame(
									g,
									ScreenUtil.animations[renderer.spriteGroups[1][3]][0],
									renderer.viewport[6] + renderer.camera.offsetX,
									renderer.viewport[7] + renderer.camera.offsetY, 0, -1,
									null, ScreenUtil.screenWidth, ScreenUtil.screenHeight);
							renderer.dirtyFlags |= 1;
						} else {
							renderer.camera.drawMap(g);
						}
					}

					// Each pending entry is a short array: drop[0] is the lookup key, drop[1] and
					// drop[2] the position, and drop[3] the kind; kind 4 uses icon 20, kind 5
					// specialMarkerTable and others markerTable, with the lookup result lowered by
					// 1.
					for (int i = 0; i < renderer.actionHandler.pendingSpawns
							.size(); i++) {
						short drop[] = (short[]) renderer.actionHandler.pendingSpawns
								.elementAt(i);
						byte icon;
						if (drop[3] == 4)
							icon = 20;
						else if (drop[3] == 5)
							icon = (byte) (ScreenUtil.lookup(
									ScreenUtil.specialMarkerTable, drop[0], 2, 0,
									null, false) - 1);
						else
							icon = (byte) (ScreenUtil.lookup(
									ScreenUtil.markerTable, drop[0], 1, 0,
									null, false) - 1);
						ScreenUtil.drawSprite(
								g,
								ScreenUtil.iconImage,
								drop[1] + renderer.viewport[6] - 8,
								drop[2] + renderer.viewport[7] - 8,
								9, icon, renderer.clipRect);
					}
					renderer.camera.drawObjects(g);
					if (renderer.camera.effectTimer > 0)
						renderer.camera.effectTimer--;
					if (renderer.camera.shakeTime > 0) {
						g.translate(-renderer.camera.offsetX,
								-renderer.camera.offsetY);
					}
					if (renderer.player != null) {
						renderer.player.draw(g);
					}
					if (renderer.player != null && renderer.player.statusTimer > 0) {
						ScreenUtil.drawSprite(g, ScreenUtil.iconImage, ScreenUtil.screenWidth / 2,
								ScreenUtil.screenHeight / 2, 19,
								-1, null);
					}
					renderer.camera.drawForeground(g);
				} else {
					Game.drawOverlay(g);
				}
			}

			// Uses the same height minus 30 as pageSize, so the panel and the page of lines agree.
			int areaHeight = height - 30;
			if (lines == null) {
				return;
			}

			// Caps the text block at the area height; for example, 5 lines of 20 pixels give 100.
			short dHeight = (short) ScreenUtil.min(
					lines.length * ScreenUtil.lineHeight, areaHeight);

			// 根据状态绘制不同画面
			switch (SmsGateway.getState()) {
			// 等待用户确认
			case 0: {
				// 边框
				ScreenUtil.drawPanel(g, 0, areaHeight / 2 - (dHeight / 2),
						width, dHeight + 10 + 20, 16771517, 16, 16, 0, 0, 0);

				// 默认从第一行开始显示
				int val = 0;
				int endLine = 0;
				endLine = lines.length;
				if (endLine > pageSize) {
					endLine = pageSize;
				}

				// Draws one page starting at scrollIndex and stops early if the page would run
				// past the last line.
				for (int i = 0; (i < endLine); i++) {
					int curLine = i + scrollIndex;

					// 如果绘制当前行已经越过内容边界,则不再继续绘制
					if (curLine >= lines.length)
						break;

					g.setColor(0);
					// 绘制当前行
					g.drawString(lines[curLine], 11,
							areaHeight / 2 - (dHeight / 2) + 6 + val,
							Graphics.LEFT | Graphics.TOP);

					// 下一行显示坐标偏移(Y轴)
					val += ScreenUtil.lineHeight;
				}

				// Places the soft-key labels below the text: panel top, plus text height, plus 6,
				// plus 20.
				int textBottomY = areaHeight / 2 - (dHeight / 2) + dHeight + 6
						+ 20;

				// The down arrow shows while lines remain below the page; the up arrow below shows
				// once the text is scrolled.
				if ((lines.length) > (pageSize + scrollIndex)) {
					ScreenUtil
							.drawSprite(g, ScreenUtil.arrowImage, ScreenUtil.screenWidth / 2 + 4,
									ScreenUtil.screenHeight - 19,
									4, 3, null);
				}
				if (scrollIndex > 0) {
					ScreenUtil
							.drawSprite(g, ScreenUtil.arrowImage, ScreenUtil.screenWidth / 2 - 5,
									ScreenUtil.screenHeight - 19,
									4, 2, null);
				}

				// The label changes between the first screen and the price confirmation.
				if (confirmMode)
					BaseScreen.drawSoftKeys(g, "确认", "返回", 11, textBottomY, 0);
				else
					BaseScreen.drawSoftKeys(g, "确定", "返回", 11, textBottomY, 0);
			}
				break;
			// 显示当前状态文字
			case 1:
			// States 1 to 3 show only the single centred status line.
			case 2:
			case 3:
				// 边框
				ScreenUtil.drawPanel(g, 0, height / 2 - ScreenUtil.lineHeight,
						width, ScreenUtil.lineHeight + 6, 16771517, 16, 16, 0, 0, 0);
				// 显示当前状态文字信息
				g.setColor(0);
				g.drawString(this.statusText, width / 2
						- (ScreenUtil.font.stringWidth(statusText) / 2),
						height / 2 - ScreenUtil.lineHeight + 5,
						Graphics.LEFT | Graphics.TOP);
				break;

			// 显示状态文字与返回提示
			case 4:
			// States 4 and 5 add the any-key prompt; run's second loop is what ends the dialog on
			// that key.
			case 5:
				// 边框 //
				ScreenUtil.drawPanel(g, 0, height / 2 - ScreenUtil.lineHeight * 2,
						width, ScreenUtil.lineHeight * 2 + 6, 16771517, 16, 16, 0, 0, 0);
				// 状态文字信息
				g.setColor(0);
				g.drawString(this.statusText, width / 2
						- (ScreenUtil.font.stringWidth(statusText) / 2),
						height / 2 - ScreenUtil.lineHeight * 2 + 5,
						Graphics.LEFT | Graphics.TOP);
				g.drawString("按任意键返回！", width
						/ 2
						- (ScreenUtil.font.stringWidth("按任意键返回！") / 2),
						height / 2 - ScreenUtil.lineHeight * 2 + 5 + ScreenUtil.lineHeight,
						Graphics.LEFT | Graphics.TOP);
				break;
			}
			g.setClip(0, 0, width, height);
		} catch (Exception e) {
			return;
		}
	}

	// ///////////////////////////////////////////////////////////////////////////
	// 按键处理线程 //
	// ///////////////////////////////////////////////////////////////////////////

	/** 通过令running=false终止画面及处理线程。 */
	public final void run() {
		// The first loop handles scrolling and the -6 and -7 keys until sending starts or the
		// order is cancelled.
		boolean ordering = true;
		while (ordering) {
			lastKey = keyCode;
			// 上下键滚动
			if (lastKey == -1 || lastKey == -2 || lastKey == '2' || lastKey == '8') {
				// 向上滚动
				if (lastKey == -1 || lastKey == '2') {
					// The result is clamped to 0 through lines.length - pageSize; for example, 20
					// lines with pageSize 14 allow 0 to 6.
					scrollIndex--;
				}
				// 向下滚动
				else if (lastKey == -2 || lastKey == '8') {
					scrollIndex++;
				}
				// 处理越界情况
				if (scrollIndex <= 0)
					scrollIndex = 0;
				else if (scrollIndex >= (lines.length) - pageSize)
					scrollIndex = (lines.length) - pageSize;
			}

			// In confirm mode -6 sends the messages; otherwise it replaces the text with the price
			// confirmation.
			if (lastKey == -6) {
				if (confirmMode) {
					// 用户已确认,逐次发送短信
					ordering = false;
					// Stops at the first failed send; each success for a level adds one to its
					// count and saves through PurchaseAction.
					for (int i = 0; i < loopCount; i++) {
						reset();
						success = sendAndWait();
						if (!success) {
							break;
						}
						// 记录关卡购买次数
						if (nextIndex != -1) {
							ScreenUtil.cooldowns[nextIndex - 1]++;
							saver = new PurchaseAction(renderer);
							saver.execute();
							saver = null;
							confirmMode = false;
						}
					}

					// If any purchase is now counted for the level, marks it purchased and saves
					// again.
					if (nextIndex != -1 && ScreenUtil.cooldowns[nextIndex - 1] > 0) {
						ScreenUtil.purchased[nextIndex - 1] = (byte) 1;
						saver = new PurchaseAction(renderer);
						saver.execute();
						saver = null;
					}
				} else {
					// For example, selectedLevel 2 gives price 3, and the text then reads
					// 300点（折合3元）.
					int price = 0;
					switch (selectedLevel) {
					case 0:
						price = 1;
						break;
					case 1:
						price = 2;
						break;
					case 2:
						price = 3;
						break;
					case 3:
						price = 4;
						break;
					case 4:
						price = 3;
						break;
					case 5:
						price = 2;
						break;
					}

					// 增加确认信息
					orderText = "游戏名称:神幻录-神刀传奇\n服务提供商:示例运营商\n道具名称："
							+ "关卡" + (selectedLevel + 1) + "激活" + "\n"
							+ "资费说明:" + price + "00点（折合" + price + "元）。"
							+ "一次激活终身使用。\n"
							+ "如果您的点数帐户余额不足，系统将自动从话费帐户中补足相应金额。\n"
							+ "点击“确认”按钮发送短信确认购买。";
					// After this, the next -6 press sends instead of rebuilding the text.
					confirmMode = true;
					lines = ScreenUtil.wrapText(orderText,
							ScreenUtil.screenWidth - 22, false, 0, true);
					pageSize = (this.getHeight() - 30) / ScreenUtil.lineHeight;
					// 如果此页的行数 超过最大行数 则进行处理
					if (pageSize > lines.length)
						pageSize = lines.length;
				}
			} else if (lastKey == -7) {

				// Outside confirm mode -7 cancels: clearing running ends showOrder's loop, and the
				// return skips the any-key loop.
				if (!confirmMode) {
					// 终止所有的业务逻辑,以非正常退出
					success = false;
					running = false;
					return;
				} else {
					// In confirm mode -7 goes back to the original message and its page size.
					confirmMode = false;
					lines = ScreenUtil.wrapText(message, ScreenUtil.screenWidth
							- 22, false, 0, true);
					pageSize = (this.getHeight() - 30) / ScreenUtil.lineHeight;
					// 如果此页的行数 超过最大行数 则进行处理
					if (pageSize > lines.length)
						pageSize = lines.length;
				}
			}
			// Cleared after each poll so that one press is handled only once.
			lastKey = 0;
			keyCode = 0;
			this.repaint();
			ScreenUtil.sleep(50); // the key loops wait a little between repaints
		}

		// 等待任意键结束流程
		while (true) {
			// After sending, any key clears running, which lets showOrder finish.
			lastKey = keyCode;
			if (lastKey != 0) {
				running = false;
			}
			lastKey = 0;
			keyCode = 0;
			if (!running) {
				return;
			}
			this.repaint();
			ScreenUtil.sleep(50); // the key loops wait a little between repaints
		}
	}
}
