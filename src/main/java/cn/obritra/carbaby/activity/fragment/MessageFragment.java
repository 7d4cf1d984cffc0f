/*
 * Lists the chat conversations that hold messages and opens the matching screen when one is
 * tapped. refresh first rebuilds the list from conversations already in memory. It then loads
 * groups and conversations on a worker thread and rebuilds again on the UI thread. entities is
 * shared with MessageAdapter. openConversation asks the adapter whether the tapped row is a group
 * chat and in which direction its messages went, and uses that to build the MessageInfo passed to
 * ChatActivity.
 */
package cn.obritra.carbaby.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.activity.ChatActivity;
import cn.obritra.carbaby.activity.MesDetailActivity;
import cn.obritra.carbaby.activity.RegulaMycarActivity;
import cn.obritra.carbaby.adapter.MessageAdapter;
import cn.obritra.carbaby.model.Info;
import cn.obritra.carbaby.model.MessageEntity;
import cn.obritra.carbaby.model.MessageInfo;
import cn.obritra.carbaby.model.TeamDB;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.MyApplication;
import cn.obritra.carbaby.utils.ShareDataTool;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMGroup;
import com.easemob.chat.EMGroupManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 消息：全部会话（系统通知、单聊、车队群聊），最新的在前
 */
public class MessageFragment extends Fragment {
	/** 固定的系统通知发送者，打开通知详情 */
	private static final List<String> SYS_IDS = Arrays.asList(Constant.ADMIN_NO, Constant.FRIEND_REQ, Constant.FRIEND_ADREE,
			Constant.VIOLATE_PUSH, Constant.TREAM_REQ, Constant.TREAM_RES, Constant.PTREAM_REQ, Constant.PTREAM_RES);
	/** 登录时本地保存的“请完善违章信息” */
	private static final String VIOLATION_ID = "82621215120102";

	private ListView listView;
	private MessageAdapter adapter;
	private List<MessageEntity> entities = new ArrayList<MessageEntity>();

	public MessageFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.message_main, container, false);
		TextView title = (TextView) view.findViewById(R.id.title_text);
		ImageView back = (ImageView) view.findViewById(R.id.title_back);
		listView = (ListView) view.findViewById(R.id.message_list);
		// The empty view takes the list's place whenever entities is empty.
		listView.setEmptyView(view.findViewById(R.id.message_empty));
		title.setText("消息");
		back.setVisibility(View.GONE);
		adapter = new MessageAdapter(getActivity(), entities);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				openConversation(position);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		refresh();
	}

	/** 主界面用 show/hide 切换标签：再次显示时也刷新 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			refresh();
		}
	}

	/** 先显示本地会话，再在后台取服务器上的新消息和群组，回到主线程重建列表 */
	private void refresh() {
		showConversations();
		// The activity is read on the main thread before the worker starts, since getActivity()
		// returns null once the fragment is detached.
		final FragmentActivity activity = getActivity();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both loads run on this worker thread. Only the rebuild is posted back to the UI
				// thread, where the adapter's list is changed.
				EMGroupManager.getInstance().loadAllGroups();
				EMChatManager.getInstance().loadAllConversations();
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						showConversations();
					}
				});
			}
		}).start();
	}

	/** 用全部非空会话重建列表，按最后一条消息的时间倒序 */
	private void showConversations() {
		// Returns early when called before onCreateView has made the adapter, or after the
		// fragment has left its activity, for example when the worker finishes after the user has
		// moved on.
		if (adapter == null || !isAdded()) {
			return;
		}
		entities.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Conversations without messages are skipped, so every entry has a last message for
			// the sort below.
			if (conversation.getMsgCount() > 0) {
				entities.add(new MessageEntity(conversation, false));
			}
		}
		Collections.sort(entities, new Comparator<MessageEntity>() {
			@Override
			public int compare(MessageEntity a, MessageEntity b) {
				long ta = a.conversation.getLastMessage().getMsgTime();
				long tb = b.conversation.getLastMessage().getMsgTime();
				// Sorts newest first: ta 200 and tb 100 give -1, so a comes first. Equal times
				// keep their order, since Collections.sort is stable.
				return ta == tb ? 0 : (ta > tb ? -1 : 1);
			}
		});
		adapter.notifyDataSetChanged();
	}

	/** 打开一个会话：系统通知、违章设置或聊天；未读数清零 */
	private void openConversation(int position) {
		EMConversation conversation = entities.get(position).conversation;
		String name = conversation.getUserName();
		Intent intent;
		// System senders are checked first, then the violation id, and every other conversation
		// opens a chat.
		if (SYS_IDS.contains(name)) {
			intent = new Intent(getActivity(), MesDetailActivity.class);
			intent.putExtra("id", name);
		} else if (VIOLATION_ID.equals(name)) {
			intent = new Intent(getActivity(), RegulaMycarActivity.class);
		} else {
			intent = new Intent(getActivity(), ChatActivity.class);
			Info me = ShareDataTool.getInfoClass(getActivity());
			MessageInfo info;
			// Group chats use the conversation name as the group id and, through teamIcon, as the
			// team id.
			if (adapter.getGroupFlag(position)) {// 车队群聊
				EMGroup group = EMGroupManager.getInstance().getGroup(name);
				// Falls back to the id when the group is not loaded or has no name.
				String groupName = group != null && group.getGroupName() != null ? group.getGroupName() : name;
				info = new MessageInfo(me.userId, name, me.imUsername, name, me.icon, teamIcon(name),
						me.nickname, groupName);
				intent.putExtra("chatType", 2);
			} else {
				info = adapter.getInfo(position);
				if (info == null) {// 消息里没有双方信息
					// Without stored info, only the current user's side and the other side's IM
					// name are known. The other user's id and icon stay null.
					info = new MessageInfo(me.userId, null, me.imUsername, name, me.icon, null, me.nickname, name);
				} else if (adapter.getDic(position) == 1) {// 收到的消息：对方是发送者，交换双方
					// Each pair of MessageInfo fields holds the sender first. Swapping for
					// received messages keeps the current user in the sender slots, as in the
					// other two branches.
					info = new MessageInfo(info.relevicerId, info.senderId, info.relevicerImId, info.senderImId,
							info.releviceHeadUrl, info.senderHeadUrl, info.relevicerNickName, info.senderNickName);
				}
			}
			Bundle bundle = new Bundle();
			bundle.putSerializable("info", info);
			intent.putExtras(bundle);
		}
		// The unread count is cleared before leaving, so the rebuilt list on return shows none for
		// this conversation.
		conversation.resetUnreadMsgCount();
		startActivity(intent);
	}

	/** 本地车队缓存里的车队图标 */
	private String teamIcon(String teamId) {
		// Returns null when the team cache is missing or holds no team with this id.
		List<TeamDB> teams = MyApplication.getInstance().getTeamDBs();
		if (teams != null) {
			for (TeamDB team : teams) {
				if (teamId.equals(team.teamId)) {
					return team.icon;
				}
			}
		}
		return null;
	}
}
