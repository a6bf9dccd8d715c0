/*
 * Stand-in for the Tencent IM SDK (com.tencent TIM*): the text part of a message.
 */
package com.tencent;

public class TIMTextElem extends TIMElem {

	private String text = "";

	public void setText(String text) {
		this.text = text;
	}

	public String getText() {
		return text;
	}
}
