/*
 * Lists violation notices from one chat conversation. Each message's "json" attribute is parsed
 * with Gson into a MesVioEntity, whose date, area plus act, fine and points fill the row's four
 * text views.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.MesVioEntity;
import cn.obritra.carbaby.model.MessageEntity;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;

public class MesVoiAdapter extends BaseAdapter {
	private Context context;
	private MessageEntity entity;
	private BitmapUtils bitmapUtils;
	/**
	 * One Gson instance is reused for every row.
	 */
	private Gson gson;
	private Handler handler;

	public MesVoiAdapter(Context context,MessageEntity entity,Handler handler) {
		this.context = context;
		this.entity = entity;
		this.handler = handler;
		bitmapUtils = new BitmapUtils(context);
		gson = new Gson();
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
			convertView = View.inflate(context, R.layout.mesvio_item, null);
			holder = new ViewHolder();
			holder.time = (TextView) convertView.findViewById(R.id.mesvio_item_time);
			holder.content = (TextView) convertView.findViewById(R.id.mesvio_item_content);
			holder.money = (TextView) convertView.findViewById(R.id.mesvio_item_money);
			holder.point = (TextView) convertView.findViewById(R.id.mesvio_item_point);
			convertView.setTag(holder);
		}else {
			holder = (ViewHolder)convertView.getTag();
		}
		try {
			// Any failure here, such as a missing attribute, malformed JSON or a null result, is
			// caught below. The text views set before the failure keep their new values, and the
			// rest keep whatever the recycled row last showed.
			String json = entity.conversation.getMessage(position).getStringAttribute("json");
			MesVioEntity violation = gson.fromJson(json, MesVioEntity.class);
			holder.time.setText(violation.violationDate);
			// String.valueOf turns a null area into "null", and the act is appended with no
			// separator.
			holder.content.setText(new StringBuilder(String.valueOf(violation.violationArea))
			.append(violation.violationAct));
			holder.money.setText(violation.fine);
			holder.point.setText(violation.pointPenalty);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return convertView;
	}
	
	class ViewHolder {
		public TextView time;
		public TextView content;
		public TextView money;
		public TextView point;
	}
}
