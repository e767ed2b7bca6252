/*
 * Single-choice list loaded from the url extra. The runner posts to it and turns the response's
 * list array into id/name items, which are shown under a blank spacer. After each successful load,
 * the previously chosen id from the input find result is marked; with no prior choice, a lone
 * nothing row is selected. Tapping an item returns it as a DataContext with RESULT_OK and closes
 * the screen. buildChooseItemLaunchProvider supplies a fill screen with a launcher carrying the
 * url.
 */
package com.garbenor.waiqing.activity.fun;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListAdapter;

import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleBaseRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemSelectViewProvider;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class ChooseItemActivity extends PullToRefreshTabButtonActivity{
	
	private InfoItemAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	// Runs before super.onCreate, so the flag is already set while the base class is created.
    	setIsHideViewFirstLoad(true);
        super.onCreate(savedInstanceState);
        setNoResultText(WUtils.buildNoResultTextByTitle(mTextViewTitle));
        // The event code is the url itself, so onPullDownToRefresh pushes the same string to reach
        // this runner.
        mEventManager.registerEventRunner(getUrl(), new GetRunner(getUrl()));
    }
    
    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
    	super.onInitAttribute(ba);
    	ba.mTitleText = getIntent().getStringExtra("id");
    }
    
    public String getUrl(){
    	return getIntent().getStringExtra("url");
    }
    
    @Override
    public void onPullDownToRefresh() {
    	pushEventRefresh(getUrl(),new Object[0]);
    }

    @Override
    public ListAdapter onCreateAdapter() {
    	SectionAdapter sa = new SectionAdapter();
    	// A 14dp blank section sits above the items. mAdapter is kept for later updates and
    	// selection.
    	sa.addSection(new BlankAdapter(SystemUtils.dipToPixel(this, 14)));
        mAdapter = new InfoItemAdapter().setDefaultViewProvider(new InfoItemSelectViewProvider());
        sa.addSection(mAdapter);
        return sa;
    }

    @Override
    public void onOneRefreshEventEnd(Event e) {
        super.onOneRefreshEventEnd(e);
        if(e.isSuccess()){
            mAdapter.replaceAll(e.findReturnParam(List.class));
            DataContext dc = WUtils.getInputFindResult(this);
            if(dc == null){
            	selectNo();
            }else{
            	// An empty or missing id counts as no prior choice.
            	if(TextUtils.isEmpty(dc.id)){
            		selectNo();
            	}else{
            		// Only the id of the prior choice is known here, so the name is left empty.
            		mAdapter.setSelectItem(new InfoItemAdapter.InfoItem(dc.id, ""));
            	}
            }
        }
    }
    
    public void selectNo() {
    	// The item is selected only when the list holds exactly one item and its name equals the
    	// nothing string. For example, a one-row list containing just that entry preselects it.
    	if(mAdapter.getCount() == 1){
    		for(InfoItem ii:mAdapter.getAllItem()){
    			if(getString(R.string.nothing).equals(ii.mName)){
    				mAdapter.setSelectItem(ii);
    				break;
    			}
    		}
    	}
	}

    @Override
    protected void onInfoItemClicked(InfoItem item, View view) {
        super.onInfoItemClicked(item, view);
        mAdapter.setSelectItem(item);
        Intent intent = new Intent();
        // The name goes through String.valueOf, so a null name becomes the text "null".
        intent.putExtra("result", new DataContext(item.getId(),String.valueOf(item.mName)));
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
    
    public static FillActivity.InfoItemLaunchProvider buildChooseItemLaunchProvider(String url){
    	return new FillActivity.LaunchActivityInfoItemLaunchProvider(ChooseItemActivity.class)
    	.setBundle(new BundleBuilder().putString("url", url).build());
    }
    
    public static class GetRunner extends SimpleBaseRunner{

		public GetRunner(String url) {
			super(url);
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			// Posts with no extra parameters. A response without a list array throws before
			// setSuccess is reached.
			JSONArray ja = doPost(event, mUrl, null).getJSONArray("list");
			int count = ja.length();
			List<InfoItemAdapter.InfoItem> listItems = new ArrayList<InfoItem>();
			for(int i = 0;i < count;++i){
				JSONObject joData = ja.getJSONObject(i);
				// Each entry must have string id and name fields; a missing one throws and stops
				// the whole load.
				listItems.add(new InfoItem(joData.getString("id"),joData.getString("name")));
			}
			event.addReturnParam(listItems);
			event.setSuccess(true);
		}
    	
    }
}
