/*
 * Binds a list of DiscussEntity comments on one car-baby entry to rows that show the commenter's
 * icon, name and text, plus the owner's reply when one exists. Which buttons appear depends on
 * comparing info.userId with allEntity.userId, the entry's owner, and with each comment's
 * commentUserId. The adapter never changes the list itself. Delete taps open a CustomeDialog, and
 * reply taps send a Message, both through the handler the caller passes in. Rows are recycled
 * through a ViewHolder kept in the row view's tag.
 */
package cn.obritra.carbaby.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.dialog.CustomeDialog;
import cn.obritra.carbaby.model.CarbayAllEntity;
import cn.obritra.carbaby.model.DiscussEntity;
import cn.obritra.carbaby.model.Info;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ToosUtils;

import com.lidroid.xutils.BitmapUtils;

import java.util.List;

/**
 * 车宝贝评论列表
 *
 */
public class CarBayDiscussAdapter extends BaseAdapter {

    private Context context;
    private List<DiscussEntity> entities;
    private Handler handler;
    /**
     * Loaded once in the constructor; its userId drives every visibility check in getView.
     */
    private Info info;
    /**
     * The entry being discussed; its icon is the avatar shown beside replies and its userId
     * identifies the owner.
     */
    private CarbayAllEntity allEntity;
    private BitmapUtils bitmapUtils;

    public CarBayDiscussAdapter(Context context, Handler handler, CarbayAllEntity allEntity, List<DiscussEntity> entities) {
        this.context = context;
        this.handler = handler;
        this.allEntity = allEntity;
        this.entities = entities;
        info = ShareDataTool.getInfoClass(context);
        // One BitmapUtils per adapter loads each icon URL into its image view.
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
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated only when there is no recycled view; the holder caches the eight child
        // views so findViewById runs once per row view, not once per bind.
        if (convertView == null) {
            convertView = View.inflate(context, R.layout.carbay_discuss_item, null);
            holder = new ViewHolder();
            holder.sicon = (ImageView) convertView.findViewById(R.id.cardiscuss_item_sicon);
            holder.sname = (TextView) convertView.findViewById(R.id.cardiscuss_item_sname);
            holder.scontent = (TextView) convertView.findViewById(R.id.cardiscuss_item_scontent);
            holder.reply = (ImageView) convertView.findViewById(R.id.cardiscuss_item_reply);
            holder.del = (ImageView) convertView.findViewById(R.id.cardiscuss_item_del);
            holder.ricon = (ImageView) convertView.findViewById(R.id.cardiscuss_item_bayicon);
            holder.rcontent = (TextView) convertView.findViewById(R.id.cardiscuss_item_baycontent);
            holder.rdel = (ImageView) convertView.findViewById(R.id.cardiscuss_item_redel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /**
         * 设置数据
         */
        bitmapUtils.display(holder.sicon , entities.get(position).icon);
        holder.sname.setText(entities.get(position).nickname);
        holder.scontent.setText(entities.get(position).commentContent);

        /**
         * 显示宝贝主人的回复
         */
        if (ToosUtils.isStringNotEmpty(entities.get(position).replyId) && ToosUtils.isStringNotEmpty(entities.get(position).replyContent)) {
            holder.reply.setVisibility(View.INVISIBLE);
            holder.ricon.setVisibility(View.VISIBLE);
            holder.rcontent.setVisibility(View.VISIBLE);

            bitmapUtils.display(holder.ricon , allEntity.icon);
            holder.rcontent.setText(entities.get(position).replyContent);
        } else {
            holder.ricon.setVisibility(View.GONE);
            holder.rcontent.setVisibility(View.GONE);
        }

        // Because views are recycled, each check below sets visibility in both branches; dropping
        // either branch would leave whatever state the row that last used this view had. The reply
        // button shows only to the owner and only on comments that have no replyId.
        if (allEntity.userId.equals(info.userId) && !ToosUtils.isStringNotEmpty(entities.get(position).replyId)) {
            holder.reply.setVisibility(View.VISIBLE);
        } else {
            holder.reply.setVisibility(View.INVISIBLE);
        }

        // Uses the same non-empty test as the reply display, limited to the owner, so the reply
        // delete icon appears only next to a reply that is actually shown.
        if (allEntity.userId.equals(info.userId) && ToosUtils.isStringNotEmpty(entities.get(position).replyId) && ToosUtils.isStringNotEmpty(entities.get(position).replyContent)) {
            holder.rdel.setVisibility(View.VISIBLE);
        } else {
            holder.rdel.setVisibility(View.GONE);
        }

        // A comment can be deleted by its author or by the entry owner; for example, a visitor who
        // is not the owner sees the delete icon only on comments whose commentUserId matches their
        // own.
        if (entities.get(position).commentUserId.equals(info.userId) || allEntity.userId.equals(info.userId)) {
            holder.del.setVisibility(View.VISIBLE);
        } else {
            holder.del.setVisibility(View.GONE);
        }

        // Listeners are replaced on each bind so the captured position is the row now shown, not
        // the row this view was first built for.
        holder.del.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two dialog calls differ only in their prompt and this last argument: -1 with
                // the comment prompt, -2 with the reply prompt.
                new CustomeDialog(context, handler, "确定删除这条评论？", position, -1);
            }
        });

        holder.rdel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new CustomeDialog(context, handler, "确定删除这条回复？", position, -2);
            }
        });

        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends what 0x22B with the row position in arg1; the handler resolves that
                // position against its own list, so that list must match entities in order.
                Message message = new Message();
                message.what = 0x22B;
                message.arg1 = position;
                handler.sendMessage(message);
            }
        });
        return convertView;
    }

    /**
     * sicon, sname and scontent hold the comment's views; ricon, rcontent and rdel hold the
     * reply's views.
     */
    class ViewHolder {
        public ImageView sicon;
        public TextView sname;
        public TextView scontent;
        public ImageView reply;
        public ImageView del;
        public ImageView ricon;
        public TextView rcontent;
        public ImageView rdel;
    }
}
