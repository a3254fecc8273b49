/*
 * Data holder for one card choice built by ConfigManager from its "cards" array, with getValue()
 * giving the text the spinner shows. Id and type start at -1, and the strings start as null.
 */
package com.soldavex.model;

public class CardItem {
    private int cardType = -1;

    private int id = -1;
    private String value = null;
    private String name = null;

    public void setCardType(int cardType) {
        this.cardType = cardType;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getValue() {
        return value;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
