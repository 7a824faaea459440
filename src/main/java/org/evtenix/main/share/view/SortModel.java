/*
 * A plain holder for a display name and its sort letter. PinyinComparator reads both to order
 * items, and SortAdapter reads the name for the row text.
 */
package org.evtenix.main.share.view;

/**
 * 排序的列表项：名称和拼音首字母
 */
public class SortModel {
	private String name;
	private String sortLetters;

	public SortModel() {
	}

	public SortModel(String name, String sortLetters) {
		this.name = name;
		this.sortLetters = sortLetters;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getSortLetters() {
		return sortLetters;
	}

	public void setSortLetters(String sortLetters) {
		this.sortLetters = sortLetters;
	}
}
