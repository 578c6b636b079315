/*
 * Empty abstract base that bounds the item type of BaseListData.
 */
package com.ralririo.data;

public abstract class BaseItemData {
}
