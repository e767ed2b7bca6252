package com.garbenor.waiqing.ui.offline;

/**
 * A plan's fill screen: its offline data id is the plan's pat_cli_id.
 */
public interface PlanFillActivityProtocol{
	public int getPlanType();

	public String getPatCliId();
}
