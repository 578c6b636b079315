/*
 * Holds one brand row of the brand lists: strings plus an int order number. Each pair of accessors
 * (title and name, brandId and id, isHot and hot, sortKey and sortLetters) reads or writes the
 * same field, so a value set through one name is seen through the other. Sorting a list of these
 * goes through compareTo, which looks only at sortNum.
 */
package com.syvenex.main;

/**
 * One brand row of the A-Z brand lists. The lists read the same values under two sets of names:
 * title = name, brandId = id, isHot = hot, sortKey = sortLetters. Hot copies are ordered by sortNum.
 */
public class BrandSortModel implements Comparable<BrandSortModel> {

	private String name;
	private String id;
	private String hot;
	private String firstLetter;
	private int sortNum;
	private String catId;
	private String imagePath;
	private String sortLetters;

	public BrandSortModel() {
	}

	public BrandSortModel(String name) {
		this.name = name;
	}

	/**
	 * Gives a model that carries only an order number; every string field is null.
	 */
	public BrandSortModel(int sortNum) {
		this.sortNum = sortNum;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getTitle() {
		return name;
	}

	public void setTitle(String title) {
		this.name = title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getBrandId() {
		return id;
	}

	public void setBrandId(String brandId) {
		this.id = brandId;
	}

	public String getHot() {
		return hot;
	}

	public void setHot(String hot) {
		this.hot = hot;
	}

	public String getIsHot() {
		return hot;
	}

	public void setFirstLetter(String firstLetter) {
		this.firstLetter = firstLetter;
	}

	public int getSortNum() {
		return sortNum;
	}

	public void setSortNum(int sortNum) {
		this.sortNum = sortNum;
	}

	public String getCatId() {
		return catId;
	}

	public void setCatId(String catId) {
		this.catId = catId;
	}

	public String getImagePath() {
		return imagePath;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}

	public String getSortKey() {
		return sortLetters;
	}

	@Override
	public int compareTo(BrandSortModel other) {
		// Ascending by sortNum, and equal numbers compare as 0, so Collections.sort, which is
		// stable, keeps their list order. Comparing instead of subtracting avoids overflow when
		// the two numbers are far apart, for example Integer.MIN_VALUE and 1.
		return sortNum < other.sortNum ? -1 : (sortNum == other.sortNum ? 0 : 1);
	}
}
