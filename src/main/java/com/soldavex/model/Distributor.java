/*
 * Plain holder for a distributor's id, sort order, name and URL; id and sortId start at -1 and
 * both strings at null until they are set.
 */
package com.soldavex.model;

public class Distributor {
	private int id=-1;
	private int sortId=-1;
	private String name=null;
	private String url=null;
	public void setId(int id) {
		this.id = id;
	}
	public int getSortId() {
		return sortId;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSortId(int sortId) {
		this.sortId = sortId;
	}
	public String getName() {
		return name;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getUrl() {
		return url;
	}
}
