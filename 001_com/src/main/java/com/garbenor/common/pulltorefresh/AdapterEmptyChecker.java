package com.garbenor.common.pulltorefresh;

/**
 * Decides whether a pull-to-refresh list counts as empty, so that its "no result" view shows.
 */
public interface AdapterEmptyChecker {
	
	@SuppressWarnings("rawtypes")
	public boolean onCheckAdapterEmpty(PullToRefreshPlugin prp);
}
