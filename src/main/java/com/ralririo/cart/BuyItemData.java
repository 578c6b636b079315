/*
 * Holds one cart line: an item, its spec id and a unit count that starts at one or more. plusOne
 * and plus raise the count. When minusOne takes the count from one to zero, it tells the listener
 * so the line can be dropped.
 */
package com.ralririo.cart;

public class BuyItemData<I> {
    private I item;
    private String specId;
    private int nums;

    public BuyItemData(I item, String specId, int nums,
            OnItemDataNoneListener<I> listener) {
        this.item = item;
        this.specId = specId;
        this.nums = nums <= 1 ? 1 : nums;
        this.mListener = listener;
    }

    public void plusOne() {
        this.nums++;
    }

    public void plus(int nums) {
        // Any amount of one or less, zero or negative included, still adds exactly one.
        this.nums += (nums <= 1 ? 1 : nums);
    }

    public void minusOne() {
        if (nums > 1) {
            nums--;
        } else if (nums == 1) {
            nums--;
            mListener.onItemDataNone(item, specId);
        }
    }

    public I getItem() {
        return item;
    }

    public String getSpecId() {
        return specId;
    }

    public int getNums() {
        return nums;
    }

    private OnItemDataNoneListener<I> mListener;

    public interface OnItemDataNoneListener<I> {
        public void onItemDataNone(I item, String specId);
    }
}
