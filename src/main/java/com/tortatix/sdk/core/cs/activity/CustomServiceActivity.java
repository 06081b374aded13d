/*
 * Customer-service screen that opens on ChatFragment with the launching intent's extras and closes
 * the conversation store each time it stops. Its getContainerId reshapes the fragment stack before
 * BaseFragmentActivity displays the top, and it always answers with the root layout's id.
 */
package com.tortatix.sdk.core.cs.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.tortatix.sdk.core.cs.BaseFragment;
import com.tortatix.sdk.core.cs.BaseFragmentActivity;
import com.tortatix.sdk.core.cs.chat.ChatFragment;
import com.tortatix.sdk.core.db.ConversationStore;
import com.tortatix.sdk.core.util.inject.ResourceRef;
import com.tortatix.sdk.core.util.inject.ViewInjector;

@ResourceRef(name = "comm_main", type = "layout")
public class CustomServiceActivity extends BaseFragmentActivity {
	@ResourceRef(name = "root_layout", type = "id")
	private ViewGroup rootLayout;

	@Override
	protected final int getContainerId(final Class<? extends Fragment> fragmentClazz) {
		String fragmentName = fragmentClazz.getName();
		// A new instance is built on every call, even when the chat branch throws it away. The
		// cast throws ClassCastException for classes that are not BaseFragment.
		BaseFragment fragment = BaseFragment.class.cast(Fragment.instantiate(context, fragmentName, null));

		if (fragmentName.equals(ChatFragment.class.getName())) {
			if (!fragmentStack.isEmpty()) {

				// 从堆栈顶部开始查找,如果是聊天界面的fragment,
				// 清空堆栈只保留它,并终止；如果不是聊天界面的fragment,出栈

				while (!fragmentStack.isEmpty()) {
					BaseFragment topFragment = fragmentStack.peek();
					if (topFragment instanceof ChatFragment) {
						// For example, the stack [Faq, Chat, Queue], bottom to top, pops Queue,
						// then finds Chat with size 2 and ends as [Chat]. If no ChatFragment is
						// present, the loop empties the stack and the activity then finishes.
						if (fragmentStack.size() > 1) {
							fragmentStack.clear();
							fragmentStack.push(topFragment);
						}
						break;
					} else {
						fragmentStack.pop();
					}
				}

			} else {
				// 堆栈空,压入聊天fragment
				fragmentStack.push(fragment);
			}

		} else {
			fragmentStack.push(fragment);
		}

		// getContainerId needs rootLayout to be non-null here, so it must be bound when
		// createContentView runs.
		return rootLayout.getId();

	}

	@Override
	protected final View createContentView() {
		return ViewInjector.inflateAndBind(this, getBaseContext(), null);
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		startFragment(ChatFragment.class, getIntent().getExtras());
	}

	@Override
	protected void onStop() {
		super.onStop();
		ConversationStore.getInstance(context).close();
	}
}
