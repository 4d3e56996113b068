/*
 * Holds one article's price update as plain mutable fields: three integer prices, a product id, an
 * av code and a row id, each read and written through a getter and setter pair.
 */
package com.torroto.shops.bol.dto;

public class ArticleUpdateDto {

    /**
     * Exposed under the name row id by getRowId and setRowId, not by a getter named after the
     * field.
     */
    private String _id;
    /**
     * The prices are ints and stay 0 until their setters are called; no unit is fixed here.
     */
    private int bolPrice;
    private int secondHandPrice;
    private int plazaPrice;
    private String productId;
    private String avCode;


    public static ArticleUpdateDto parse(String jsonString) {
        return new ArticleUpdateDto();
    }


    public String getAvCode() {
        return avCode;
    }

    public int getBolPrice() {
        return bolPrice;
    }

    public int getPlazaPrice() {
        return plazaPrice;
    }

    public String getProductId() {
        return productId;
    }

    public String getRowId() {
        return _id;
    }

    public int getSecondHandPrice() {
        return secondHandPrice;
    }

    public void setAvCode(String avCode) {
        this.avCode = avCode;
    }

    public void setBolPrice(int bolPrice) {
        this.bolPrice = bolPrice;
    }

    public void setPlazaPrice(int plazaPrice) {
        this.plazaPrice = plazaPrice;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setRowId(String _id) {
        this._id = _id;
    }

    public void setSecondHandPrice(int secondHandPrice) {
        this.secondHandPrice = secondHandPrice;
    }
}
