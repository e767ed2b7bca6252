package com.garbenor.waiqing.ui.locus.yuangongfenbu;

/**
 * Refresh button of the offline tab, which runs no lookup of its own: a click clears the page and
 * asks the tab parent to reload the lookup that fills it.
 */
public class OffLineRefreshLookSubordinatePlugin extends RefreshLookSubordinatePlugin{

	public interface OffLineRefreshListener{
		public void reload();
	}

	private LookSubordinatePlugin.LookSubordinateViewAnimateListener mPage;

	public OffLineRefreshLookSubordinatePlugin setOffLineRefreshListener(LookSubordinatePlugin.LookSubordinateViewAnimateListener page){
		mPage = page;
		return this;
	}

	@Override
	public void reload() {
		if(mActivity.getParent() instanceof OffLineRefreshListener){
			if(mPage != null){
				mPage.startLoadingProgressAnimate();
			}
			((OffLineRefreshListener)mActivity.getParent()).reload();
		}
	}
}
