/*
 * A configuration entry with an id, a name and child id/name pairs parsed from the JSON
 * "sub_list". It joins the children into a comma-separated id filter and a display string.
 */
package com.garbenor.waiqing.xunfang.ui.jingqing;

import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.model.IdAndName;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TypeLevleConfigItem extends IdAndName{
    private static final long serialVersionUID = 1L;
    
    public List<IdAndName> childs;
    
    public TypeLevleConfigItem(){
        childs = new ArrayList<IdAndName>();
    }
    
    public TypeLevleConfigItem(JSONObject json){
        super(json.optString("id"), json.optString("name"));
        try {
            // If "sub_list" is missing or not an array, childs becomes an immutable empty list,
            // and adding to it throws.
            childs = JsonParseUtils.parseArrays(json.getJSONArray("sub_list"), IdAndName.class);
        } catch (JSONException e) {
            e.printStackTrace();
            childs = Collections.emptyList();
        }
    }
    
    public String getFilterIds(){
        StringBuilder sb = new StringBuilder();
        for(IdAndName in : childs){
            sb.append(in.getId() + ",");
        }
        // Drops the trailing comma. Children with ids 3 and 7 give "3,7", and with no children the
        // entry's own id is returned.
        return sb.length() == 0 ? getId() : sb.subSequence(0, sb.length() - 1).toString();
    }
    
    public String getShowing(){
        StringBuilder sb = new StringBuilder();
        for(IdAndName in : childs){
            sb.append(in.getName() + ", ");
        }
        // Drops the trailing ", ". Children named A and B give "A, B", and no children give "".
        return sb.length() == 0 ? "" : sb.subSequence(0, sb.length() - 2).toString();
    }
}
