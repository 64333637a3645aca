/*
 * Plain data holder that pairs a left and a right text with an integer id and an integer checkBox
 * value, set through the constructors or the setters.
 */
package com.BELDEREX.rockitlauncher.Data;

public class ChooseItem {
	private int id;
	private String leftText;
	private String rightText;
	private int checkBox;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getLeftText() {
		return leftText;
	}

	public void setLeftText(String leftText) {
		this.leftText = leftText;
	}

	public String getRightText() {
		return rightText;
	}

	public void setRightText(String rightText) {
		this.rightText = rightText;
	}

	public int getCheckBox() {
		return checkBox;
	}

	public void setCheckBox(int checkBox) {
		this.checkBox = checkBox;
	}

	/**
	 * This constructor leaves id at 0 and sets checkBox to -1, while the four-argument one takes
	 * every field from its caller.
	 */
	public ChooseItem(String leftText, String rightText) {
		this.leftText = leftText;
		this.rightText = rightText;
		checkBox = -1;
	}

	public ChooseItem(int id, String leftText, String rightText, int checkBox) {
		this.id = id;
		this.leftText = leftText;
		this.rightText = rightText;
		this.checkBox = checkBox;
	}
}
