/*
 * Holds one pay type entry. icon, name and priority are public and can be changed after
 * construction, while paytype_id, app_id and sale are fixed once built, and app_id is readable
 * only through toString.
 */
package com.rensara.sdk.basegameutils;

/**
 * One pay type of the server's paylist. sale is the price factor: 1 means no discount.
 */
public class ThirdPayTypeName {
	private int paytype_id;
	public String icon;
	public String name;
	private int app_id;
	public int priority;
	private double sale;

	public ThirdPayTypeName(int paytype_id, String icon, String name,
			int app_id, int priority, double sale) {
		this.paytype_id = paytype_id;
		this.icon = icon;
		this.name = name;
		this.app_id = app_id;
		this.priority = priority;
		this.sale = sale;
	}

	public int getPaytype_id() {
		return paytype_id;
	}

	public String getName() {
		return name;
	}

	public double getSale() {
		return sale;
	}

	/**
	 * Debug text that lists all six fields, private ones included.
	 */
	@Override
	public String toString() {
		return "ThirdPayTypeName [paytype_id=" + paytype_id + ", icon=" + icon
				+ ", name=" + name + ", app_id=" + app_id + ", priority="
				+ priority + ", sale=" + sale + "]";
	}
}
