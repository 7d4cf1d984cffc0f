/*
 * Shows a team's members as rows with an avatar, a nickname and a leader tag, one row per
 * CarTeamMebEntity with no extra entries. It uses the carteam_create2_item layout and the same
 * recycling scheme as the team creation list, but without the trailing add tile.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.CarTeamMebEntity;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

public class CarTeamAddDetailAdapter extends BaseAdapter{

    private Context context;
    private List<CarTeamMebEntity> mebEntities;
    private BitmapUtils bitmapUtils;

    public CarTeamAddDetailAdapter(Context context, List<CarTeamMebEntity> mebEntityList) {
        this.context = context;
        this.mebEntities = mebEntityList;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        return mebEntities.size();
    }

    @Override
    public Object getItem(int position) {
        return mebEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // Rows are recycled through the view's tag; the holder caches the three child views so
        // lookups run once per row view.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.carteam_create2_item, null);
            holder.imageView = (RoundAngleImageView) convertView.findViewById(R.id.carteamcre2_item_icon);
            holder.leader = (TextView) convertView.findViewById(R.id.carteamcre2_item_leader);
            holder.name = (TextView) convertView.findViewById(R.id.carteamcre2_item_name);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The leader tag shows when teamLeader equals Constant.TEAMLAEDER. INVISIBLE rather than
        // GONE keeps its space, so names line up across rows. The else branch clears a tag left on
        // a view recycled from a leader's row.
        if (Constant.TEAMLAEDER.equals(mebEntities.get(position).teamLeader)) {
            holder.leader.setVisibility(View.VISIBLE);
        } else {
            holder.leader.setVisibility(View.INVISIBLE);
        }

        bitmapUtils.display(holder.imageView ,  mebEntities.get(position).icon);
        holder.name.setText(mebEntities.get(position).nickname);
        // Name visibility is set on every bind, whatever state the recycled view had before.
        holder.name.setVisibility(View.VISIBLE);
        return convertView;
    }

    class ViewHolder {
        public RoundAngleImageView imageView;
        public TextView leader;
        public TextView name;
    }
}
