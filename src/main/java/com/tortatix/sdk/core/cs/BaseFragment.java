/*
 * Base for fragments hosted by BaseFragmentActivity: subclasses build their view in createView and
 * hand back a result Bundle through getResult. The host activity is captured in onCreate, so
 * resource lookups and goBack work only after that point.
 */
package com.tortatix.sdk.core.cs;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class BaseFragment extends Fragment {
	public Activity activity;

	/**
	 * 获取资源ID
	 * 
	 * @param resName 资源名
	 * @param resType 类型名，如drawable、string等
	 * @return
	 */
	public final int getResourceId(String resName, String resType) {
		// getIdentifier returns 0 when no resource in the activity's own package matches the name
		// and type.
		return activity.getResources().getIdentifier(resName, resType, activity.getPackageName());
	}

	/**
	 * 创建View
	 * 
	 * @param parent
	 * @return
	 */
	protected abstract View createView(final ViewGroup parent);

	/**
	 * 获取Fragment返回时携带的数据
	 * 
	 * @return
	 */
	public abstract Bundle getResult();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.activity = getActivity();
	}

	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		return createView(container);
	}

	/**
	 * 通过资源名称获取字符串
	 * 
	 * @param key
	 * @return
	 */
	protected final String getStringByName(final String key) {
		// An unknown key yields id 0, and getString throws Resources.NotFoundException for it.
		return activity.getResources().getString(getResourceId(key, "string"));
	}

	/**
	 * 返回上一个界面
	 */
	protected final void goBack() {
		((BaseFragmentActivity) activity).popFragment(null);
	}
}
