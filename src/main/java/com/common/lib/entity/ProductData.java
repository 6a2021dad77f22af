/*
 * Plain holder of one Play product: its id, title, display price, and price in micros with a
 * currency code, all kept as strings.
 */
package com.common.lib.entity;

/**
 * A Google Play product; price_amount is in micros (e.g. "990000" for 0.99).
 */
public class ProductData {

    private String id;
    private String title;
    /**
     * price is display text such as "$0.99", while price_amount holds micros; Host adds gem_60
     * with 990000, and 990000 / 1,000,000 = 0.99.
     */
    private String price;
    private String price_amount;
    private String price_currency_code;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrice() {
        return price;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice_amount() {
        return price_amount;
    }

    public void setPrice_amount(String price_amount) {
        this.price_amount = price_amount;
    }

    public String getPrice_currency_code() {
        return price_currency_code;
    }

    public void setPrice_currency_code(String price_currency_code) {
        this.price_currency_code = price_currency_code;
    }
}
