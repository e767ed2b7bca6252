/*
 * Chat input bar that hands its send and add buttons to a SimpleSendBtnShowHandler. It also
 * replaces the send-plugin panel with a four-column grid of fixed-width cells.
 */
package com.garbenor.waiqing.im.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garbenor.im.ui.SendPlugin;
import com.garbenor.im.ui.XChatEditView;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class WQChatEditView extends XChatEditView{
	
	public WQChatEditView(Context context) {
        super(context);
        init();
    }
	
	public WQChatEditView(Context context,AttributeSet attr) {
		super(context,attr);
		init();
    }
	
	/**
	 * Runs after the super constructor in both constructors, so btnSend and btnAdd must already be
	 * children of this view by then.
	 */
	private void init(){
		registerSendBtnShowHandler(new SimpleSendBtnShowHandler(findViewById(R.id.btnSend), 
				findViewById(R.id.btnAdd)));
	}
	
	@Override
	protected MorePagerAdapter onCreateMorePagerAdapter(
			List<SendPlugin> listPlugin) {
		// This view is passed as the OnItemClickListener given to the adapter.
		return new WQMorePagerAdapter(listPlugin,this);
	}
	
	private static class WQMorePagerAdapter extends MorePagerAdapter{

		public WQMorePagerAdapter(List<SendPlugin> listPlugin,
				AdapterView.OnItemClickListener ocl) {
			super(listPlugin, ocl);
		}
		
		@Override
		public GridView onCreateGridView(Context ctx) {
		    GridView gv = new GridView(ctx);
		    int verticalSpacing = SystemUtils.dipToPixel(ctx, 4);
		    int size = SystemUtils.dipToPixel(ctx, 70);
		    gv.setColumnWidth(size);
		    gv.setNumColumns(4);
		    gv.setVerticalSpacing(verticalSpacing);
		    gv.setCacheColorHint(0);
		    // A transparent selector means no highlight is drawn behind a pressed plugin cell.
		    gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		    gv.setStretchMode(GridView.STRETCH_SPACING);
		    
		    int padding = SystemUtils.dipToPixel(ctx, 10);
		    gv.setPadding(padding, SystemUtils.dipToPixel(ctx, 8), padding, 0);
		    
		    return gv;
		}
	}
}
