/*
 * Parses a clock-in type from JSON. The id and name go to NameObject, and the "place" sites and
 * "times" duties are read so that every duty gets the same site list. setSites replaces that list,
 * passes it to each duty and marks the sites as loaded.
 */
package com.garbenor.waiqing.ui.daka.modle;

import com.garbenor.core.NameObject;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.ui.daka.DakaActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DakaType extends NameObject{

	private static final long serialVersionUID = 1L; 
	public List<DakaActivity.Duty> times = new ArrayList<DakaActivity.Duty>();
	public boolean useRange;
	public boolean is_loc;
	public String type;
	
	private List<Site> sites = new ArrayList<Site>();
	public boolean getSitesSuccess = false;

	public DakaType(JSONObject jo) {
		super(jo.optString("id"), jo.optString("name"));
		// Only the exact string "1" sets is_loc; a missing key gives false.
		is_loc = "1".equals(jo.optString("is_loc"));
		type=jo.optString("type");

		if(jo.has("place")){
			JsonParseUtils.parseArrays(jo, sites, "place", Site.class);
			// Set whenever the "place" key exists, whatever the array holds.
			getSitesSuccess = true;
		}
		JsonParseUtils.parseArrays(jo, times, "times", DakaActivity.Duty.class);	
        for (DakaActivity.Duty d : times) {
            d.setSites(sites);
        }
	}
	public void setSites(List<Site> sites){
		this.sites=sites;
		for (DakaActivity.Duty d : times) {
			d.setSites(this.sites);
		}
		useRange = useRange;
        getSitesSuccess = true;
	}
	public List<Site> getSites(){
		return sites;
	}


}
