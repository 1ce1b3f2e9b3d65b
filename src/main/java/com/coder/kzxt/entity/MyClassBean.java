/*
 * One class's name and picture address, read by ClassListAdapter.
 */
package com.coder.kzxt.entity;

/**
 * 班级
 */
public class MyClassBean {
	private String className;
	private String pic;

	public String getClassName() {
		return className;
	}

	public String getPic() {
		return pic;
	}
}
