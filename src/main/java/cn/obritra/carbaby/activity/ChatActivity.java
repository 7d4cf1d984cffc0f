/*
 * Chat screen for one Easemob conversation, either one-to-one or a fleet group when chatType is 2.
 * The MessageInfo in the "info" extra names the other side's IM id and both users' names and
 * avatars. It is also attached as JSON to every message sent. The screen's message list is rebuilt
 * from the conversation by showMessages after each load, send or delete. Loading from the chat SDK
 * runs on a worker thread and hops back to the UI thread to redraw. Long-pressing a message opens
 * a dialog whose copy and delete choices come back through the Handler, addressed by list
 * position.
 */
package cn.obritra.carbaby.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.dialog.MessageDialog;
import cn.obritra.carbaby.model.MessageInfo;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.util.DateUtils;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 聊天：单聊或车队群聊（chatType 2）。Bundle "info" 里发送者是自己，接收者是对方或车队
 */
public class ChatActivity extends BaseActivity implements View.OnClickListener {
	private TextView title, send, refresh;
	private ImageView back;
	private EditText edit;
	private ListView listView;
	private MessageInfo info;
	private boolean group;
	private EMConversation conversation;
	private List<EMMessage> messages = new ArrayList<EMMessage>();
	private ChatAdapter adapter;
	private BitmapUtils bitmapUtils;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat);
		// The "info" extra must be present; the conversation, the title and every sent message
		// depend on it.
		info = (MessageInfo) getIntent().getExtras().getSerializable("info");
		// Any chatType other than 2, including a missing one (default 1), is treated as a
		// one-to-one chat.
		group = getIntent().getIntExtra("chatType", 1) == 2;
		bitmapUtils = new BitmapUtils(this);
		// The conversation is keyed by the other side's IM id, which is the group's id in a group
		// chat.
		conversation = EMChatManager.getInstance().getConversation(info.relevicerImId);
		initView();
	}

	private void initView() {
		title = (TextView) findViewById(R.id.title_text);
		back = (ImageView) findViewById(R.id.title_back);
		refresh = (TextView) findViewById(R.id.title_com);
		listView = (ListView) findViewById(R.id.chat_list);
		edit = (EditText) findViewById(R.id.chat_edit);
		send = (TextView) findViewById(R.id.chat_send);

		title.setText(info.relevicerNickName);
		back.setOnClickListener(this);
		refresh.setOnClickListener(this);
		send.setOnClickListener(this);
		adapter = new ChatAdapter();
		listView.setAdapter(adapter);
		// 长按消息：复制、删除
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				// The dialog gets the message text, its position, and 1 for a sent message or 0
				// for a received one.
				EMMessage message = messages.get(position);
				new MessageDialog(ChatActivity.this, handler, textOf(message), position,
						message.direct == EMMessage.Direct.SEND ? 1 : 0);
				return true;
			}
		});
		showMessages();
	}

	/**
	 * Loads again each time the screen returns, so messages that arrived while it was hidden
	 * appear.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		load();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_back:
			finish();
			break;
		case R.id.title_com:
			load();
			break;
		case R.id.chat_send:
			if (ToosUtils.isTextNotEmpty(edit)) {
				sendText(ToosUtils.getTextContent(edit));
			} else {
				ToastUtils.displayShortToast(this, "请输入消息内容");
			}
			break;

		default:
			break;
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 122:// 复制
			{
				ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
				// arg1 is the position passed to MessageDialog, which indexes the same messages
				// list.
				cm.setPrimaryClip(ClipData.newPlainText("message", textOf(messages.get(msg.arg1))));
				ToastUtils.displayShortToast(ChatActivity.this, "已复制");
			}
				break;
			case 123:// 删除
				// The message is removed from the conversation itself. The list is then rebuilt
				// from it rather than edited in place.
				conversation.removeMessage(messages.get(msg.arg1).getMsgId());
				showMessages();
				break;
			}
		};
	};

	/** 在后台取服务器上的新消息，回到主线程显示 */
	private void load() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				EMChatManager.getInstance().loadAllConversations();
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showMessages();
					}
				});
			}
		}).start();
	}

	/** 重新读取会话的消息（看过的都算已读），滚到最后 */
	private void showMessages() {
		// Resetting the unread count here means any message shown counts as read. Each call copies
		// the conversation's messages again and scrolls to the newest.
		conversation.resetUnreadMsgCount();
		messages.clear();
		messages.addAll(conversation.getAllMessages());
		adapter.notifyDataSetChanged();
		listView.setSelection(messages.size() - 1);
	}

	/** 发送文字消息，附带双方信息（属性 info） */
	private void sendText(String text) {
		// In a group the chat type is switched to GroupChat. Otherwise the default single-chat
		// type is kept.
		EMMessage message = EMMessage.createSendMessage(EMMessage.Type.TXT);
		message.setTo(info.relevicerImId);
		if (group) {
			message.setChatType(EMMessage.ChatType.GroupChat);
		}
		message.addBody(new TextMessageBody(text));
		// The JSON copy of info lets the receiving side show this sender's name and avatar.
		message.setAttribute("info", new Gson().toJson(info));
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				showMessages();
			}

			@Override
			public void onError(int code, String error) {
				ToastUtils.displayShortToast(ChatActivity.this, "发送失败：" + error);
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
		// The input is cleared and the list redrawn right away, so the outgoing message shows
		// before the send callback fires.
		edit.setText("");
		showMessages();
	}

	/**
	 * Only text bodies are shown as text. Any other body type shows a fixed placeholder, and the
	 * copy action copies that placeholder too.
	 */
	private String textOf(EMMessage message) {
		if (message.getBody() instanceof TextMessageBody) {
			return ((TextMessageBody) message.getBody()).getMessage();
		}
		return "[暂不支持的消息]";
	}

	/** 收到的在左，发出的在右 */
	private class ChatAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return messages.size();
		}

		@Override
		public Object getItem(int position) {
			return messages.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = View.inflate(ChatActivity.this, R.layout.chat_item, null);
			}
			TextView time = (TextView) convertView.findViewById(R.id.chat_item_time);
			View left = convertView.findViewById(R.id.chat_item_left);
			View right = convertView.findViewById(R.id.chat_item_right);
			EMMessage message = messages.get(position);
			// 与上一条相隔较久时显示时间
			long t = message.getMsgTime();
			// A timestamp shows above the first message and above any message that
			// DateUtils.isCloseEnough says is not close in time to the one before it.
			if (position == 0 || !DateUtils.isCloseEnough(t, messages.get(position - 1).getMsgTime())) {
				time.setText(DateUtils.getTimestampString(new Date(t)));
				time.setVisibility(View.VISIBLE);
			} else {
				time.setVisibility(View.GONE);
			}
			if (message.direct == EMMessage.Direct.SEND) {
				left.setVisibility(View.GONE);
				right.setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.chat_item_right_text)).setText(textOf(message));
				// Sent messages always use the local user's avatar from info.
				bitmapUtils.display(convertView.findViewById(R.id.chat_item_right_image), info.senderHeadUrl);
			} else {
				right.setVisibility(View.GONE);
				left.setVisibility(View.VISIBLE);
				((TextView) convertView.findViewById(R.id.chat_item_left_text)).setText(textOf(message));
				// 群聊里发送者各不相同：用消息自带的发送者信息
				MessageInfo mi = ToosUtils.getMessageInfo(message);
				// When a received message carries no parsable sender info, the avatar falls back
				// to the other side's avatar from info and the name is left empty.
				String head = mi != null ? mi.senderHeadUrl : info.releviceHeadUrl;
				TextView name = (TextView) convertView.findViewById(R.id.chat_item_left_name);
				name.setText(mi != null ? mi.senderNickName : "");
				// Names are shown only in group chats, where received messages can come from
				// different senders.
				name.setVisibility(group ? View.VISIBLE : View.GONE);
				RoundAngleImageView image = (RoundAngleImageView) convertView.findViewById(R.id.chat_item_left_image);
				// The image is cleared first so a reused row does not briefly show the previous
				// sender's avatar.
				image.setImageDrawable(null);
				bitmapUtils.display(image, head);
			}
			return convertView;
		}
	}
}
