/*
 * Lists the messages of one chat conversation as request or reply cards about friends and car
 * teams. The conversation's user name picks one of five layouts. The layout decides which
 * attributes feed the avatar and title, which button text is shown, and whether tapping the avatar
 * opens NearBayDetailActivity or CarTeamAddDetailActivity with the matching id and name. Every
 * card shows the message body text, and its button posts what 60 with the row position to the
 * Handler passed in.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.activity.CarTeamAddDetailActivity;
import cn.obritra.carbaby.activity.NearBayDetailActivity;
import cn.obritra.carbaby.model.MessageEntity;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.lidroid.xutils.BitmapUtils;

public class MesTeamAdapter extends BaseAdapter {
	private Context context;
	private MessageEntity entity;
	private BitmapUtils bitmapUtils;
	private Handler handler;

	public MesTeamAdapter(Context context,MessageEntity entity,Handler handler) {
		this.context = context;
		this.entity = entity;
		this.handler = handler;
		bitmapUtils = new BitmapUtils(context);
	}

	@Override
	public int getCount() {
		return entity.conversation.getMsgCount();
	}

	@Override
	public Object getItem(int position) {
		return entity.conversation.getAllMessages().get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		// rows are never recycled; each call inflates a fresh view
		View view = null;
		ViewHolder holder;
		if (view == null) {
			view = View.inflate(context,
					R.layout.message_carteam_item, null);
			holder = new ViewHolder();
			holder.image = (RoundAngleImageView) view.findViewById(R.id.scarteam_item_image);
			holder.name = (TextView) view.findViewById(R.id.scarteam_item_name);
			holder.address = (TextView) view.findViewById(R.id.scarteam_item_address);
			holder.join = (TextView) view.findViewById(R.id.scarteam_item_join);
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}
		
		try {
			final EMMessage emMessage = entity.conversation.getMessage(position);
			// The branch is chosen by the conversation, not by the message, so every row in one
			// adapter uses the same attributes and button text. A user name matching none of the
			// five constants leaves the image, name and button text as freshly inflated.
			if (Constant.TREAM_REQ.equals(entity.conversation.getUserName())) {
				// If any getStringAttribute call outside the listeners throws, the catch at the
				// end also skips the body text and the button listener, leaving a partly filled
				// card.
				bitmapUtils.display(holder.image,emMessage.getStringAttribute("icon"));
				holder.name.setText(emMessage.getStringAttribute("nickname"));
				holder.join.setText("同意");
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Attributes are read again at click time. If one of them throws, the
						// activity still starts, just without that extra.
						Intent intent = new Intent(context,NearBayDetailActivity.class);
						try {
							intent.putExtra("id", emMessage.getStringAttribute("applyUserId"));
							intent.putExtra("name", emMessage.getStringAttribute("nickname"));
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
						context.startActivity(intent);
					}
				});
			} else if (Constant.FRIEND_ADREE.equals(entity.conversation.getUserName())) {
				bitmapUtils.display(holder.image,emMessage.getStringAttribute("icon"));
				holder.name.setText(emMessage.getStringAttribute("nickname"));
				holder.join.setText("确定");
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,NearBayDetailActivity.class);
						try {
							// Friend-agree messages carry the id under acceptUserId instead of
							// applyUserId.
							intent.putExtra("id", emMessage.getStringAttribute("acceptUserId"));
							intent.putExtra("name", emMessage.getStringAttribute("nickname"));
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
						context.startActivity(intent);
					}
				});
			} else if (Constant.TREAM_RES.equals(entity.conversation.getUserName())) {
				// Team replies and team requests both open the team detail screen using carTeamId
				// and carTeamName.
				bitmapUtils.display(holder.image,emMessage.getStringAttribute("carTeamIcon"));
				holder.name.setText(emMessage.getStringAttribute("carTeamName"));
				holder.join.setText("确定");
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,CarTeamAddDetailActivity.class);
						try {
							intent.putExtra("id", emMessage.getStringAttribute("carTeamId"));
							intent.putExtra("name", emMessage.getStringAttribute("carTeamName"));
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
						context.startActivity(intent);
					}
				});
			} else if (Constant.PTREAM_REQ.equals(entity.conversation.getUserName())) {
				bitmapUtils.display(holder.image,emMessage.getStringAttribute("carTeamIcon"));
				holder.name.setText(emMessage.getStringAttribute("carTeamName"));
				holder.join.setText("同意");
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,CarTeamAddDetailActivity.class);
						try {
							intent.putExtra("id", emMessage.getStringAttribute("carTeamId"));
							intent.putExtra("name", emMessage.getStringAttribute("carTeamName"));
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
						context.startActivity(intent);
					}
				});
			} else if (Constant.PTREAM_RES.equals(entity.conversation.getUserName())) {
				// Personal team replies identify the user through userIcon, userName and userId.
				bitmapUtils.display(holder.image,emMessage.getStringAttribute("userIcon"));
				holder.name.setText(emMessage.getStringAttribute("userName"));
				holder.join.setText("确定");
				holder.image.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context,NearBayDetailActivity.class);
						try {
							intent.putExtra("id", emMessage.getStringAttribute("userId"));
							intent.putExtra("name", emMessage.getStringAttribute("userName"));
						} catch (EaseMobException e) {
							e.printStackTrace();
						}
						context.startActivity(intent);
					}
				});
			}
			TextMessageBody txtBody = (TextMessageBody)entity.conversation.getMessage(position).getBody();
			holder.address.setText(txtBody.getMessage());
			// Unlike FriendReqAdapter, obj is left null here, so the receiver gets only the row
			// position in arg1.
			holder.join.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Message message = new Message();
					message.what = 60;
					message.arg1 = position;
					handler.sendMessage(message);
				}
			});
		} catch (EaseMobException e) {
		}
		return view;
	}

	class ViewHolder {
		public RoundAngleImageView image;
		public TextView name;
		public TextView address;
		public TextView join;
	}
}
