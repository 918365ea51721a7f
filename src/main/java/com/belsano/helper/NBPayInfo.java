/*
 * Immutable order details from the game, apart from the amount, which is an int count of fen.
 */
package com.belsano.helper;

/**
 * 游戏传给SDK的订单信息，金额单位：分
 */
public class NBPayInfo {

    private String cpOrderId = "";
    private String goodsId = "";
    private String goodsName = "";
    private String goodsDesc = "";
    /**
     * Fen, so 6 yuan is 600, and an int holds at most 2147483647 fen.
     */
    private int orderAmount;

    public NBPayInfo(String cpOrderId, String goodsId, String goodsName, String goodsDesc, int orderAmount) {
        this.cpOrderId = cpOrderId;
        this.goodsId = goodsId;
        this.goodsName = goodsName;
        this.goodsDesc = goodsDesc;
        this.orderAmount = orderAmount;
    }

    public String getCpOrderId() {
        return cpOrderId;
    }

    public String getGoodsId() {
        return goodsId;
    }

    public String getGoodsName() {
        return goodsName;
    }

    public String getGoodsDesc() {
        return goodsDesc;
    }

    public int getOrderAmount() {
        return orderAmount;
    }

    /**
     * Only the amount has a setter, so it can be changed after the order is built.
     */
    public void setOrderAmount(int orderAmount) {
        this.orderAmount = orderAmount;
    }

    @Override
    public String toString() {
        return "NBPayInfo{cpOrderId=" + cpOrderId + ", goodsId=" + goodsId + ", goodsName=" + goodsName
                + ", goodsDesc=" + goodsDesc + ", orderAmount=" + orderAmount + "}";
    }
}
