/*
 * Builds the fields of one reimbursement line inside a repeatable group: a type picked from a list
 * fetched from /restitution/gettype, a money amount, an optional explanation and optional photos.
 * The same createInfoItemGroup serves both cases: a null SubItem gives an empty line when the user
 * adds one, and a SubItem from an existing application prefills every field when modifying. Each
 * group gets its own id, and every field id is derived from it through buildSubId.
 */
package com.garbenor.waiqing.ui.approval.reimburse;

import android.os.SystemClock;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.ChooseItemActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.MoneyFillDataContextHttpValueProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.ui.approval.ApplyItem;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.WUtils;

public class ReimburseInfoItemGroupBuildListener implements InfoItemGroupFieldsItem.InfoItemGroupBuildListener{

	/**
	 * Counter appended to each group id so two groups made within the same elapsedRealtime
	 * millisecond still get distinct ids; it only grows for the life of this listener.
	 */
	private int mIndex = 0;
	
	@Override
	public void onAddInfoItemGroup(InfoItemGroupFieldsItem.InfoItemGroupBuilder builder) {
		// A newly added group is always empty, so null is passed and no field is prefilled.
		builder.addInfoItemGroup(createInfoItemGroup(null)).build();
	}

	@Override
	public InfoItemGroupAdapter.InfoItemGroup onInitModifyInfoItemGroup(InfoItemGroupFieldsItem.SubDataProtocol data) {
		// The modify data must be an ApplyItem.SubItem; any other SubDataProtocol fails this cast.
		return createInfoItemGroup((ApplyItem.SubItem) data);
	}

	public InfoItemGroupAdapter.InfoItemGroup createInfoItemGroup(ApplyItem.SubItem si) {
		// The id is string concatenation, not addition: with elapsedRealtime 123456 and mIndex 0
		// the id is "1234560", and the post-increment makes the next one end in 1.
		final InfoItemGroupAdapter.InfoItemGroup di = new InfoItemGroupAdapter.InfoItemGroup(String.valueOf(SystemClock.elapsedRealtime())+ mIndex++);
		// Type field: picking opens a chooser loaded from /restitution/gettype, the value is sent
		// under "type_id", and a modified line is prefilled with si.type and si.typename.
		new SimpleFieldsItem(di.buildSubId("type_id"), R.string.reimbursement_type)
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
				.launchProvider(ChooseItemActivity.buildChooseItemLaunchProvider("/restitution/gettype"))
				.httpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider("type_id")))
		.setDataContext(si == null ? null : new DataContext(si.type, si.typename))
		.addToBuild(di);
		// Cost field: edited with the price input builder and sent through the money provider;
		// both DataContext arguments are si.cost.
		new SimpleFieldsItem(di.buildSubId("cost"), R.string.reimbursement_quota)
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
				.httpProvider(new MoneyFillDataContextHttpValueProvider()))
		.setInfoItemBuilder(FieldsItem.buildEditPriceBuilder())
		.setDataContext(si == null ? null : new DataContext(si.cost, si.cost))
		.addToBuild(di);
		// The explanation may be left empty and is typed directly into the row.
		new SimpleFieldsItem(di.buildSubId("explain"), R.string.reimbursement_explain)
		.setFillInfoBuilder(new FillActivity.FillInfoBuilder()
				.httpProvider(new FillActivity.SimpleFillDataContextHttpValueProvider("explain"))
				.canEmpty(true))
		.setDataContext(si == null ? null : new DataContext(si.explain, si.explain))
		.setUseEdit()
		.addToBuild(di);
		// Photos are sent under "pics", may be empty, and on modify are rebuilt from si.pics; the
		// condition is written the other way round but still gives null for a new line.
		new PhotoFieldsItem(di.buildSubId("pics"))
				.setHttpKey("pics")
				.setUIParam(new UIParam()
						.setAddTip(false)
						.setPhotoTextPaddingTop(WUtils.dipToPixel(10))
						)
				.setDataContext(si != null ? PhotoFieldsItem.buildFindResult(si.pics) : null)
				.setCanEmpty(true)
				.addToBuild(di);
		return di;
	}
	
}
