package com.duoku.platform.single.item;

/** Plain stand-in for the Baidu (duoku) game SDK's item to pay for. */
public class GamePropsInfo
{
	private final String goodsId, amount, productName, order;
	private String thirdPay;

	public GamePropsInfo(String goodsId, String amount, String productName, String order)
	{
		this.goodsId = goodsId;
		this.amount = amount;
		this.productName = productName;
		this.order = order;
	}

	public void setThirdPay(String thirdPay)
	{
		this.thirdPay = thirdPay;
	}

	@Override
	public String toString()
	{
		return "goods " + goodsId + " \"" + productName + "\" amount " + amount + " order " + order + " via " + thirdPay;
	}
}
