/*
 * Shows the signed-in user's profile header and a menu of rows that open personal and settings
 * screens. The header is filled from the Info object read through ShareDataTool: avatar via
 * BitmapUtils, nickname, a car-ownership badge and a gender-styled age badge. onCreateView binds
 * the views and fills them once. refush re-reads the stored Info and repeats the same filling, so
 * it depends on onCreateView having created bitmapUtils and the views. The car-service row is
 * gated on whichever Info snapshot was read last.
 */
package cn.obritra.carbaby.activity.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.obritra.carbaby.R;
import cn.obritra.carbaby.activity.AboutActivity;
import cn.obritra.carbaby.activity.CarServiceActivity;
import cn.obritra.carbaby.activity.ConstantsActivity;
import cn.obritra.carbaby.activity.PersonDataActivity;
import cn.obritra.carbaby.activity.PersonIdeaActivity;
import cn.obritra.carbaby.activity.PersonMycarActivity;
import cn.obritra.carbaby.activity.PersonPhotoActivity;
import cn.obritra.carbaby.activity.SettingActivity;
import cn.obritra.carbaby.model.Info;
import cn.obritra.carbaby.utils.Constant;
import cn.obritra.carbaby.utils.DensityUtil;
import cn.obritra.carbaby.utils.ShareDataTool;
import cn.obritra.carbaby.utils.ToastUtils;
import cn.obritra.carbaby.view.RoundAngleImageView;

import com.lidroid.xutils.BitmapUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * 个人
 */
public class PersonFragment extends Fragment implements View.OnClickListener
{
	private TextView title;
	private ImageView back;
	private View setting;
	private View data;
	private View mycar;
	private View photo;
	private View constants;
	private View carservice;
	private View idea;
	private Info info;

	private RoundAngleImageView icon;
	private TextView name;
	private ImageView car;
	private TextView sex;
	private View about;
	private BitmapUtils bitmapUtils;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Created here and reused by refush, which has no view setup of its own.
		bitmapUtils = new BitmapUtils(getActivity());
		// Snapshot of stored user data; it is not re-read until refush runs.
		info = ShareDataTool.getInfoClass(getActivity());
		View view = inflater.inflate(R.layout.person, container, false);
		title = (TextView) view.findViewById(R.id.title_text);
		back = (ImageView) view.findViewById(R.id.title_back);
		setting = view.findViewById(R.id.person_setting);
		idea = view.findViewById(R.id.person_idea);
		data = view.findViewById(R.id.person_data);
		mycar = view.findViewById(R.id.person_mycar);
		photo = view.findViewById(R.id.person_photo);
		constants = view.findViewById(R.id.person_contacts);
		carservice = view.findViewById(R.id.person_carservice);
		icon = (RoundAngleImageView) view.findViewById(R.id.person_image);
		name = (TextView) view.findViewById(R.id.person_name);
		car = (ImageView) view.findViewById(R.id.person_car);
		sex = (TextView) view.findViewById(R.id.person_sex);
		about = view.findViewById(R.id.person_about);
		title.setText("我的");
		back.setVisibility(View.GONE);
		// All eight rows share this fragment's onClick, which switches on the view id.
		idea.setOnClickListener(this);
		setting.setOnClickListener(this);
		data.setOnClickListener(this);
		mycar.setOnClickListener(this);
		photo.setOnClickListener(this);
		constants.setOnClickListener(this);
		carservice.setOnClickListener(this);
		about.setOnClickListener(this);
		// 设置信息
		bitmapUtils.display(icon, info.icon);
		name.setText(info.nickname);
		// CAR_NO uses INVISIBLE, so the badge keeps its space; a value matching none of the three
		// constants leaves the badge as the layout defines it.
		if (info.carOwner == Constant.CAR_NO)
		{// 不是车主
			car.setVisibility(View.INVISIBLE);
		}
		else if (Constant.CAR_NOCAR == info.carOwner)
		{// 潜在
			car.setVisibility(View.VISIBLE);
			car.setImageResource(R.drawable.nearbay_item_hcar);
		}
		else if (Constant.CAR_CAR == info.carOwner)
		{// 车主
			car.setVisibility(View.VISIBLE);
			car.setImageResource(R.drawable.nearbay_item_car);
		}
		// Any value other than SEX_MAN gets the women style.
		if (info.sex == Constant.SEX_MAN)
		{// 男
			sex.setBackgroundResource(R.drawable.nearbay_man_bg);
			Drawable drawable = getResources().getDrawable(R.drawable.nearbay_item_man);
			// setCompoundDrawables uses the bounds as given, so they must be set first: 8×13 dp
			// here, 8×14 dp for the women icon.
			drawable.setBounds(0, 0, DensityUtil.dip2px(getActivity(), 8), DensityUtil.dip2px(getActivity(), 13));
			sex.setCompoundDrawables(null, null, drawable, null);
			sex.setCompoundDrawablePadding(DensityUtil.dip2px(getActivity(), 5));
			sex.setText(String.valueOf(info.age));
			// These paddings are raw pixels, not dp like the sizes above.
			sex.setPadding(5, 0, 5, 0);
		}
		else
		{// 女
			sex.setBackgroundResource(R.drawable.nearbay_women_bg);
			Drawable drawable = getResources().getDrawable(R.drawable.nearbay_item_women);
			drawable.setBounds(0, 0, DensityUtil.dip2px(getActivity(), 8), DensityUtil.dip2px(getActivity(), 14));
			sex.setCompoundDrawables(null, null, drawable, null);
			sex.setCompoundDrawablePadding(DensityUtil.dip2px(getActivity(), 5));
			sex.setText(String.valueOf(info.age));
			sex.setPadding(5, 0, 5, 0);
		}
		return view;
	}

	/**
	 * Re-reads stored Info and redraws the same header as onCreateView; calling it before
	 * onCreateView would find null views and a null bitmapUtils.
	 */
	public void refush()
	{
		info = ShareDataTool.getInfoClass(getActivity());
		// 设置信息
		bitmapUtils.display(icon, info.icon);
		name.setText(info.nickname);
		if (info.carOwner == Constant.CAR_NO)
		{// 不是车主
			car.setVisibility(View.INVISIBLE);
		}
		else if (Constant.CAR_NOCAR == info.carOwner)
		{// 潜在
			car.setVisibility(View.VISIBLE);
			car.setImageResource(R.drawable.nearbay_item_hcar);
		}
		else if (Constant.CAR_CAR == info.carOwner)
		{// 车主
			car.setVisibility(View.VISIBLE);
			car.setImageResource(R.drawable.nearbay_item_car);
		}
		if (info.sex == Constant.SEX_MAN)
		{// 男
			sex.setBackgroundResource(R.drawable.nearbay_man_bg);
			Drawable drawable = getResources().getDrawable(R.drawable.nearbay_item_man);
			drawable.setBounds(0, 0, DensityUtil.dip2px(getActivity(), 8), DensityUtil.dip2px(getActivity(), 13));
			sex.setCompoundDrawables(null, null, drawable, null);
			sex.setCompoundDrawablePadding(DensityUtil.dip2px(getActivity(), 5));
			sex.setText(String.valueOf(info.age));
			sex.setPadding(5, 0, 5, 0);
		}
		else
		{// 女
			sex.setBackgroundResource(R.drawable.nearbay_women_bg);
			Drawable drawable = getResources().getDrawable(R.drawable.nearbay_item_women);
			drawable.setBounds(0, 0, DensityUtil.dip2px(getActivity(), 8), DensityUtil.dip2px(getActivity(), 14));
			sex.setCompoundDrawables(null, null, drawable, null);
			sex.setCompoundDrawablePadding(DensityUtil.dip2px(getActivity(), 5));
			sex.setText(String.valueOf(info.age));
			sex.setPadding(5, 0, 5, 0);
		}
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Uses the same page name as the nearby fragment.
		MobclickAgent.onPageStart("MainScreen");
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState)
	{
		// No setup here; all binding happens in onCreateView.
		super.onActivityCreated(savedInstanceState);

	}

	@Override
	public void onClick(View v)
	{
		Intent intent;
		switch(v.getId())
		{
			case R.id.person_setting:
				intent = new Intent(getActivity(), SettingActivity.class);
				startActivity(intent);
				break;
			case R.id.person_idea:
				intent = new Intent(getActivity(), PersonIdeaActivity.class);
				startActivity(intent);
				break;
			case R.id.person_data:
				intent = new Intent(getActivity(), PersonDataActivity.class);
				startActivity(intent);
				break;
			case R.id.person_mycar:
				intent = new Intent(getActivity(), PersonMycarActivity.class);
				startActivity(intent);
				break;
			case R.id.person_photo:
				intent = new Intent(getActivity(), PersonPhotoActivity.class);
				startActivity(intent);
				break;
			case R.id.person_contacts:
				intent = new Intent(getActivity(), ConstantsActivity.class);
				startActivity(intent);
				break;
			case R.id.person_carservice:
				// Checked against the cached info, so a changed identity only counts after refush
				// or a new view.
				if (info.carOwner == Constant.CAR_NO)
				{
					ToastUtils.displayShortToast(getActivity(), "您不是车主，若使用此功能，请修改您的身份");
				}
				else
				{
					intent = new Intent(getActivity(), CarServiceActivity.class);
					startActivity(intent);
				}
				break;
			case R.id.person_about:
				intent = new Intent(getActivity(), AboutActivity.class);
				startActivity(intent);
				break;
		}
	}
}
