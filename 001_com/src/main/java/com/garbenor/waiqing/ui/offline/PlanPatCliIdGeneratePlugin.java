package com.garbenor.waiqing.ui.offline;

import com.garbenor.core.ActivityBasePlugin;

/**
 * Told when a plan's fill screen gets its pat_cli_id.
 */
public interface PlanPatCliIdGeneratePlugin extends ActivityBasePlugin{
	public void onPlanPatCliIdGenerated(String pat_cli_id);
}
