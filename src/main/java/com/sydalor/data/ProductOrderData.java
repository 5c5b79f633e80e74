package com.sydalor.data;

/**
 * 产品订单（pay/getProductOrder.do 的 data）
 */
public class ProductOrderData {
	/**
	 * Handed over unchanged; this class never reads or builds it.
	 */
	private String payInfo;// 支付宝订单信息

	public String getPayInfo() {
		return payInfo;
	}
}
