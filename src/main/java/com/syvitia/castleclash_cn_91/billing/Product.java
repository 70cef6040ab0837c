/*
 * Holds a product's id, price and name in package-private fields.
 */
package com.syvitia.castleclash_cn_91.billing;

public class Product {
	String id;
	int price;
	String name;

	public Product(String id, int price, String name) {
		this.id = id;
		this.price = price;
		this.name = name;
	}
}
