/*
 * Builds the rows of a conversation list, one per MessageEntity, from the chat conversation each
 * entity holds. getView first matches the conversation's user name against fixed notice accounts
 * from Constant and one literal ID, showing a fixed icon, title and line with the unread badge
 * hidden. Any other conversation counts as a group chat if its ID equals a group ID known to
 * EMGroupManager, otherwise as a one-to-one chat. For those rows, ToosUtils.getMessageInfo decodes
 * the last message for names and avatars, getMessageDigest summarizes it, and the unread count
 * drives the badge. getGroupFlag, getInfo and getDic repeat parts of that lookup for a single
 * position.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.easemob.chat.utils.SmileUtils;
import cn.obritra.carbaby.model.MessageEntity;
import cn.obritra.carbaby.model.MessageInfo;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.ImageMessageBody;
import com.easemob.chat.TextMessageBody;
import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class MessageAdapter extends BaseAdapter {

	private Context context;
	/**
	 * The list is kept by reference, not copied, so edits the owner makes to it appear after the
	 * owner calls notifyDataSetChanged.
	 */
	private List<MessageEntity> entities;
	/**
	 * A single BitmapUtils per adapter loads the avatar URLs into the row image views.
	 */
	private BitmapUtils bitmapUtils;

	public MessageAdapter(Context context, List<MessageEntity> entities) {
		this.context = context;
		this.entities = entities;
		gson = new Gson();
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return entities.size();
	}

	@Override
	public Object getItem(int position) {
		return entities.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Row ids are plain positions, so they do not stay stable when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Only a new row inflates and looks up its four views. A recycled row reuses the
		// ViewHolder stored in its tag, so every branch below must set each view it shows, or the
		// previous row's content stays.
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.message_item, null);
			holder = new ViewHolder();
			holder.image = (RoundAngleImageView) convertView
					.findViewById(R.id.message_item_image);
			holder.name = (TextView) convertView
					.findViewById(R.id.message_item_name);
			holder.num = (TextView) convertView
					.findViewById(R.id.message_item_num);
			holder.mes = (TextView) convertView
					.findViewById(R.id.message_item_message);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 设置数据
		MessageEntity entity = entities.get(position);
		// Notice accounts are matched by exact user name, in this order. Each one hides the badge
		// with GONE and shows a fixed text instead of the last message.
		if (entity.conversation.getUserName().equals(Constant.FRIEND_REQ)) {// 好友申请
			holder.num.setVisibility(View.GONE);
			holder.image.setImageResource(R.drawable.friend_add);
			holder.name.setText("好友申请");
			holder.mes.setText("有新的好友申请消息");

		} else if (entity.conversation.getUserName().equals(Constant.FRIEND_ADREE)) {// 好友同意
			holder.num.setVisibility(View.GONE);
			holder.image.setImageResource(R.drawable.friend_add);
			holder.name.setText("好友同意");
			holder.mes.setText("有新的好友同意了您的申请");

		} else if (entity.conversation.getUserName().equals(Constant.TREAM_REQ)) {// 车队申请
			holder.num.setVisibility(View.GONE);
			holder.image.setImageResource(R.drawable.team_add);
			holder.name.setText("车队申请");
			holder.mes.setText("有新的好友申请加入您的车队");
		} else if (entity.conversation.getUserName().equals(Constant.TREAM_RES)) {// 车队同意
			holder.num.setVisibility(View.GONE);
			holder.image.setImageResource(R.drawable.team_add);
			holder.name.setText("车队同意");
			holder.mes.setText("有新的车队同意了您的申请");
		} else if (entity.conversation.getUserName().equals(Constant.PTREAM_REQ)) {// 车队邀请
			holder.num.setVisibility(View.GONE);
			holder.image.setImageResource(R.drawable.team_add);
			holder.name.setText("车队邀请");
			holder.mes.setText("有新的车队邀请您加入车队");
		} else if (entity.conversation.getUserName().equals(Constant.PTREAM_RES)) {// 车队同意
			holder.num.setVisibility(View.GONE);
			holder.image.setImageResource(R.drawable.team_add);
			holder.name.setText("车队同意");
			holder.mes.setText("有新的好友同意了您的邀请");
		} else if (entity.conversation.getUserName().equals(Constant.ADMIN_NO)) {// 系统消息
			holder.num.setVisibility(View.GONE);
			holder.image.setImageResource(R.drawable.icon);
			holder.name.setText("系统信息");
			holder.mes.setText("有新的系统信息");
		} else if (entity.conversation.getUserName().equals(Constant.VIOLATE_PUSH)) {// 违章推送
			holder.num.setVisibility(View.GONE);
			holder.image.setImageResource(R.drawable.mes_vio);
			holder.name.setText("违章推送");
			holder.mes.setText("有新的违章信息");
		} else if (entity.conversation.getUserName().equals("82621215120102")) {// 违章推送
			holder.num.setVisibility(View.GONE);
			holder.image.setImageResource(R.drawable.mes_vio);
			holder.name.setText("违章推送");
			holder.mes.setText("请完善违章信息");
		} else {

			EMConversation conversation = entities.get(position).conversation;
			// 从保存的群组里查找群组昵称
			String hxid = conversation.getUserName();
			List<EMGroup> grouplist = EMGroupManager.getInstance()
					.getAllGroups();
			boolean isGroup = false;
			EMGroup emGroup = null;
			// Linear scan over every group the manager returns. The first ID match marks the row
			// as a group chat and keeps that group for its nickname.
			for (EMGroup group : grouplist) {
				if (group.getGroupId().equals(hxid)) {
					isGroup = true;
					emGroup = group;
					break;
				}
			}
			EMMessage message = null;
			MessageInfo info = null;
			// Only a conversation with at least one message sets the text; otherwise the text is
			// cleared and message and info stay null.
			if (conversation.getMsgCount() != 0) {
				message = conversation.getLastMessage();
				// A decode failure is only logged and leaves info null. The row then falls back to
				// the group defaults, or to the raw ID with no avatar.
				try {
					info = ToosUtils.getMessageInfo(message);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 设置信息内容
				holder.mes.setText(
						SmileUtils.getSmiledText(context,
								getMessageDigest(message, context)),
						TextView.BufferType.SPANNABLE);
			} else {
				holder.mes.setText("");
			}
			// Group rows first show the group icon and the group nickname, or the raw ID when the
			// nickname is null. A decoded last message then overrides these with the receiver
			// fields and prefixes the text with the sender's nickname, e.g. "Tom：hello". A null
			// nickname prints as "null" through String.valueOf.
			if (isGroup) {// 是群聊
				holder.image.setImageResource(R.drawable.group_icon);
				holder.name.setText(emGroup.getNick() != null ? emGroup
						.getNick() : hxid);

				if (info != null) {
					holder.name.setText(info.relevicerNickName);
					bitmapUtils.display(holder.image, info.releviceHeadUrl);
					holder.mes.setText(
							new SpannableStringBuilder(String.valueOf(info.senderNickName)).append(
									"：")
									.append(SmileUtils.getSmiledText(context,
											getMessageDigest(message, context))),
							TextView.BufferType.SPANNABLE);
				}
			} else {// 个人聊天
				// info can only be non-null when the conversation had a last message, so message
				// is non-null in this block.
				if (info != null) {
					// 设置名字
					if (message.direct == EMMessage.Direct.SEND) {
						holder.name.setText(info.relevicerNickName);
						bitmapUtils.display(holder.image, info.releviceHeadUrl);
					} else {
						holder.name.setText(info.senderNickName);
						bitmapUtils.display(holder.image, info.senderHeadUrl);
					}

				} else {
					holder.name.setText(hxid);
					// Clears any avatar left over from a recycled row.
					holder.image.setImageDrawable(null);
				}
			}
			// A count of 3 shows "3". INVISIBLE, unlike the GONE used for notice rows, keeps the
			// badge's space in the layout.
			if (conversation.getUnreadMsgCount() > 0) {
				holder.num.setText(String.valueOf(conversation
						.getUnreadMsgCount()));
				holder.num.setVisibility(View.VISIBLE);
			} else {
				holder.num.setVisibility(View.INVISIBLE);
			}
		}
		return convertView;
	}

	class ViewHolder {
		public RoundAngleImageView image;
		public TextView name;
		public TextView num;
		public TextView mes;
	}

	private Gson gson;

	/**
	 * Uses the same ID test as getView: true only when the conversation's user name equals the ID
	 * of a group in EMGroupManager's list. Notice accounts are not excluded, so they give false
	 * unless a group shares their ID.
	 */
	public boolean getGroupFlag(int position) {
		EMConversation conversation = entities.get(position).conversation;
		// 从保存的群组里查找群组昵称
		String hxid = conversation.getUserName();
		List<EMGroup> grouplist = EMGroupManager.getInstance().getAllGroups();
		boolean isGroup = false;
		for (EMGroup group : grouplist) {
			if (group.getGroupId().equals(hxid)) {
				isGroup = true;
				break;
			}
		}
		return isGroup;
	}

	/**
	 * Returns the decoded info of the conversation's last message. Returns null when the
	 * conversation is empty or decoding throws.
	 */
	public MessageInfo getInfo(int position) {
		EMConversation conversation = entities.get(position).conversation;
		conversation.getUserName();
		EMGroupManager.getInstance().getAllGroups();

		EMMessage message = null;
		MessageInfo info = null;
		if (conversation.getMsgCount() != 0) {
			message = conversation.getLastMessage();
			try {
				info = ToosUtils.getMessageInfo(message);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return info;
	}

	/**
	 * Returns 1 when the last message was received. Returns 0 when it was sent or when the
	 * conversation has no messages.
	 */
	public int getDic(int position) {
		EMConversation conversation = entities.get(position).conversation;
		conversation.getUserName();
		EMGroupManager.getInstance().getAllGroups();

		EMMessage message = null;
		int dic = 0;
		if (conversation.getMsgCount() != 0) {
			message = conversation.getLastMessage();
			try {
				if (message.direct == EMMessage.Direct.RECEIVE) {// 收到的消息
					dic = 1;
				} else {
					dic = 0;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
		return dic;
	}

	/**
	 * 根据消息内容和消息类型获取消息内容提示
	 */
	private String getMessageDigest(EMMessage message, Context context) {
		// The switch turns the message type into one preview line. Text gives its body, prefixed
		// with the voice-call label when the is_voice_call attribute is true. An image gives the
		// picture label plus its file name. Voice, video and file give their labels. Unknown types
		// log an error and return an empty string.
		String digest = "";
		switch (message.getType()) {
		case LOCATION: // 位置消息
			if (message.direct == EMMessage.Direct.RECEIVE) {
				digest = getString(context, R.string.location_recv);
				// The location_recv resource is used as a format string, and its first slot
				// receives the sender ID. A sent location shows only the prefix label.
				digest = String.format(digest, message.getFrom());
				return digest;
			} else {
				digest = getString(context, R.string.location_prefix);
			}
			break;
		case IMAGE: // 图片消息
			ImageMessageBody imgBody = (ImageMessageBody) message.getBody();
			digest = getString(context, R.string.picture) + imgBody.getFileName();
			break;
		case VOICE:// 语音消息
			digest = getString(context, R.string.voice);
			break;
		case VIDEO: // 视频消息
			digest = getString(context, R.string.video);
			break;
		case TXT: // 文本消息
			if (!message.getBooleanAttribute("is_voice_call", false)) {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = txtBody.getMessage();
			} else {
				TextMessageBody txtBody = (TextMessageBody) message.getBody();
				digest = getString(context, R.string.voice_call)
						+ txtBody.getMessage();
			}
			break;
		case FILE: // 普通文件消息
			digest = getString(context, R.string.file);
			break;
		default:
			System.err.println("error, unknow type");
			return "";
		}

		return digest;
	}

	/**
	 * Resolves a string resource through the given context's resources.
	 */
	String getString(Context context, int resId) {
		return context.getResources().getString(resId);
	}
}
