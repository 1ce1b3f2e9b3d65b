/*
 * Calls the subclass's lazyLoad each time setUserVisibleHint receives true, not only the first
 * time, and keeps the latest hint in isVisible for subclasses.
 */
package com.coder.kzxt.activity;

import android.app.Fragment;

/**
 * 懒加载的Fragment：界面对用户可见时才调用lazyLoad()
 */
public abstract class BaseFragment extends Fragment {
	protected boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		isVisible = isVisibleToUser;
		if (isVisibleToUser) {
			lazyLoad();
		}
	}

	protected abstract void lazyLoad();
}
