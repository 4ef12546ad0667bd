package com.beltevex.koudaizhuan;

/**
 * 
 * <p>
 * Offer Wall
 * </p>
 * <p>
 * 积分变化通知接口
 * </p>
 * 
 */
public interface PointsChangeListener {

	/**
	 * 
	 * 当用户积分有变化的时候调用<br>
	 * 
	 * @param pPoints
	 *            变化后的积分
	 */
	public void onPointsChanged(int pPoints);
}
