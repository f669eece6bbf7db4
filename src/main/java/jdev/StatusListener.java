package jdev;

/** 状态监听接口 */
public interface StatusListener {
	/** 设置提示信息 */
	public abstract void setStatus(String string);
}
