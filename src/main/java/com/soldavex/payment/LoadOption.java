/*
 * Holds one option from the payment config. Card entries fill type 1, id, value and name, while
 * SMS entries fill type 6, amount and short code, so any field left unset stays -1 or null.
 */
package com.soldavex.payment;

public class LoadOption {
	
	private int type = -1;
	private int id = -1;
	private String name = null;
	private String value = null;
	
	private String amount = null;
	private String shortCode = null;
	
	public void setType(int type) {
		this.type = type;
	}
	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getValue() {
		return value;
	}
	public void setValue(String value) {
		this.value = value;
	}
	public String getAmount() {
		return amount;
	}
	public void setAmount(String amount) {
		this.amount = amount;
	}
	public String getShortCode() {
		return shortCode;
	}
	public void setShortCode(String shortCode) {
		this.shortCode = shortCode;
	}
	
	
}
