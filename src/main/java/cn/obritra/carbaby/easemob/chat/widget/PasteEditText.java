/*
 * Plain EditText subclass exposing only the constructor that layout inflation uses, so it is
 * declared in XML.
 */
package cn.obritra.carbaby.easemob.chat.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * 聊天、评论的输入框
 */
public class PasteEditText extends EditText {

	public PasteEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
