/*
 * Runs an in-app customer support session as a bound Android service with three stages: an FAQ
 * list fetched over HTTP, single FAQ answers, then a line-based JSON socket exchange that queues
 * the user for a live agent and ends in an XMPP chat through Smack. A client binds via
 * LocalBinder, calls setCallbacks (and usually setUserInfo), then drives everything with
 * handleState or reload. Fields such as host, port and serviceUser are filled by the queue socket
 * and read later by startChat. Outgoing and incoming chat messages pass through messageQueue to
 * one dispatcher thread, which refreshes the UI, stores each message and forwards agent messages.
 */
package com.tortatix.sdk.core.cs.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Base64;

import com.tortatix.sdk.core.LibCore;
import com.tortatix.sdk.core.cs.Navigator;
import com.tortatix.sdk.core.cs.Navigator.Page;
import com.tortatix.sdk.core.cs.message.CloseReq;
import com.tortatix.sdk.core.cs.message.ConnectReq;
import com.tortatix.sdk.core.cs.message.FaqListResp;
import com.tortatix.sdk.core.cs.message.FaqListResp.FaqItem;
import com.tortatix.sdk.core.cs.message.PollReq;
import com.tortatix.sdk.core.cs.message.QueueResp;
import com.tortatix.sdk.core.cs.message.ReqBodies;
import com.tortatix.sdk.core.cs.message.SessionInfo;
import com.tortatix.sdk.core.cs.message.StatusResp;
import com.tortatix.sdk.core.db.ConversationStore;
import com.tortatix.sdk.core.net.ApiConstants;
import com.tortatix.sdk.core.net.HttpRequester;
import com.tortatix.sdk.core.net.JsonUtils;
import com.tortatix.sdk.core.util.Codec;
import com.tortatix.sdk.core.util.Log2;
import com.tortatix.sdk.core.util.Util;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.AndroidConnectionConfiguration;
import org.jivesoftware.smack.Chat;
import org.jivesoftware.smack.ChatManagerListener;
import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.MessageListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.SmackAndroid;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.filter.IQTypeFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.packet.Presence;

/**
 * Every UI update goes through uiListener without a null check, so setCallbacks must run before
 * any method that reports progress or messages.
 */
public class CustomServiceService extends Service {

	// XMPP相关
	private ThreadPoolExecutor executor;
	/**
	 * Created in onCreate and released in onDestroy; Smack needs this on Android before a
	 * connection is used.
	 */
	private SmackAndroid smackAndroid;
	private AndroidConnectionConfiguration connectionConfig;
	/**
	 * Replaced on each startChat; the previous connection is disconnected first so only one XMPP
	 * session stays live.
	 */
	private Connection connection;
	/**
	 * Chat with the agent JID, used by sendMessage; it stays null until startChat has got past
	 * login.
	 */
	private Chat chat;

	// 连接相关
	private Context context;
	/**
	 * serviceTip, host, port, workOrderId, timestamp, accountId, serviceUser and servicerName are
	 * set when the queue socket reports status 500, and startChat reads them right after.
	 */
	String serviceTip;
	int serverId;
	String host;
	int port;
	int workOrderId;
	long timestamp;
	private String artificialServiceName;
	String serviceUser;
	/**
	 * roleId, customerName, serverId and serverName come from setUserInfo and are sent in both the
	 * queue login request and the XMPP connect request.
	 */
	String roleId;
	/**
	 * Keeps this placeholder until the queue supplies the agent nickname; buildMessage copies
	 * whichever value is current into each message.
	 */
	String servicerName = "servicerName";
	String customerName = "customerName";
	String accountId;
	String serverName;

	// faq列表相关信息
	private ArrayList<FaqItem> faqItems = new ArrayList<FaqItem>();
	/**
	 * Remembered so reload can fetch the same FAQ answer again without the caller passing the
	 * position.
	 */
	private int currentFaqIndex;
	private String faqHint = "";

	/**
	 * Counts reconnect countdowns that reached zero; at 2 or more, the next error close stops
	 * automatic reconnection.
	 */
	private int retryCount;
	/**
	 * Page to rebuild on reload; listeners on the XMPP connection also reset it to queue when the
	 * session fails.
	 */
	private Page currentState = Page.faqList;
	/**
	 * Written on a worker thread by the FAQ tasks and read by the caller only after Future.get
	 * returns, which orders the write before the read.
	 */
	private String chatText;

	// 消息队列
	private ArrayBlockingQueue<SessionInfo> messageQueue = new ArrayBlockingQueue<SessionInfo>(
			100);

	// 消息回调
	UiListener uiListener;
	/**
	 * Draws the FAQ list page; set together with uiListener in setCallbacks.
	 */
	private Navigator serviceView;

	@Override
	public IBinder onBind(Intent intent) {
		// Each bind returns a new binder, but every binder gives back this same service instance.
		return new LocalBinder();
	}

	/**
	 * Binder for callers in the same process, which take the service object directly instead of
	 * using IPC.
	 */
	public final class LocalBinder extends Binder {
		public CustomServiceService getService() {
			return CustomServiceService.this;
		}
	}

	@Override
	public void onCreate() {
		context = getBaseContext();
		// Core size 2 with a SynchronousQueue means tasks are never queued: each submit reuses an
		// idle thread or starts a new one, and threads above the core two stop after 30 seconds
		// idle.
		executor = new ThreadPoolExecutor(2, Integer.MAX_VALUE, 30000L,
				TimeUnit.MILLISECONDS, new SynchronousQueue<Runnable>());
		smackAndroid = SmackAndroid.init(context);
		artificialServiceName = getLocalizedString("comm_str_artificialService");
		// Long-lived dispatcher that keeps one pool thread busy for the service's whole life, so
		// every message is handled in the order it was queued.
		executor.execute(new Runnable() {
			@Override
			public void run() {
				while (true) {
					try {
						SessionInfo message = messageQueue.take();
						notifyChatView(message);
						// Every message is persisted, whether it was sent by the user or received
						// from the agent.
						ConversationStore.getInstance(context).insert(message);
						// Only agent messages reach the library-wide listener; the user's own
						// messages are just shown and stored.
						if (!message.isFromUser()) {
							LibCore.getInstance().mMsglistener.onMessage(message
									.getContent());
						}
					} catch (InterruptedException e) {
						e.printStackTrace();
						// interrupted by onDestroy's shutdownNow
						return;
					}
				}
			}
		});
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public void onDestroy() {
		// Stopping the pool first interrupts the dispatcher's take() and any running socket or
		// login tasks before the connection is closed.
		executor.shutdownNow();
		if (connection != null) {
			connection.disconnect();
		}
		if (smackAndroid != null) {
			smackAndroid.onDestroy();
		}
	}

	/**
	 * Rebuilds the current page, for example after an error; faqAnswer is handled on its own
	 * because handleState would need the index as an argument.
	 */
	public void reload() {
		switch (currentState) {
		case faqList:
			handleState(currentState);
			break;
		case faqAnswer:
			loadFaqAnswer(currentFaqIndex);
			break;
		default:
			handleState(currentState);
			break;
		}
	}

	/**
	 * faqList and faqAnswer block the calling thread until their HTTP task finishes, while queue
	 * and chat run on the pool and report back only through uiListener. faqAnswer expects args[0]
	 * to be an Integer position into faqItems.
	 */
	public void handleState(final Page state, Object... args) {
		switch (state) {
		case faqList:
			showProgress(getLocalizedString("comm_str_search"));
			currentState = Page.faqList;
			try {
				// A result of 1 means FaqLoadTask has already shown the server error, so case 1
				// has nothing left to do.
				int result = (Integer) executor.submit(new FaqLoadTask()).get();
				switch (result) {
				case 0:
					serviceView.navigate(currentState, faqHint, faqItems);
					stopProgress(null, true, false);
					// The FAQ text is also posted as a chat bubble of type 1, built from the title
					// plus every item.
					notifyChatView(buildMessage(false, chatText, 1));
					break;
				case 1:
					break;
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (ExecutionException e) {
				// Exceptions thrown inside the task, such as network or JSON failures, arrive here
				// wrapped and show the generic failure tip.
				e.printStackTrace();
				stopProgress(getLocalizedString("comm_str_fail"), false, true);
			}
			break;
		case faqAnswer:
			loadFaqAnswer((Integer) args[0]);
			break;
		case chat:
			startChat();
			break;
		case queue:
			showProgress(getLocalizedString("comm_str_queue"));
			currentState = Page.queue;
			// Queue protocol: each line the server sends is one JSON QueueResp, and the reply
			// chosen by its status is written back as one JSON line. The loop stops on a non-zero
			// code, on status 500, or when an exception ends it.
			executor.execute(new Runnable() {
				@Override
				public void run() {
					Socket socket = null;
					BufferedWriter socketWriter = null;
					BufferedReader socketReader = null;
					try {
						socket = new Socket(ApiConstants.getHost(), ApiConstants.getPort());
						socketWriter = new BufferedWriter(
								new OutputStreamWriter(
										socket.getOutputStream()));
						socketReader = new BufferedReader(
								new InputStreamReader(socket.getInputStream()));

						boolean running = true;
						while (running) {
							// readLine returns null when the server closes the socket; parsing or
							// reading from that result throws, which falls into the catch and ends
							// the queue attempt.
							String readline = socketReader.readLine();
							Log2.debug("CustomServiceService", "readline: "
									+ readline);

							QueueResp queueResp = JsonUtils.fromJson(
									readline, QueueResp.class);
							// A non-zero code ends the exchange and shows the code, message and
							// status as a server tip.
							if (queueResp.getCode() != 0) {
								stopProgress(queueResp.getCode() + " "
										+ queueResp.getMsg() + " "
										+ queueResp.getStatus(), false, true);
								break;
							}
							switch (queueResp.getStatus()) {
							// For status -100 the reply is a default-built ErrorBean, and the loop
							// keeps reading.
							case -100:
								String error = JsonUtils.toJson(
										new ReqBodies.ErrorBean(),
										ReqBodies.ErrorBean.class);
								socketWriter.write(error + "\n");
								socketWriter.flush();
								break;
							// For status 100 the reply carries the app id as an encrypted,
							// Base64-encoded counter, paired with the value "1.0".
							case 100:
								String queueInfoJson = queueResp.getContent()
										.toString();
								QueueResp.TipInfo queueInfo = JsonUtils
										.fromJson(queueInfoJson,
												QueueResp.TipInfo.class);
								String tip = queueInfo.getHint();

								ReqBodies.NameValue.Counter counter = new ReqBodies.NameValue.Counter();
								counter.setCount(LibCore.getInstance()
										.getAppId());

								// The key is the hint's last 16 characters: with a 40-character
								// hint these are indices 24 to 39. A hint shorter than 16
								// characters makes substring throw, which ends the queue attempt
								// through the catch.
								String keyData = tip.substring(
										tip.length() - 16, tip.length());
								byte[] counterData = Codec.encrypt(JsonUtils
										.toJson(counter,
												ReqBodies.NameValue.Counter.class),
										keyData);
								String enData = Base64.encodeToString(
										counterData, Base64.NO_WRAP);

								ReqBodies.NameValue nameValue = new ReqBodies.NameValue();
								nameValue.setName(enData);
								nameValue.setValue("1.0");
								String data = JsonUtils.toJson(nameValue,
										ReqBodies.NameValue.class);
								Log2.debug("CustomServiceService", "data: "
										+ data);
								socketWriter.write(data + "\n");
								socketWriter.flush();
								Log2.debug("CustomServiceService",
										"after flush");
								break;
							// For status 200 the login request carries the app, channel, account
							// and device data together with the values from setUserInfo.
							case 200:
								ReqBodies.LoginReq2 loginReq2 = new ReqBodies.LoginReq2();
								loginReq2.setAppId(LibCore.getInstance()
										.getAppId());
								loginReq2.setChannelId(LibCore.getInstance()
										.getChannelId());
								loginReq2.setNickName(LibCore.getInstance()
										.getAccount().getUserId());
								loginReq2.setImg(Util.getHandSetInfo());
								loginReq2.setDomain(customerName);
								loginReq2.setJid(roleId);
								loginReq2.setPort(serverId);
								loginReq2.setWorkOrderId(serverName);

								String reqloginJson = JsonUtils.toJson(
										loginReq2, ReqBodies.LoginReq2.class);
								socketWriter.write(reqloginJson + "\n");
								socketWriter.flush();
								break;
							case 300:
								break;
							// For status 400 only the agent name is shown, as a type 0 chat
							// bubble.
							case 400:
								String infoJson2 = queueResp.getContent()
										.toString();
								QueueResp.AgentInfo agentInfo = JsonUtils
										.fromJson(infoJson2,
												QueueResp.AgentInfo.class);
								String msg = agentInfo.getAgentName();
								Log2.debug("CustomServiceService", "msg: "
										+ msg);
								notifyChatView(buildMessage(false, msg, 0));
								break;
							// Status 500 hands over everything startChat needs to reach the
							// agent's XMPP server.
							case 500:
								String infoJson = queueResp.getContent()
										.toString();
								QueueResp.CompleteInfo completeInfo = JsonUtils
										.fromJson(infoJson,
												QueueResp.CompleteInfo.class);
								host = completeInfo.getDomain();
								port = completeInfo.getPort();
								workOrderId = completeInfo.getWorkOrderId();
								accountId = completeInfo.getAuth();
								timestamp = completeInfo.getTimeStamp();
								serviceUser = completeInfo.getJid();
								servicerName = completeInfo.getNickName();
								serviceTip = completeInfo.getImg();
								// Clearing running makes this the last loop pass, so the finally
								// block closes the socket while startChat opens the XMPP session
								// on another pool thread.
								running = false;
								uiListener.onEvent(
										UiEvent.setTitleName,
										servicerName);
								startChat();
								break;
							}
						}
					} catch (Exception e) {
						e.printStackTrace();
						// Any failure, including JSON, key or I/O errors, is reported as a server
						// tip, and the socket is closed in finally.
						stopProgress(
								"\u6392\u961f\u5f02\u5e38",
								false, true);
					} finally {
						// The writer is closed before the reader and the socket; one IOException
						// skips the remaining closes.
						try {
							if (socketWriter != null)
								socketWriter.close();
							if (socketReader != null)
								socketReader.close();
							if (socket != null)
								socket.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				}
			});
			break;
		}
	}

	/**
	 * Must be called before handleState, reload or sendMessage.
	 */
	public void setCallbacks(UiListener ui, Navigator serviceView) {
		uiListener = ui;
		this.serviceView = serviceView;
	}

	/**
	 * Sends on a pool thread. Empty text is dropped, and so is any text sent while no connection
	 * is up.
	 */
	public void sendMessage(final String text) {
		executor.execute(new Runnable() {
			public void run() {
				try {
					if (!TextUtils.isEmpty(text) && connection != null && connection.isConnected()) {
						Message msg = new Message();
						msg.setBody(text);
						// Adds a workOrderId element to the outgoing message so the server can
						// link it to the ticket from the queue.
						msg.addExtension(new PacketExtension() {
							public String getNamespace() {
								return null;
							}

							public String getElementName() {
								return null;
							}

							public String toXML() {
								return "<workOrderId>"
										+ workOrderId
										+ "</workOrderId>";
							}
						});
						chat.sendMessage(msg);
						// ArrayBlockingQueue.add throws instead of returning false when all 100
						// slots are full, so submitMsg fires only after the message is queued.
						if (messageQueue.add(buildMessage(true, text, 0)))
							uiListener.onEvent(UiEvent.submitMsg);
					}
				} catch (XMPPException e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * These values are read later by the queue login and by startChat, so set them before
	 * handleState(queue).
	 */
	public void setUserInfo(String roleId, String customerName, int serverId,
			String serverName) {
		this.roleId = roleId;
		this.customerName = customerName;
		this.serverId = serverId;
		this.serverName = serverName;
	}

	public enum UiEvent {
		submitMsg, setTitleName, refreshChatView, setBottomProgress, stopBottomProgress;
		/**
		 * Returns a copy, so callers cannot change the enum's own array.
		 */
		public static UiEvent[] getValues() {
			return values().clone();
		}
	}

	public interface UiListener {
		void onEvent(UiEvent event, Object... params);
	}

	/**
	 * Returns 0 on success and 1 once a server error has already been shown. On success it
	 * replaces faqItems and faqHint and rebuilds chatText.
	 */
	private class FaqLoadTask implements Callable {

		@Override
		public Object call() throws Exception {
			int ret = 0;
			// 获取faq列表
			CloseReq closeReq = new CloseReq();
			String report = new HttpRequester(context).submitReport(closeReq);
			FaqListResp faq = JsonUtils.fromJson(report, FaqListResp.class);
			if (faq.getCode() == 0) {
				faqItems = faq.getItems();
				faqHint = faq.getTitle();
				// Adds a local item that leads to live service. Its number follows the server's
				// items: with 3 items it reads "4." plus the localized name.
				FaqItem item = new FaqItem();
				item.reset();
				item.setContent((faqItems.size() + 1) + "."
						+ artificialServiceName);
				faqItems.add(item);
				// chatText becomes the title followed by every item's content, the added item
				// included, with no separator between them.
				chatText = faqHint;
				for (int i = 0; i < faqItems.size(); i++) {
					chatText += faqItems.get(i).getContent();
				}
			} else {
				// The error is shown here, which is why handleState does nothing on 1.
				ret = 1;
				stopProgress(faq.getCode() + " " + faq.getMsg(), false, true);
			}
			return ret;
		}

	}

	/**
	 * Fetches the answer for faqItems[currentFaqIndex] using that item's id; an out-of-range index
	 * throws and surfaces as an ExecutionException in loadFaqAnswer.
	 */
	private class FaqAnswerTask implements Callable {

		@Override
		public Object call() throws Exception {
			int ret = 0;
			HttpRequester requester = new HttpRequester(context);
			PollReq pollReq = new PollReq();
			pollReq.setSeq(faqItems.get(currentFaqIndex).getId());
			String pollResult = requester.submitInfo(pollReq);
			StatusResp status = JsonUtils.fromJson(pollResult,
					StatusResp.class);
			if (status.getCode() == 0) {
				// The answer text arrives in the response's token field.
				chatText = status.getToken();
			} else {
				ret = 1;
				stopProgress(status.getCode() + " " + status.getMsg(), false,
						true);
			}
			return ret;
		}
	}

	/**
	 * Records the position before the blocking fetch so reload can repeat it.
	 */
	private void loadFaqAnswer(final int position) {
		showProgress(getLocalizedString("comm_str_search"));
		currentState = Page.faqAnswer;
		currentFaqIndex = position;
		try {
			int result = (Integer) executor.submit(new FaqAnswerTask()).get();
			switch (result) {
			case 0:
				stopProgress(null, true, false);
				notifyChatView(buildMessage(false, chatText, 0));
				break;
			case 1:
				break;
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} catch (ExecutionException e) {
			e.printStackTrace();
			stopProgress(getLocalizedString("comm_str_fail"), false, true);
		}
	}

	/**
	 * isOut marks a message written by the user, which the dispatcher then keeps away from the
	 * library listener. Type 1 is used only for the FAQ list text.
	 */
	private SessionInfo buildMessage(boolean isOut, String content, int type) {
		SessionInfo chatMessage = new SessionInfo();
		chatMessage.setServicerName(servicerName);
		chatMessage.setCustomerName(customerName);
		chatMessage.setFromUser(isOut);
		chatMessage.setDate(Util.getCurrentDate());
		chatMessage.setTime(Util.getCurrentTime());
		chatMessage.setContent(content);
		chatMessage.setType(type);
		return chatMessage;
	}

	/**
	 * Sends the message straight to the UI without storing it; only messages that pass through
	 * messageQueue get persisted.
	 */
	private void notifyChatView(SessionInfo msg) {
		uiListener.onEvent(UiEvent.refreshChatView, msg);
	}

	/**
	 * Builds the XMPP password from session data, connects, logs in, adds the agent to the roster
	 * and sets up listeners, all on a pool thread. Any failure on the way shows the generic
	 * failure tip.
	 */
	final void startChat() {
		currentState = Page.chat;
		executor.execute(new Runnable() {
			@Override
			public void run() {
				String userId = LibCore.getInstance().getAccount().getUserId();
				int appId = LibCore.getInstance().getAppId();
				int channelId = LibCore.getInstance().getChannelId();

				ConnectReq connectReqBean = new ConnectReq();
				connectReqBean.setNickName(userId);
				connectReqBean.setAppId(appId);
				connectReqBean.setChannelId(channelId);
				connectReqBean.setImg(accountId);
				connectReqBean.setJid(roleId);
				connectReqBean.setDomain(customerName);
				connectReqBean.setPort(serverId);
				connectReqBean.setWorkOrderId(serverName);
				connectReqBean.setAuth(Util.getHandSetInfo());
				connectReqBean.setTimeStamp(timestamp);

				// the serialized request doubles as the login password
				String loginStr = JsonUtils.toJson(connectReqBean,
						ConnectReq.class);
				try {
					showProgress(getLocalizedString("comm_str_connect"));

					// Needs host, port, serviceUser and timestamp from a finished queue exchange;
					// before that they keep their defaults.
					connectionConfig = new AndroidConnectionConfiguration(host,
							port);
					connectionConfig
							.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
					// With SASL off, login uses the non-SASL method with the JSON string as the
					// password.
					connectionConfig.setSASLAuthenticationEnabled(false);
					if (LibCore.getInstance().isDebug()) {
						connectionConfig.setDebuggerEnabled(true);
						Connection.DEBUG_ENABLED = true;
					}
					// a reload's new chat replaces the earlier connection, open or half-open
					if (connection != null) {
						connection.disconnect();
					}
					connection = new XMPPConnection(connectionConfig);
					connection.connect();
					System.out.println("after connect");

					showProgress(getLocalizedString("comm_str_login"));
					// Any IQ error, such as a rejected login, sends the state back to queue so
					// reload starts queueing again.
					connection.addPacketListener(new PacketListener() {
						@Override
						public void processPacket(Packet packet) {
							IQ iq = (IQ) packet;
							currentState = Page.queue;
							stopProgress(iq.getError().getCode() + " "
									+ iq.getError().getMessage(), false, true);
						}
					}, new IQTypeFilter(IQ.Type.ERROR));
					// Login uses the account user id as the username and "sdk" as the resource.
					connection.login(userId,
							loginStr,
							"sdk");
					System.out.println("after login");

					Roster roster = connection.getRoster();
					// The agent's JID is serviceUser@host, the same address the chat is opened
					// with below.
					roster.createEntry(serviceUser + "@" + host,
							servicerName,
							null);
					roster.addRosterListener(new RosterListener() {
						@Override
						public void presenceChanged(Presence presence) {
							Log2.debug("CustomServiceService",
									"RosterListener presenceChanged");
						}

						@Override
						public void entriesUpdated(Collection<String> addresses) {
							Log2.debug("CustomServiceService",
									"RosterListener entriesUpdated");
						}

						@Override
						public void entriesDeleted(Collection<String> addresses) {
							Log2.debug("CustomServiceService",
									"RosterListener entriesDeleted");
						}

						@Override
						public void entriesAdded(Collection<String> addresses) {
							Log2.debug("CustomServiceService",
									"RosterListener entriesAdded");
						}
					});
					connection.addConnectionListener(new ConnectionListener() {
						@Override
						public void reconnectionSuccessful() {
							Log2.error("CustomServiceService",
									"reconnectionSuccessful");
							stopProgress(null, true, false);
						}

						@Override
						public void reconnectionFailed(Exception e) {
							Log2.error("CustomServiceService",
									"reconnectionFailed: " + e.getMessage());
							stopProgress(getLocalizedString("comm_str_reconnectFail"),
									false, true);
							connectionClosedOnError(e);
						}

						@Override
						public void reconnectingIn(int time) {
							// Each countdown tick shows the seconds left; on reaching 0 the
							// attempt is counted toward the retry limit.
							String msg = getLocalizedString("comm_str_reconnect")
									+ time;
							stopProgress(msg, false, false);
							if (time <= 0) {
								retryCount++;
								showProgress(getLocalizedString("comm_str_reconnect"));
								Log2.debug("CustomServiceService",
										"mRetryTimes: " + retryCount);
							}
						}

						@Override
						public void connectionClosedOnError(Exception e) {
							Log2.error("CustomServiceService",
									"connectionClosedOnError: " + e.getMessage());
							// After two counted retries the connection is closed and automatic
							// reconnection is turned off, so the user must reload. Below that
							// limit only the broken-connection tip is shown.
							if (retryCount >= 2) {
								currentState = Page.chat;
								connection.disconnect();
								retryCount = 0;
								connectionConfig.setReconnectionAllowed(false);
							}
							stopProgress(getLocalizedString("comm_str_connectBroken"), false,
									true);
						}

						@Override
						public void connectionClosed() {
							Log2.debug("CustomServiceService", "connectionClosed");
							stopProgress(getLocalizedString("comm_str_connectClosed"), false,
									false);
						}
					});
					// A presence of type unavailable from a sender whose address starts with
					// "admin" means the session broke, so the state goes back to queue. The same
					// type from the agent's address closes the connection.
					connection.addPacketListener(new PacketListener() {
						@Override
						public void processPacket(Packet packet) {
							Log2.debug("CustomServiceService", "processPacket");
							Presence p = (Presence) packet;
							switch (p.getType()) {
							case available:
								break;
							case unavailable:
								if (p.getFrom().startsWith("admin")) {
									currentState = Page.queue;
									stopProgress(
											getLocalizedString("comm_str_connectBroken"),
											false, true);
								} else if (p.getFrom().startsWith(serviceUser)) {
									if (connection != null) {
										connection.disconnect();
									}
								}
								break;
							case subscribe:
								break;
							case subscribed:
								break;
							case unsubscribe:
								break;
							case unsubscribed:
								break;
							case error:
								break;
							default:
								break;
							}
						}
					}, new PacketTypeFilter(Presence.class));
					// Incoming agent messages go into messageQueue and are dispatched on the
					// dispatcher thread rather than the Smack listener thread.
					chat = connection.getChatManager().createChat(
							serviceUser + "@" + host, new MessageListener() {
								@Override
								public void processMessage(Chat chat,
										Message message) {
									Log2.debug("CustomServiceService",
											"Received message: "
													+ message.getBody());
									messageQueue.add(buildMessage(false,
											message.getBody(), 0));
								}
							});
					// Chats started by the other side get the same handling, so messages arrive
					// whichever side opened the chat.
					connection.getChatManager().addChatListener(
							new ChatManagerListener() {
								@Override
								public void chatCreated(final Chat chat,
										final boolean createdLocally) {
									chat.addMessageListener(new MessageListener() {
										@Override
										public void processMessage(Chat chat,
												Message message) {
											Log2.debug("CustomServiceService",
													"chatCreated Received message: "
															+ message.getBody());
											messageQueue.add(buildMessage(false,
													message.getBody(), 0));
										}
									});
								}
							});
					// Clears progress only after every listener is registered.
					stopProgress(null, true, false);
				} catch (Exception e) {
					e.printStackTrace();
					stopProgress(
							getLocalizedString("comm_str_fail"),
							false, true);
				}
			}
		});
	}

	private void showProgress(String tip) {
		uiListener.onEvent(UiEvent.setBottomProgress, tip);
	}

	/**
	 * abnormalTip null means there is no message to show. The two flags pass straight through to
	 * the UI listener in this order.
	 */
	private void stopProgress(String abnormalTip, boolean isImportantMsg,
			boolean isServerTips) {
		uiListener.onEvent(UiEvent.stopBottomProgress, abnormalTip, isImportantMsg,
				isServerTips);
	}

	/**
	 * 获取R.string对应的资源字串
	 */
	protected String getLocalizedString(String name) {
		// Looks the string up by name at runtime; an unknown name gives id 0, which makes
		// getString throw Resources.NotFoundException.
		return context.getResources().getString(context.getResources()
				.getIdentifier(name, "string", context.getPackageName()));
	}
}
