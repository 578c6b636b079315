/*
 * Carries only a tag string and holds no delivery data.
 */
package com.ralririo.cart;

public class DeliveryDates

{

	public final String TAG = "com.ralririo.cart.DeliveryDates";

}
