/*
 * Lists the members of a team being created and then adds one extra tile that shows an add-person
 * image. getCount reports one more than the member list, and getView treats any position at or
 * past the list size as that tile. The list is held by reference, so the caller changes it and
 * notifies the adapter to show new members before the tile.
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

/**
 * 车队创建我的列表
 *
 */
public class CarTeamCreate2Adapter extends BaseAdapter{

    private Context context;
    private List<CarTeamMebEntity> mebEntities;
    private BitmapUtils bitmapUtils;

    public CarTeamCreate2Adapter(Context context, List<CarTeamMebEntity> mebEntityList) {
        this.context = context;
        this.mebEntities = mebEntityList;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        // The extra count is the add tile: with 3 members getCount is 4, positions 0 to 2 are
        // members and position 3 is the tile.
        return mebEntities.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the member list with no offset, because the tile comes after all members.
        return mebEntities.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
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

        // Member rows and the tile share one layout and one holder, so each branch sets every view
        // it uses. A member row reused from the tile gets its name made visible again and its
        // image replaced through display.
        if (position < mebEntities.size()) {
            if (Constant.TEAMLAEDER.equals(mebEntities.get(position).teamLeader)) {
                holder.leader.setVisibility(View.VISIBLE);
            } else {
                holder.leader.setVisibility(View.INVISIBLE);
            }

            bitmapUtils.display(holder.imageView ,  mebEntities.get(position).icon);
            holder.name.setText(mebEntities.get(position).nickname);
            holder.name.setVisibility(View.VISIBLE);
        } else {
            holder.leader.setVisibility(View.INVISIBLE);
            holder.name.setVisibility(View.INVISIBLE);
            // The tile hides the leader tag and name and shows a local drawable instead of a
            // remote icon.
            holder.imageView.setImageResource(R.drawable.person_photp_add);
        }
        return convertView;
    }

    class ViewHolder {
        public RoundAngleImageView imageView;
        public TextView leader;
        public TextView name;
    }
}
