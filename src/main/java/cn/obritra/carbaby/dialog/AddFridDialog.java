/*
 * Builds and shows, from its constructor, a confirm dialog previewing one nearby user from a
 * NearBayDetailEntity: avatar, nickname, an age badge styled by sex, a car-owner icon and a row of
 * service icons. The caller never calls show(), because constructing the object is enough. OK
 * posts what=30 and cancel posts what=41 to the caller's Handler, and both close the dialog, so
 * the caller learns the outcome only through those messages.
 */
package cn.obritra.carbaby.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.model.NearBayDetailEntity;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.DensityUtil;
import cn.obritra.carbaby.utils.ToosUtils;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.lidroid.xutils.BitmapUtils;

public class AddFridDialog extends Dialog implements View.OnClickListener{

	private Handler handler;
	
	private Context context;
	
	private TextView cancel;
	private TextView ok;
	
	private RoundAngleImageView imageView;
	private TextView name;
	private TextView sex;
	private LinearLayout can;
	private ImageView car;
	
	private NearBayDetailEntity entity;
	
	private BitmapUtils bitmapUtils;
	
	public AddFridDialog(Context context,Handler handler,NearBayDetailEntity entity) {
		// requestWindowFeature comes before setContentView because Android rejects feature
		// requests once content has been set.
		super(context, R.style.dialog2);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.handler = handler;
		this.context = context;
		this.entity = entity;
		bitmapUtils = new BitmapUtils(context);
		setContentView(R.layout.addfrid_dialog);
		// An empty BitmapDrawable replaces the window's default background so only the layout's
		// own shapes show.
		getWindow().setBackgroundDrawable(new BitmapDrawable());
		show();
		// Views are looked up only after setContentView has run, since findViewById searches that
		// content.
		initView();
	}

	//初始化控件
	private void initView() {
		
		ok = (TextView) findViewById(R.id.addfrid_dialog_ok);
		cancel = (TextView) findViewById(R.id.addfrid_dialog_cancel);
		
		imageView = (RoundAngleImageView) findViewById(R.id.addfrid_dialog_image);
		name = (TextView) findViewById(R.id.addfrid_dialog_name);
		sex = (TextView) findViewById(R.id.addfrid_dialog_sex);
		can = (LinearLayout) findViewById(R.id.addfrid_dialog_can);
		car = (ImageView) findViewById(R.id.addfrid_dialog_car);
		
		ok.setOnClickListener(this);
		cancel.setOnClickListener(this);

		// A missing icon keeps the layout's default avatar; otherwise xUtils loads it into the
		// rounded view.
		if (ToosUtils.isStringNotEmpty(entity.icon)) {
			
			bitmapUtils.display(imageView, entity.icon);
		}
		name.setText(entity.nickname);
		// Same badge styling as the search list but with 3-pixel side padding; any value other
		// than SEX_MAN gets the women style.
		if (entity.sex==Constant.SEX_MAN) {
			
			sex.setBackgroundResource(R.drawable.nearbay_man_bg);
			Drawable drawable = context.getResources().getDrawable(R.drawable.nearbay_item_man);
			drawable.setBounds(0, 0, DensityUtil.dip2px(context, 8), DensityUtil.dip2px(context, 13));
			sex.setCompoundDrawables(null, null, drawable, null);
			sex.setCompoundDrawablePadding(DensityUtil.dip2px(context, 5));
			sex.setText(String.valueOf(entity.age));
			sex.setPadding(3, 0, 3, 0);
		}else{
			
			sex.setBackgroundResource(R.drawable.nearbay_women_bg);
			Drawable drawable = context.getResources().getDrawable(R.drawable.nearbay_item_women);
			drawable.setBounds(0, 0, DensityUtil.dip2px(context, 8), DensityUtil.dip2px(context, 14));
			sex.setCompoundDrawables(null, null, drawable, null);
			sex.setCompoundDrawablePadding(DensityUtil.dip2px(context, 5));
			sex.setText(String.valueOf(entity.age));
			sex.setPadding(3, 0, 3, 0);
			
		}
		
		// carOwner values other than the three constants leave the car view as the layout sets it.
		if (entity.carOwner==Constant.CAR_NO) {
			
			car.setVisibility(View.INVISIBLE);
		}else if (Constant.CAR_NOCAR==entity.carOwner) {
			
			car.setVisibility(View.VISIBLE);
			car.setImageResource(R.drawable.nearbay_item_hcar);
		}else if (Constant.CAR_CAR==entity.carOwner) {
			
			car.setVisibility(View.VISIBLE);
			car.setImageResource(R.drawable.nearbay_item_car);
			
		}
		
		// Clearing first keeps the row to exactly one icon per service entry.
		can.removeAllViews();
		
		if (null==entity.service||entity.service.size()==0) {
			
		}else{
			
			for (int i = 0; i < entity.service.size(); i++) {
				
				ImageView serviceIcon = new ImageView(context);
				// Icons here are 21dp, smaller than the 25dp of the search list; a code matching
				// none of the four SERVICE_CODE entries still adds a blank 21dp slot.
				if (Constant.SERVICE_CODE[0].equals(entity.service.get(i).code)) {
					serviceIcon.setImageResource(R.drawable.item_pin);
				}
				if (Constant.SERVICE_CODE[1].equals(entity.service.get(i).code)) {
					serviceIcon.setImageResource(R.drawable.item_zhuan);
				}
				if (Constant.SERVICE_CODE[2].equals(entity.service.get(i).code)) {
					serviceIcon.setImageResource(R.drawable.item_dai);
				}
				if (Constant.SERVICE_CODE[3].equals(entity.service.get(i).code)) {
					serviceIcon.setImageResource(R.drawable.item_zu);
				}
				serviceIcon.setPadding(3, 0, 3, 0);
				ViewGroup.LayoutParams mParams = new ViewGroup.LayoutParams(DensityUtil.dip2px(context, 21),DensityUtil.dip2px(context, 21));
				serviceIcon.setLayoutParams(mParams);
				can.setGravity(Gravity.CENTER_VERTICAL);
				can.addView(serviceIcon);
				
			}
		}
		
	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.addfrid_dialog_cancel:
			
			// Cancel is reported too, as code 41 with no payload, before the dialog closes.
			handler.sendEmptyMessage(41);
			dismiss();
			
			break;
			
		case R.id.addfrid_dialog_ok:
			
			Message message = new Message();
			// OK carries no payload; the caller already holds the entity it passed in.
			message.what = 30;
			handler.sendMessage(message);
			dismiss();
			
			break;

		default:
			break;
		}
		
	}
	
}
