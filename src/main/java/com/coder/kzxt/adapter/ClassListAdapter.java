/*
 * Binds a list of MyClassBean to item_class rows, one row per entry, and reuses convertView when
 * the list offers one. Each row sets the class name and asks the shared ImageLoader to load the
 * picture. my_course_def is shown while loading, for an empty URI and on failure, and images are
 * cached in memory and on disk.
 */
package com.coder.kzxt.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.coder.kzxt.entity.MyClassBean;
import com.coder.rrdd.activity.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 班级列表
 */
public class ClassListAdapter extends BaseAdapter {
	private Context context;
	private List<MyClassBean> classList;
	private DisplayImageOptions options;

	public ClassListAdapter(Context context, List<MyClassBean> classList, boolean isTeacher) {
		this.context = context;
		// The list is kept by reference, so later changes show after notifyDataSetChanged. A null
		// list makes getCount throw.
		this.classList = classList;
		options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.my_course_def)
				.showImageForEmptyUri(R.drawable.my_course_def).showImageOnFail(R.drawable.my_course_def)
				.cacheInMemory(true).cacheOnDisk(true).build();
	}

	@Override
	public int getCount() {
		return classList.size();
	}

	@Override
	public Object getItem(int position) {
		return classList.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the item id, so ids are not stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null)
			convertView = LayoutInflater.from(context).inflate(R.layout.item_class, parent, false);

		MyClassBean bean = classList.get(position);
		((TextView) convertView.findViewById(R.id.class_name_text)).setText(bean.getClassName());
		ImageLoader.getInstance().displayImage(bean.getPic(), (ImageView) convertView.findViewById(R.id.class_img),
				options);
		return convertView;
	}
}
