/*
 * Holds one purchasable package parsed by PaymentConfig: amount, value, pay type, the game
 * currency, and a product id only for type 3. String fields start empty and the type starts at -1
 * until set.
 */
package com.soldavex.payment;

public class PurchasePackage {
	private String value = "";
	private String amount = ""; 
	private int type = -1;
	private String productId = "";
	private String currency = "";
	
	
	public void setCurrency(String currency) {
		this.currency = currency;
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
	public int getType() {
		return type;
	}
	public void setType(int type) {
		this.type = type;
	}
	public String getProductId() {
		return productId;
	}
	public void setProductId(String productId) {
		this.productId = productId;
	}
	
	
}
