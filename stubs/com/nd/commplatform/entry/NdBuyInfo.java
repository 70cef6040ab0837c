// Stand-in for the 91 platform SDK: the order handed to a payment.
package com.nd.commplatform.entry;

/**
 * Keeps an order's fields as public fields with setters; only the serial has a getter here.
 */
public class NdBuyInfo {
	public String serial;
	public String productId;
	public String productName;
	public double productPrice;
	public double productOrginalPrice;
	public String payDescription;
	public int count;

	public String getSerial() {
		return serial;
	}

	public void setSerial(String serial) {
		this.serial = serial;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public void setProductPrice(double productPrice) {
		this.productPrice = productPrice;
	}

	public void setProductOrginalPrice(double productOrginalPrice) {
		this.productOrginalPrice = productOrginalPrice;
	}

	public void setPayDescription(String payDescription) {
		this.payDescription = payDescription;
	}

	public void setCount(int count) {
		this.count = count;
	}
}
