/*
 * Shows a stack of BaseFragment instances in one container. startFragment asks the subclass to
 * update the stack and name the container, then shows the top of the stack. popFragment drops the
 * top and shows the one below it with the given arguments. The back key pops while more than one
 * fragment remains, and it hands the leaving fragment's getResult to the fragment revealed. When
 * displayFragment finds the stack empty, the activity finishes.
 */
package com.tortatix.sdk.core.cs;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tortatix.sdk.core.util.Log2;

import java.util.Stack;

public abstract class BaseFragmentActivity extends FragmentActivity {
	protected Context context;
	protected Stack<BaseFragment> fragmentStack = new Stack<BaseFragment>();
	private int containerId;

	/**
	 * Remembers the container id so that later pops reuse it. The top fragment gets args and
	 * replaces what the container held, and executePendingTransactions runs the commit at once and
	 * logs whether anything ran.
	 */
	private void displayFragment(int containerId, Bundle args) {
		this.containerId = containerId;

		if (fragmentStack != null && !fragmentStack.isEmpty()) {
			FragmentManager fragmentManager = getSupportFragmentManager();
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			Fragment fragment = fragmentStack.peek();
			fragment.setArguments(args);
			transaction.replace(this.containerId, fragment);
			transaction.commit();

			Log2.debug(BaseFragmentActivity.class.getSimpleName(), "displayNewFragment result:"
					+ fragmentManager.executePendingTransactions());
		} else {
			finish();
		}
	}

	protected abstract int getContainerId(final Class<? extends Fragment> fragmentClazz);

	protected abstract View createContentView();

	/**
	 * 从堆栈中弹出当前显示的Fragment,并显示上一个Fragment,把参数传给上一个Fragment
	 * 
	 * @param args
	 */
	protected final void popFragment(final Bundle args) {
		// Stack.pop throws EmptyStackException on an empty stack, so at least one entry must be
		// present.
		fragmentStack.pop();
		displayFragment(containerId, args);
	}

	/**
	 * 保存显示的Fragment到堆栈中,并显示Fragment,告诉Fragment初始化参数
	 * 
	 * @param fragmentClazz
	 * @param args
	 */
	protected final void startFragment(final Class<? extends Fragment> fragmentClazz, final Bundle args) {
		int containerId = getContainerId(fragmentClazz);
		displayFragment(containerId, args);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature has to come before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 隐藏标题
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setContentView(createContentView());
		// Set here, after super.onCreate, so that a subclass's onCreate can already use context
		// when startFragment calls getContainerId.
		context = getBaseContext();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		//如果按下物理返回键,并且,堆栈中保存的fragment个数大于1
		if (keyCode == KeyEvent.KEYCODE_BACK && fragmentStack.size() > 1) {
			BaseFragment fragment = fragmentStack.peek();
			Bundle result = fragment.getResult();
			popFragment(result);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
}
