package com.garbenor.waiqing.ui.experience;

import com.garbenor.waiqing.activity.WebViewActivity;

/**
 * A page opened from the experience center.
 */
public class ExperienceWebActivity extends WebViewActivity{
}
