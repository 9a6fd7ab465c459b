package com.evrinex.model.manifest;

/**
 * A shop that sells a product: {"name", "url", "price"} (short form {"n", "u", "p"}). A product's
 * retailers are its sections; the first one's url is its default section (the site it opens).
 */
public class Retailer {

	private final String name;
	private final String url;
	private final String price;

	public Retailer(String name, String url, String price) {
		this.name = name;
		this.url = url;
		this.price = price;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getPrice() {
		return price;
	}
}
