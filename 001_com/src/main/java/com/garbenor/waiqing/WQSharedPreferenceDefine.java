package com.garbenor.waiqing;

import com.garbenor.core.SharedPreferenceDefine;

/**
 * The app's settings that are not tied to a user (company name, last user name, flags the login
 * reply sets). They share the framework's preference file, so that a value written through either
 * class (e.g. "pwd") reads the same through the other.
 */
public class WQSharedPreferenceDefine extends SharedPreferenceDefine{
}
