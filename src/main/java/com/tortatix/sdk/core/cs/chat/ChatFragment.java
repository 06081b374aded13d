/*
 * Runs a customer-service chat screen. Chat history is read from ConversationStore on a single
 * background thread, and MessageHandler then binds the list and asks CustomServiceService for the
 * FAQ page. The service is started, then bound, in onCreate. Once connected, it receives the
 * user's details and calls back through onEvent and navigate. Those callbacks append messages,
 * update the title, show or hide the bottom tips bar, and store the FAQ title and items that
 * MessageAdapter turns into clickable spans. Because messages and messageAdapter start out null,
 * the service must not push messages before the history has loaded.
 */
package com.tortatix.sdk.core.cs.chat;

import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.Spannable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortatix.sdk.core.cs.BaseFragment;
import com.tortatix.sdk.core.cs.Navigator;
import com.tortatix.sdk.core.cs.message.FaqListResp;
import com.tortatix.sdk.core.cs.message.SessionInfo;
import com.tortatix.sdk.core.cs.service.CustomServiceService;
import com.tortatix.sdk.core.db.ConversationStore;
import com.tortatix.sdk.core.util.inject.ResourceRef;
import com.tortatix.sdk.core.util.inject.ViewInjector;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@ResourceRef(name = "comm_frag_custom_service", type = "layout")
public class ChatFragment extends BaseFragment implements Navigator,
		CustomServiceService.UiListener {

	// 人工客服名
	private String servicerName = "servicerName";
	// 用户名
	private String customerName = "customerName";
	private String artificialServiceLabel;
	// FAQ列表
	private ArrayList<FaqListResp.FaqItem> faqList = new ArrayList<FaqListResp.FaqItem>();
	// FAQ选项前标题
	private String faqTitle = "";
	/**
	 * Stays null until the background load in onActivityCreated assigns it, and MessageAdapter and
	 * addMessage read it without a null check.
	 */
	Vector<SessionInfo> messages;
	// 消息队列
	private ArrayBlockingQueue<SessionInfo> pendingQueue = new ArrayBlockingQueue<SessionInfo>(
			100);

	/**
	 * Built without a Looper argument, so it runs on the looper of the thread that constructs the
	 * fragment, which is where the adapter gets created.
	 */
	private MessageHandler handler = new MessageHandler(this);

	/**
	 * One thread, used only for the history query; onDestroy shuts it down with interruption.
	 */
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * Null until onServiceConnected runs; the button listeners and FaqSpan call it directly, so
	 * they rely on the connection already being made.
	 */
	private CustomServiceService service;

	MessageAdapter messageAdapter;
	private String roleId;

	private int serverId;

	private String serverName;

	@ResourceRef(name = "title_back_imageBtn", type = "id")
	private ImageButton backButton;
	@ResourceRef(name = "title_hide_imageBtn", type = "id")
	private ImageButton hideButton;
	@ResourceRef(name = "title_name_textview", type = "id")
	private TextView titleTextView;

	@ResourceRef(name = "conversation_listview", type = "id")
	ListView conversationList;

	@ResourceRef(name = "reply_editText", type = "id")
	private EditText replyEditText;

	@ResourceRef(name = "submit_btn", type = "id")
	private Button submitButton;

	@ResourceRef(name = "tips_layout", type = "id")
	View tipsLayout;
	@ResourceRef(name = "progress_imageview", type = "id")
	ImageView progressImage;
	@ResourceRef(name = "tips_textview", type = "id")
	TextView tipsText;
	@ResourceRef(name = "retry_textview", type = "id")
	TextView retryText;

	@SuppressLint("HandlerLeak")
	private final class MessageHandler extends Handler {
		private WeakReference<ChatFragment> outerRef;

		public MessageHandler(ChatFragment outer) {
			outerRef = new WeakReference<ChatFragment>(outer);
		}

		@Override
		public final void handleMessage(Message msg) {
			// The weak reference only decides whether to act at all; the adapter and list are then
			// reached through the enclosing instance.
			ChatFragment outer = outerRef.get();
			if (null == outer) {
				return;
			}

			switch (msg.what) {
			// Sent once the history load finishes. The adapter is created here, off the loader
			// thread, because the list cannot be bound before messages exists. addMessage(null)
			// then refreshes and scrolls to the end before the service is asked for the FAQ page;
			// a service not yet connected is asked when it connects.
			case 0:
				if (null != outer.messages) {
					messageAdapter = new MessageAdapter();
					conversationList.setAdapter(messageAdapter);
					addMessage(null);
					// 检测当前状态
					if (null != service)
						service.handleState(Page.faqList);
				}
				break;
			}
		}
	}

	private ServiceConnection serviceConnection = new ServiceConnection() {
		@Override
		public final void onServiceDisconnected(ComponentName name) {
		}

		@Override
		public final void onServiceConnected(ComponentName name,
				IBinder service) {
			// Runs on the main thread, like MessageHandler, so the checks of messageAdapter here
			// and of service in the handler cannot both fail, and the FAQ page is requested once
			// the later of the two arrives.
			ChatFragment.this.service = ((CustomServiceService.LocalBinder) service)
					.getService();
			ChatFragment.this.service.setUserInfo(roleId, customerName,
					serverId, serverName);
			ChatFragment.this.service.setCallbacks(ChatFragment.this,
					ChatFragment.this);
			// The history is already shown: ask for the FAQ page now.
			if (null != messageAdapter)
				ChatFragment.this.service.handleState(Page.faqList);
		}
	};

	/**
	 * Renders the shared messages vector; each row is a RelativeLayout with a time label above a
	 * thumbnail and a content bubble.
	 */
	final class MessageAdapter extends BaseAdapter {

		@Override
		public final int getCount() {
			return messages.size();
		}

		@Override
		public final Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public final long getItemId(int position) {
			return position;
		}

		@Override
		public final int getItemViewType(int position) {
			SessionInfo message = messages.get(position);
			return message.getType();
		}

		@SuppressLint("SimpleDateFormat")
		@SuppressWarnings("deprecation")
		@Override
		public final View getView(int position, View convertView,
				ViewGroup parent) {
			SessionInfo message = messages.get(position);

			ViewHolder holder;
			// A recycled view without a holder tag is inflated again rather than reused.
			if (null != convertView && null != convertView.getTag()) {
				holder = (ViewHolder) convertView.getTag();
			} else {
				int itemId = getResourceId("comm_item", "layout");
				convertView = LayoutInflater.from(activity)
						.inflate(itemId, null);
				holder = new ViewHolder();
				holder.thumbnailView = (ImageView) convertView
						.findViewById(getResourceId("thumbnail_imageview", "id"));
				holder.contentView = (TextView) convertView
						.findViewById(getResourceId("content_textview", "id"));
				holder.timeView = (TextView) convertView
						.findViewById(getResourceId("time_textview", "id"));
				convertView.setTag(holder);
			}

			RelativeLayout.LayoutParams llpThumbnail = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			RelativeLayout.LayoutParams llpContent = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

			// Both views are removed and re-added with new LayoutParams, because a recycled row
			// may still carry the other side's LEFT_OF or RIGHT_OF rule, and rules already added
			// to params are not cleared.
			RelativeLayout contentLayout = (RelativeLayout) convertView;
			contentLayout.removeView(holder.thumbnailView);
			contentLayout.removeView(holder.contentView);
			llpThumbnail.addRule(RelativeLayout.BELOW,
					getResourceId("time_textview", "id"));
			llpContent.addRule(RelativeLayout.BELOW,
					getResourceId("time_textview", "id"));
			llpContent.addRule(RelativeLayout.ALIGN_BASELINE,
					getResourceId("thumbnail_imageview", "id"));

			// The user's messages are drawn on the right with the customer bubble, others on the
			// left with the servicer bubble.
			if (message.isFromUser()) {
				llpThumbnail.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				llpContent.addRule(RelativeLayout.LEFT_OF,
						getResourceId("thumbnail_imageview", "id"));

				holder.contentView
						.setBackgroundResource(getResourceId(
								"comm_bubble_customer", "drawable"));
			} else {
				llpThumbnail.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				llpContent.addRule(RelativeLayout.RIGHT_OF,
						getResourceId("thumbnail_imageview", "id"));

				holder.contentView
						.setBackgroundResource(getResourceId(
								"comm_bubble_servicer", "drawable"));
			}
			contentLayout.addView(holder.thumbnailView, llpThumbnail);
			contentLayout.addView(holder.contentView, llpContent);

			// 时间处理
			String time = message.getDate() + " " + message.getTime();
			SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			// An unreadable date or time counts as older than yesterday: the row shows it as stored.
			Date messageDate = new Date(0);
			try {
				messageDate = df.parse(time);
			} catch (ParseException e) {
				e.printStackTrace();
			}
			long messageTimeInMillis = messageDate.getTime();

			// The label is chosen against local midnight today: a time today shows only the time;
			// up to 24 hours before midnight gets the yesterday prefix; anything older shows the
			// full date and time.
			String imTime = "";
			Calendar todayStart = Calendar.getInstance();

			todayStart.set(Calendar.HOUR_OF_DAY, 0);
			todayStart.set(Calendar.SECOND, 0);
			todayStart.set(Calendar.MINUTE, 0);
			todayStart.set(Calendar.MILLISECOND, 0);
			long todayStartInMillis = todayStart.getTimeInMillis();

			if (messageTimeInMillis >= todayStartInMillis) {
				imTime = message.getTime();
			} else {
				long timeDifference = todayStartInMillis - messageTimeInMillis;
				// For example, a message from 22:00 yesterday is 2 hours before midnight and gets
				// the yesterday prefix, while one from 23:00 two days ago is 25 hours before and
				// shows its date. A message at exactly 00:00 yesterday is 24 hours before, which
				// is not strictly greater, so it still counts as yesterday.
				if (timeDifference > 24 * 60 * 60 * 1000L) {
					imTime = message.getDate() + " " + message.getTime();
				} else {
					imTime = "昨天 " + message.getTime();
				}
			}
			holder.timeView.setText(imTime);
			// Caps the bubble width at about 15 ems so long text wraps.
			holder.contentView.setMaxEms(15);
			holder.contentView.setGravity(Gravity.LEFT
					| Gravity.CENTER_VERTICAL);

			String content = message.getContent();
			// 设置文本
			holder.contentView.setText(content);

			// 逐个点击函数添加
			switch (getItemViewType(position)) {
			// Type 1 marks the FAQ list message, and only that type gets clickable spans.
			case 1:
				applyFaqSpans(holder);
				break;
			default:
				break;
			}

			return convertView;
		}

		/**
		 * Marks each FAQ item's text inside the message as its own clickable span, so a tap is
		 * routed to FaqSpan with that item's index.
		 */
		private void applyFaqSpans(ViewHolder holder) {
			// Setting a movement method first makes the TextView keep its text as a Spannable,
			// which the cast below depends on.
			final LinkMovementMethod method = (LinkMovementMethod) LinkMovementMethod.getInstance();
			holder.contentView.setMovementMethod(method);

			Spannable faqSpannable = (Spannable) holder.contentView.getText();
			// Spans are laid end to end after the title, with nothing between them. With a title
			// of length 5 and items of lengths 4 and 6, they cover 5 to 9 and 9 to 15. The message
			// text must therefore be the title followed directly by the item texts, and setSpan
			// throws if an end goes past the text.
			int faqSpanStart = faqTitle.length();
			for (int i = 0; i < faqList.size(); i++) {
				ClickableSpan faqClickableSpan = new FaqSpan(i);
				int faqSpanEnd = faqSpanStart
						+ faqList.get(i).getContent().length();
				faqSpannable.setSpan(faqClickableSpan, faqSpanStart,
						faqSpanEnd,
						Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				faqSpanStart = faqSpanEnd;
			}
		}

		final class ViewHolder {
			private ImageView thumbnailView;
			private TextView contentView;
			private TextView timeView;
		}

		/**
		 * Rows never take list clicks or selection; taps on FAQ text reach the spans through
		 * LinkMovementMethod instead.
		 */
		@Override
		public final boolean isEnabled(int position) {
			return false;
		}
	}

	/**
	 * Index into faqList of the item whose text this span covers.
	 */
	private final class FaqSpan extends ClickableSpan {
		private int index;

		public FaqSpan(int index) {
			this.index = index;
		}

		@Override
		public final void updateDrawState(TextPaint ds) {
			ds.setColor(getResources().getColor(
					getResourceId("comm_faq_question_color", "color")));
			ds.setUnderlineText(true);
		}

		@Override
		public final void onClick(View widget) {
			// The last item switches to the queue page, and every other item asks for its answer.
			// With 4 items, index 3 goes to the queue and indexes 0 to 2 go to faqAnswer.
			if (index + 1 != faqList.size()) {
				service.handleState(Page.faqAnswer, index);
			} else {
				service.handleState(Page.queue);
			}
		}
	}

	/**
	 * Posts to the UI thread, since the service may call in from another thread. A null message
	 * adds nothing and only refreshes the list and scrolls it.
	 */
	private void addMessage(final SessionInfo message) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public final void run() {
				// 将消息添加进列表中
				if (null != message) {
					messages.add(message);
				}
				// Needs messageAdapter, so it must not run before the history load has created it.
				messageAdapter.notifyDataSetChanged();
				conversationList.setSelection(messages.size());
			}
		});
	}

	public interface TextCallback {
		public void onText(String text);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Starting before binding keeps the service running after unbindService in onDestroy.
		activity.startService(new Intent(activity, CustomServiceService.class));
		activity.bindService(new Intent(activity, CustomServiceService.class),
				serviceConnection, Context.BIND_AUTO_CREATE);

		// The arguments bundle must be set: it is read with no null check for roleId, roleName,
		// serverId and serverName.
		Bundle bundle = getArguments();
		servicerName = getStringByName("comm_str_servicerName");
		artificialServiceLabel = getStringByName("comm_str_artificialService");

		roleId = bundle.getString("roleId");
		// An empty or missing role name falls back to the name from string resources.
		customerName = bundle.getString("roleName");
		if (TextUtils.isEmpty(customerName)) {
			customerName = getStringByName("comm_str_customerName");
		}
		serverId = bundle.getInt("serverId");
		serverName = bundle.getString("serverName");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected final View createView(ViewGroup container) {
		// The annotated view fields are used right after this call, so it must have inflated the
		// layout and assigned them.
		View contentView = ViewInjector.inflateAndBind(this,
				activity.getBaseContext(), container);

		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				goBack();
			}
		});

		hideButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
			}
		});

		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				// The input is cleared only when the service answers with submitMsg, not here.
				service.sendMessage(replyEditText.getText().toString());
			}
		});

		retryText.setOnClickListener(new View.OnClickListener() {
			@Override
			public final void onClick(View v) {
				service.reload();
			}
		});

		return contentView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// 读取IM历史聊天记录
		executor.execute(new Runnable() {
			// The store is queried off the main thread. The result goes back through handler
			// message 0 so that the adapter is bound on the handler's thread.
			@Override
			public final void run() {
				// 从数据库查询所有聊天记录
				messages = ConversationStore.getInstance(activity).queryAll();
				handler.sendEmptyMessage(0);
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		activity.unbindService(serviceConnection);

		if (null != executor) {
			// Interrupts a history load that is still running; the started service keeps running.
			executor.shutdownNow();
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public final void onEvent(CustomServiceService.UiEvent event, Object... objects) {
		switch (event) {
		case setTitleName:
			// Also replaces the name loaded from resources in onCreate.
			servicerName = (String) objects[0];
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					titleTextView.setText(servicerName);
				}
			});
			break;
		case refreshChatView:
			addMessage((SessionInfo) objects[0]);
			break;
		case setBottomProgress:
			final String tips = (String) objects[0];
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					Animation progressAnimation = AnimationUtils
							.loadAnimation(activity, getResourceId(
									"comm_loading_anim", "anim"));
					progressImage.startAnimation(progressAnimation);
					progressImage.setVisibility(View.VISIBLE);
					tipsText.setText(tips);
					tipsLayout.setVisibility(View.VISIBLE);
					// Reloading is offered only after progress stops, so the retry link is hidden
					// while it runs. addMessage(null) then scrolls the list to its end again.
					retryText.setVisibility(View.GONE);
					addMessage(null);
				}
			});
			break;
		case stopBottomProgress:
			final String tips2 = (String) objects[0];
			final boolean isImportantMsg = (Boolean) objects[1];
			final boolean isServerTips = (Boolean) objects[2];
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					progressImage.setAnimation(null);
					progressImage.setVisibility(View.GONE);
					tipsText.setText(tips2);
					// The retry link is shown only for server tips, whatever the importance flag
					// says.
					if (isServerTips) {
						retryText.setVisibility(View.VISIBLE);
					} else {
						retryText.setVisibility(View.GONE);
					}
					// Important messages are hidden: at once when the tip is null, and otherwise 5
					// seconds later, through a single tick. A message that is not important keeps
					// the bar visible.
					if (isImportantMsg) {
						if (tips2 == null) {
							tipsLayout.setVisibility(View.GONE);
						} else {
							// The interval equals the total time, so onFinish is the only callback
							// that does anything.
							new CountDownTimer(5000, 5000) {
								@Override
								public void onTick(long millisUntilFinished) {
								}

								@Override
								public void onFinish() {
									tipsLayout.setVisibility(View.GONE);
								}
							}.start();
						}
					} else {
						tipsLayout.setVisibility(View.VISIBLE);
					}
				}
			});
			break;
		case submitMsg:
			activity.runOnUiThread(new Runnable() {
				@Override
				public final void run() {
					// Clears the input once the service confirms the message was submitted.
					replyEditText.setText(null);
				}
			});
			break;
		}
	}

	@Override
	public final Bundle getResult() {
		return null;
	}

	@Override
	public final void navigate(Page page, Object... objects) {
		switch (page) {
		case faqList:
			faqTitle = (String) objects[0];
			faqList = (ArrayList<FaqListResp.FaqItem>) objects[1];
			break;
		default:
			break;
		}
	}

}
