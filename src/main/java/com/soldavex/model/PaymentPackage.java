/*
 * Data holder for one purchasable package: price amount and granted value as strings, a currency
 * label, a numeric type and a product id. Type is -1 until set; ConfigManager sets it from
 * "typePay", keeps only types 1, 2 and 3, and fills the product id only for type 3.
 */
package com.soldavex.model;

public class PaymentPackage {

    private String value = "";
    private String amount = "";
    private String currency = "";
    private int type = -1;
    private String productId = "";

    public String getCurrency() {
        return currency;
    }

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
