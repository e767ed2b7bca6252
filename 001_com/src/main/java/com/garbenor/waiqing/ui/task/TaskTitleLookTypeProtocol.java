package com.garbenor.waiqing.ui.task;

/**
 * A task look range that is only a header row of the filter and can't be chosen.
 */
public interface TaskTitleLookTypeProtocol{
}
