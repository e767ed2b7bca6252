package com.garbenor.waiqing.ui.a.viewbuilder;

/**
 * Set on a list screen to change how its adapter shows items.
 */
public interface AdapterUpdaterCreator<Item,Adapter>{
}
