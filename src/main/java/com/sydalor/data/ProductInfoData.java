/*
 * One purchasable product with id, name, service length, current and original price and a service
 * type. All are strings, so prices and days need parsing before any arithmetic.
 */
package com.sydalor.data;

/**
 * 产品信息（pay/getProductInfo.do 的 data）
 */
public class ProductInfoData {
	private String id;
	private String name;
	private String serviceDay;// 服务天数
	private String payMoney;
	private String originalMoney;
	private String eduServiceType;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getServiceDay() {
		return serviceDay;
	}

	public String getPayMoney() {
		return payMoney;
	}

	public String getOriginalMoney() {
		return originalMoney;
	}

	public String getEduServiceType() {
		return eduServiceType;
	}
}
