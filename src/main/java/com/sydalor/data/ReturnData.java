/*
 * Mutable envelope for a server reply with setters on all three fields. Callers here compare c
 * with 200 for success and parse data as raw JSON text.
 */
package com.sydalor.data;

/**
 * 后台返回的数据：c 状态码，m 提示信息，data 数据（json 文本）
 */
public class ReturnData {
	private int c;
	private String m;
	private String data;

	public int getC() {
		return c;
	}

	public void setC(int c) {
		this.c = c;
	}

	public String getM() {
		return m;
	}

	public void setM(String m) {
		this.m = m;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
