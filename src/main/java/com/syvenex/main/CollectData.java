/*
 * Holds a product id with an integer liked value, both as public fields.
 */
package com.syvenex.main;


public class CollectData {
		public int liked;
		public int product_id;
}
