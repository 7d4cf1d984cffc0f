/*
 * Lists the text messages of one chat conversation as system notices, each with its body text and
 * an optional timestamp header. The header shows on the first row and on any row whose message is
 * not close enough in time to the one before it, as judged by the chat library's DateUtils. While
 * binding, a message whose "msgType" attribute is "1" triggers ShareDataTool.SaveIsmodel(context,
 * 1), so rendering a row can also update shared data.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.MessageEntity;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ToosUtils;

import com.easemob.chat.TextMessageBody;
import com.easemob.exceptions.EaseMobException;
import com.easemob.util.DateUtils;
import com.lidroid.xutils.BitmapUtils;

import java.util.Date;

public class MesSysAdapter extends BaseAdapter {
	private Context context;
	private MessageEntity entity;
	private BitmapUtils bitmapUtils;

	public MesSysAdapter(Context context,MessageEntity entity) {
		this.context = context;
		this.entity = entity;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			convertView = View.inflate(context, R.layout.messys_item, null);
			holder = new ViewHolder();
			holder.time = (TextView)convertView.findViewById(R.id.messys_item_time);
			holder.icon = (ImageView)convertView.findViewById(R.id.messys_item_icon);
			holder.content = (TextView)convertView.findViewById(R.id.messys_item_content);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		// Example: with messages at 10:00, 10:01 and 11:00, if isCloseEnough treats the first two
		// as close, headers appear on rows 0 and 2 only.
		if (position == 0) {
			holder.time.setText(DateUtils.getTimestampString(new Date(entity.conversation.getMessage(position).getMsgTime())));
			holder.time.setVisibility(View.VISIBLE);
		} else {
			// Each row is compared only with the message just before it, so a long run of closely
			// spaced messages shows a single header at its start.
			if (DateUtils.isCloseEnough(entity.conversation.getMessage(position).getMsgTime(),
					entity.conversation.getMessage(position-1).getMsgTime())) {
				holder.time.setVisibility(View.GONE);
			} else {
				holder.time.setText(DateUtils.getTimestampString(new Date(entity.conversation.getMessage(position).getMsgTime())));
				holder.time.setVisibility(View.VISIBLE);
			}
		}
		// If reading msgType throws, msgType stays null and nothing is saved.
		String msgType = null;
		try {
			msgType = entity.conversation.getMessage(position).getStringAttribute("msgType");
		} catch (EaseMobException e) {
			e.printStackTrace();
		}
		// This runs each time the row is bound, including when it scrolls back into view.
		if(ToosUtils.isStringNotEmpty(msgType)&&"1".equals(msgType)){
			ShareDataTool.SaveIsmodel(context, 1);
		}
		// Every message in the conversation is expected to have a text body; otherwise this cast
		// fails.
		TextMessageBody txtBody = (TextMessageBody)entity.conversation.getMessage(position).getBody();
		holder.content.setText(txtBody.getMessage());
		return convertView;
	}

	class ViewHolder {
		public TextView time;
		public ImageView icon;
		public TextView content;
	}
}
