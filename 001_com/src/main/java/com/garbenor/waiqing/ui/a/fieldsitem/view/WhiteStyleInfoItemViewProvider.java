/*
 * Binds info items into single rows with a name, a value, an optional arrow or icon and a refresh
 * indicator, reusing rows through the inherited ViewHolder. On first inflate it sets the name
 * colour and runs each registered ViewIniter once. Every later bind resets visibility, padding,
 * click and background state, because a recycled row may still carry another item's settings.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.text.TextUtils.TruncateAt;
import android.view.View;
import android.view.ViewGroup;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.DefaultInfoItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class WhiteStyleInfoItemViewProvider extends DefaultInfoItemViewProvider{
	
	@Override
	public View getView(int position, InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		ViewHolder holder = null;
		if(convertView == null){
			holder = new ViewHolder(SystemUtils.inflate(parent.getContext(), R.layout.adapter_infoitem_2));
			SystemUtils.setTextColorResId(holder.mTextViewName,R.color.normal_black);
			// ViewIniters run only when a row is inflated and receive only the holder, so their
			// changes persist across every item that row later shows.
			if(mViewIniters != null){
				for(ViewIniter vi : mViewIniters){
					vi.onInitView(holder);
				}
			}
			convertView = holder.getConvertView();
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		InfoItem i = item;
		// Tagged on every bind so the adapter's click handler sees the item currently in this row,
		// not one from an earlier use.
		holder.mImageViewCheck.setTag(i);
		holder.mTextViewName.setText(i.mName);

		SystemUtils.setTextColorResId(holder.mTextViewInfo, i.mInfoColorResId);
		// Only an mMaxLines of exactly 1 gives a single line ending in an ellipsis; any other
		// value, including 0, allows multiple lines.
		if(i.mMaxLines == 1){
			holder.mTextViewInfo.setSingleLine();
			holder.mTextViewInfo.setEllipsize(TruncateAt.END);
		}else{
			holder.mTextViewInfo.setSingleLine(false);
		}
		
		if(i.mArrowResId == 0){
			holder.mViewArrow.setVisibility(i.mShowArrow ? View.VISIBLE : View.GONE);
			holder.mImageViewCheck.setVisibility(View.GONE);
			holder.mImageViewCheck.setOnClickListener(null);
			holder.mImageViewCheck.setClickable(false);
		}else{
			holder.mViewArrow.setVisibility(View.GONE);
			if(i.mShowArrow){
				holder.mImageViewCheck.setVisibility(View.VISIBLE);
				holder.mImageViewCheck.setImageResource(i.mArrowResId);
				holder.mImageViewCheck.setOnClickListener(adapter);
			}else{
				holder.mImageViewCheck.setVisibility(View.GONE);
				holder.mImageViewCheck.setOnClickListener(null);
				holder.mImageViewCheck.setClickable(false);
			}
		}
		// Reset before the branches below, because the refresh and edit paths each change these
		// views.
		holder.mTextViewInfo.setVisibility(View.VISIBLE);
		holder.mEditTextInfo.setVisibility(View.GONE);
		holder.mTextViewInfo.setHint(null);
		// In the refresh state, mRefreshInfo replaces the value, 20dp of right padding leaves room
		// for the indicator, and the arrow and icon are hidden whatever was set above. The else
		// branch puts the padding back to 0.
		if(i.mIsRefresh){
			holder.mViewRefresh.setVisibility(View.VISIBLE);
			holder.mTextViewInfo.setText(i.mRefreshInfo);
			WUtils.setPaddingRight(holder.mTextViewInfo, WUtils.dipToPixel(20));
			holder.mViewArrow.setVisibility(View.GONE);
			holder.mImageViewCheck.setVisibility(View.GONE);
		}else{
			holder.mViewRefresh.setVisibility(View.GONE);
			if(i.mUseEdit && i.mShowArrow){
				holder.mViewArrow.setVisibility(View.GONE);
				setUseEditUI(holder.mEditTextInfo, holder.mTextViewInfo, i);
			}else{
				InfoItemAdapter.setInfoItemInfo(i, holder.mTextViewInfo);
			}
			WUtils.setPaddingRight(holder.mTextViewInfo, 0);
		}
		// Placed after the icon binding so that a disabled adapter removes any click listener set
		// above.
		if(!adapter.isEnable()){
			holder.mImageViewCheck.setOnClickListener(null);
			holder.mImageViewCheck.setClickable(false);
		}
		if(i.mIsOnLongClick){
			holder.mTextViewInfo.setBackgroundResource(R.color.longclick_comment);
		}else{
			holder.mTextViewInfo.setBackgroundResource(0);
		}
		return convertView;
	}

}
