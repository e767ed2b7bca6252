/*
 * Pads short text out to a minimum width by inserting transparent image spans as blank gaps. The
 * work is done in setText, so every text change is padded. mTextMinWidth comes only from
 * setMinimumWidth. When the measured text is narrower, a Chinese environment spreads the shortfall
 * evenly between neighbouring characters; otherwise one gap is appended after the text.
 */
package com.garbenor.waiqing.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import com.garbenor.waiqing.WQApplication;

/** 
 * 填充式 TextView<br>
 * 能够平均文字间的间隔<br>
 * 如果要重用布局，注意不要将 mTextMinWidth 设置为0，默认就是0，也就关闭了效果
 */

public class FillBlankTextView extends TextView {
	float	mTextMinWidth;
	/**
	 * Fixed once at construction from the application's environment check.
	 */
	private boolean zh_language = true;

	public FillBlankTextView(Context context) {
		super(context);
		init();
	}

	public FillBlankTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@Override
	public void setMinimumWidth(int minWidth) {
		mTextMinWidth = minWidth;
		super.setMinimumWidth(minWidth);
	}

	private void init() {
		if (WQApplication.isChinaEnvironment()) {
			zh_language = true;
		} else {
			zh_language = false;
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		if (mTextMinWidth > 0 && text != null) {
			float width = getPaint().measureText(text, 0, text.length());
			// Single-character text is left unpadded, since there is no pair to space apart.
			if (width < mTextMinWidth && text.length() > 1) {
				if (zh_language) {// 如果是中文
					SpannableStringBuilder ssb = new SpannableStringBuilder(
							text, 0, 1);

					// Example: minimum 100, text width 70, four characters gives three gaps of 10
					// each.
					float blankWidth = (mTextMinWidth - width)
							/ (text.length() - 1);
					ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);

					Paint.FontMetrics fm = getPaint().getFontMetrics();
					// The gap height spans ascent to descent, rounded up, plus 2.
					int textHeight = (int) (Math.ceil(fm.descent - fm.ascent) + 2);

					cd.setBounds(0, 0, (int) blankWidth, textHeight);
					// A gap goes before each middle character, and the last character is added
					// after the loop, so a text of n characters gets n - 1 gaps sharing one
					// drawable.
					for (int index = 1; index < text.length() - 1; index++) {
						int start = ssb.length();
						ssb.append("#");
						ssb.setSpan(new ImageSpan(cd, ImageSpan.ALIGN_BASELINE),
								start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

						ssb.append(text.subSequence(index, index + 1));
					}
					int start = ssb.length();
					ssb.append("#");
					ssb.setSpan(new ImageSpan(cd, ImageSpan.ALIGN_BASELINE),
							start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.append(text.subSequence(text.length() - 1, text.length()));

					text = ssb;
				} else {// 如果是英文
					SpannableStringBuilder ssb = new SpannableStringBuilder();

					ColorDrawable cd = new ColorDrawable(Color.TRANSPARENT);
					Paint.FontMetrics fm = getPaint().getFontMetrics();

					int textHeight = (int) (Math.ceil(fm.descent - fm.ascent) + 2);
					// The whole shortfall becomes a single gap after the text.
					cd.setBounds(0, 0, (int) (mTextMinWidth - width),
							textHeight);
					ssb.append(text);

					int start = ssb.length();
					ssb.append("#");
					ssb.setSpan(new ImageSpan(cd, ImageSpan.ALIGN_BASELINE),
							start, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

					text = ssb;
				}
			}
		}

		// Every path, padded or not, ends in the superclass setText.
		super.setText(text, type);
	}

}
