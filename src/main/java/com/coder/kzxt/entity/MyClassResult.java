/*
 * Holds the data list of MyClassBean that ClassListAdapter can display.
 */
package com.coder.kzxt.entity;

import java.util.List;

/**
 * 班级列表的返回数据
 */
public class MyClassResult {
	private List<MyClassBean> data;

	public List<MyClassBean> getData() {
		return data;
	}
}
