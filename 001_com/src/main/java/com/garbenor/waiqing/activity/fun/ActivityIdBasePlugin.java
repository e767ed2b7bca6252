package com.garbenor.waiqing.activity.fun;

import com.garbenor.core.ActivityBasePlugin;

/**
 * A plugin registered for one item id with FieldsBaseActivity.registerIdPlugin.
 */
public interface ActivityIdBasePlugin extends ActivityBasePlugin{
}
