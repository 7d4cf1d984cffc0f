/*
 * Drives a team search list whose first row is a search bar and whose following rows are
 * SerchTeamEntity results. Positions are offset by one: row n shows entities.get(n - 1), and
 * getItem returns null for the header. The adapter only reports user actions. A search keyword and
 * a join request both go to the caller's handler as Messages, and what happens next is up to that
 * handler.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.SerchTeamEntity;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 查询车队
 */
public class CarTeamJoinAdapter extends BaseAdapter{

    private Context context;
    private List<SerchTeamEntity> entities;
    /**
     * Receives both message kinds: 0x3E9 for searches and 0x3E8 for joins.
     */
    private Handler handler ;
    private BitmapUtils bitmapUtils;

    public CarTeamJoinAdapter(Context context, List<SerchTeamEntity> entities, Handler handler) {
        this.context = context;
        this.entities = entities;
        this.handler = handler;
        bitmapUtils = new BitmapUtils(context);
    }

    @Override
    public int getCount() {
        // The extra count is the header row; with 2 results getCount is 3.
        return entities.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 maps to no entity; every other position maps to index position - 1.
        return position == 0 ? null : entities.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        View view = null;
        // Position 0 is always given a header built from its own layout, with the search button
        // wired here on that view.
        if (position == 0) {
            view = View.inflate(context , R.layout.search_carteam_head , null);
            final EditText serchtext = (EditText) view.findViewById(R.id.scarteam_head_key);
            ImageView serch = (ImageView) view.findViewById(R.id.scarteam_head_ser);
            serch.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // If the field is empty, a toast appears and nothing is sent; otherwise the
                    // text goes out in obj with what 0x3E9.
                    if (ToosUtils.isTextNotEmpty(serchtext)) {
                        String keyword = ToosUtils.getTextContent(serchtext);
                        Message message = new Message();
                        message.what = 0x3E9;
                        message.obj = keyword;
                        handler.sendMessage(message);
                    }  else {
                        ToastUtils.displayShortToast(context , "请输入要查找的车队名称");
                    }
                }
            });
        } else {
            if (view == null) {
                view = View.inflate(context , R.layout.search_carteam_item , null);
                holder = new ViewHolder();
                holder.image = (RoundAngleImageView) view.findViewById(R.id.scarteam_item_image);
                holder.name = (TextView) view.findViewById(R.id.scarteam_item_name);
                holder.address = (TextView) view.findViewById(R.id.scarteam_item_address);
                holder.join = (TextView) view.findViewById(R.id.scarteam_item_join);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            // Result rows read entities at position - 1; for example, row position 2 shows the
            // second result, at index 1.
            bitmapUtils.display(holder.image , entities.get(position - 1).icon);
            holder.name.setText(entities.get(position - 1).name);
            holder.address.setText(entities.get(position - 1).address);
            // Join sends what 0x3E8 with arg1 set to the list index, position - 1, rather than the
            // row position, so the handler can index entities directly.
            holder.join.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = 0x3E8;
                    message.arg1 = position - 1;
                    handler.sendMessage(message);
                }
            });
        }
        return view;
    }

    class ViewHolder{
        public RoundAngleImageView image;
        public TextView name;
        public TextView address;
        public TextView join;
    }
}
