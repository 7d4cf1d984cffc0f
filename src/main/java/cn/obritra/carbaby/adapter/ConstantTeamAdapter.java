/*
 * Shows a list of TeamDB records as rows of icon plus name, loading each icon through xUtils
 * BitmapUtils. Rows whose teamLeader equals Constant.TEAMLAEDER get a suffix after the name.
 * Tapping the icon opens CarTeamLeadDetailActivity for those rows and CarTeamMemberDetailActivity
 * for the rest, passing the team id and name.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.activity.CarTeamLeadDetailActivity;
import cn.obritra.carbaby.activity.CarTeamMemberDetailActivity;
import cn.obritra.carbaby.model.TeamDB;
import cn.obritra.carbaby.utils.Constant;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class ConstantTeamAdapter extends BaseAdapter {
	private Context context;
	/**
	 * The list is kept by reference, and getCount and getView read it directly, so changes the
	 * caller makes to it only show after notifyDataSetChanged.
	 */
	private List<TeamDB> entities;
	private BitmapUtils bitmapUtils;

	public ConstantTeamAdapter(Context context,List<TeamDB> entities) {
		this.context = context;
		this.entities = entities;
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
		// The row position doubles as the id, so ids shift whenever entries are added or removed
		// ahead of a row.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row already carries its ViewHolder in its tag, so the findViewById lookups
		// run only once per inflated row.
		if (convertView == null) {
			convertView = View.inflate(context,
					R.layout.constant_team_item, null);
			holder = new ViewHolder();
			holder.image = (ImageView) convertView.findViewById(R.id.constant_team_item_image);
			holder.text = (TextView) convertView.findViewById(R.id.constant_team_item_name);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		bitmapUtils.display(holder.image,entities.get(position).icon);
		if (Constant.TEAMLAEDER.equals(entities.get(position).teamLeader)) {
			// String.valueOf turns a null name into the text "null" before the suffix is appended.
			holder.text.setText(new StringBuilder(String.valueOf(entities.get(position).name))
			.append("（自建）"));
		}else {
			holder.text.setText(entities.get(position).name);
		}
		holder.image.setClickable(true);
		// The listener is replaced on every bind and captures the final position, so it reads the
		// entry at click time; only the leader intent also carries the "leader" extra.
		holder.image.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (Constant.TEAMLAEDER.equals(entities.get(position).teamLeader)) {
					Intent intent = new Intent(context,CarTeamLeadDetailActivity.class);
					intent.putExtra("id", entities.get(position).teamId);
					intent.putExtra("name", entities.get(position).name);
					intent.putExtra("leader", entities.get(position).teamLeader);
					context.startActivity(intent);
				}else{
					Intent intent = new Intent(context,CarTeamMemberDetailActivity.class);
					intent.putExtra("id", entities.get(position).teamId);
					intent.putExtra("name", entities.get(position).name);
					context.startActivity(intent);
				}
			}
		});
		return convertView;
	}

	class ViewHolder {
		public ImageView image;
		public TextView text;
	}

}
