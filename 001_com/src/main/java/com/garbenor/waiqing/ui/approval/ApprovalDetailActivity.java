package com.garbenor.waiqing.ui.approval;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.IDObject;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.infoitem.displayer.MoneyInfoItemDisplayer;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.Serializable;

/**
 * Detail screen of a request: loads it by id ("data" item or "id" extra) through
 * getDetailEventCode, shows its fields and the approval section, and reloads it after a modify.
 * Agree, disagree, delete and modify buttons are run by ApprovalFieldsDetailActivityPlugin.
 */
public abstract class ApprovalDetailActivity extends DetailActivity
	implements ApprovalFieldsDetailActivityPlugin.ApprovalInterface{
	
	protected MoneyInfoItemDisplayer mMoneyDisplayer = new MoneyInfoItemDisplayer();
	
	private String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Serializable data = getIntent().getSerializableExtra("data");
		mId = data instanceof IDObject ? ((IDObject)data).getId() : getIntent().getStringExtra("id");
		super.onCreate(savedInstanceState);
		initDefaultTabButton();
		mTabButtonAdapter.addItem(R.string.delete, R.drawable.tab_btn_delete);
		mTabButtonAdapter.hideItem(R.string.delete);
		bindUpdateEventCode(getModifyEventCode());
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleText = FunUtils.getDetailTitle(this);
	}
	
	@Override
	public void onPullDownToRefresh() {
		pushEventRefresh(getDetailEventCode(), mId);
	}
	
	/**
	 * The photos and the approval section, after the request's own fields.
	 */
	protected void addCommonAdapter(){
		new PhotoFieldsItem("pics")
			.setSimplePhotoValuesDataContextCreator()
			.addToBuild(this);
		new ApprovalFieldsItem("approval_id")
			.setDetailApprovalInterface(this)
			.addToBuild(this);
	}
	
	@Override
	protected void onUpdateBaseItem(BaseItem bi) {
		super.onUpdateBaseItem(bi);
		onUpdateUI((ApplyItem)bi);
	}
	
	/**
	 * Runs after the fields and plugins took the loaded item.
	 */
	public void onUpdateUI(ApplyItem applyItem){
	}
	
	@Override
	protected boolean onInitLaunchFillActivityBundle(Bundle bundle) {
		bundle.putSerializable("data", getItem());
		bundle.putString("fun_id", WUtils.getFunId(this));
		return true;
	}
	
	@Override
	public ApprovalItemBase getApprovalItem() {
		return (ApprovalItemBase)getItem();
	}
	
	public abstract String getDetailEventCode();
	
	public abstract String getModifyEventCode();
}
