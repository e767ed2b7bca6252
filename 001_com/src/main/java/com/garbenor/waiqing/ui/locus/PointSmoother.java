/*
 * Turns a lat/lng polyline into a denser, smoother one. Each pair of consecutive points is
 * replaced by samples of a cubic Bézier curve whose inner control points come from the
 * neighbouring points and their distances. Points are converted to PointD with x as latitude and y
 * as longitude, processed with the small vector helpers, and converted back. optimumPoints
 * separately inserts evenly spaced points into long gaps; smooth does not call it.
 */
package com.garbenor.waiqing.ui.locus;

import com.garbenor.map.XLatLng;
import com.garbenor.waiqing.utils.WUtils;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PointSmoother {
	private static final float Alpha = 0.5f;
	
	public static List<XLatLng> smooth(List<XLatLng> points){
		// Lists of fewer than four points are returned as the same list object, unsmoothed.
		if(points.size() < 4){
			return points;
		}
		List<PointD> pds = new ArrayList<PointD>();
		for(XLatLng ll : points){
			pds.add(new PointD(ll.latitude, ll.longitude));
		}
		
		List<PointD> opPoints = pds;  
        List<PointD> temps = new ArrayList<PointSmoother.PointD>();   
          
          
        int size = opPoints.size();  
        // Runs size-1 segments and wraps neighbours around the ends: at index 0, p0 is the last
        // point, and on the last segment p3 is the first point.
        for(int index = 0; index < size - 1 ; index ++){  
            PointD p0;  
            if(index - 1 < 0){  
                p0 = opPoints.get(size-1);  
            }else{  
                p0 = opPoints.get(index - 1);  
            }  
              
            PointD p1 = opPoints.get(index);  
            PointD p2 = opPoints.get((index + 1) % size);  
            PointD p3 = opPoints.get((index + 2) % size);  
              
              
            double d1 = ccpLength(ccpSub(p1, p0));  
            double d2 = ccpLength(ccpSub(p2, p1));  
            double d3 = ccpLength(ccpSub(p3, p2));  
              
              
            // b1 = (d1*p2 - d2*p0 + (2*d1 + 3*sqrt(d1*d2) + d2)*p1) /
            // (3*sqrt(d1)*(sqrt(d1)+sqrt(d2))). For p0=(0,0), p1=(1,0), p2=(2,0) with d1=d2=1,
            // this gives (8,0)/6 = (1.333,0), a third of the way from p1 to p2.
            PointD b1 = ccpMult(p2, powf(d1, 1.0));  
            b1 = ccpSub(b1, ccpMult(p0, powf(d2, 1.0)));  
            b1 = ccpAdd(b1, ccpMult(p1, 2 * powf(d1, 1.0) + 3 * powf(d1, 0.5) * powf(d2, 0.5) + powf(d2, 1.0)));  
              
              
            double temp = 3 * powf(d1, 0.5) * (powf(d1, 0.5) + powf(d2, 0.5));  
              
              
            // The divisor is zero when p1 equals p0; b1 is then left undivided.
            b1 = ccpMult(b1,temp == 0 ? 1 : 1.0/temp);  
              
              
            // When either coordinate comes out exactly zero, the control point falls back to the
            // segment's start point.
            if(b1.x == 0 || b1.y == 0){  
                b1.x = p1.x;  
                b1.y = p1.y;  
            }  
              
              
            PointD b2 = ccpMult(p1, powf(d3, 1.0));  
            b2 = ccpSub(b2, ccpMult(p3, powf(d2, 1.0)));  
            b2 = ccpAdd(b2, ccpMult(p2, 2 * powf(d3, 1.0) + 3 * powf(d3, 0.5) * powf(d2, 0.5) + powf(d2, 1.0)));  
              
              
            temp = 3 * powf(d3, 0.5) * (powf(d3, 0.5) + powf(d2, 0.5));  
              
              
            b2 = ccpMult(b2, temp == 0 ? 1 : 1.0/temp);  
              
              
            if(b2.x == 0 || b2.y == 0){  
                b2.x = p2.x;  
                b2.y = p2.y;  
            }  
              
              
            PointD l0 = p1;  
            PointD l1 = b1;  
            PointD l2 = b2;  
            PointD l3 = p2;  
              
              
            BigDecimal tBig = new BigDecimal(0.0);  
            // Summing in BigDecimal keeps t free of float drift, so t reaches exactly 1.0f after
            // 20 steps. Each segment therefore yields 21 samples from t=0 to t=1, and shared
            // endpoints appear twice.
            BigDecimal del = new BigDecimal(0.05f);  
              
              
            float t = 0.0f;  
                      
            while(t <= 1.0f){  
                  
                  
                // Standard cubic Bézier through p1 and p2, with b1 and b2 as the inner control
                // points.
                double xt = Math.pow(1 - t, 3) * l0.x + 3 * t * Math.pow(1 - t, 2) * l1.x  
                    + 3 * Math.pow(t, 2) * (1 - t) * l2.x + Math.pow(t, 3) * l3.x;  
                  
                  
                double yt = Math.pow(1 - t, 3) * l0.y + 3 * t * Math.pow(1 - t, 2) * l1.y  
                    + 3 * Math.pow(t, 2) * (1 - t) * l2.y + Math.pow(t, 3) * l3.y;  
                  
                  
                temps.add(new PointD(xt, yt));
                  
                  
                tBig = tBig.add(del);  
                t = tBig.floatValue();  
            }  
        }  
        
        // The result has (size-1)*21 points.
        points = new ArrayList<XLatLng>();
        for(PointD pd : temps){
        	points.add(new XLatLng(pd.x, pd.y));
        }
        return points;	
	}
	
	/**
	 * For each gap, secCount = floor(distance/1800). For example, a gap of 4000 gives secCount 2,
	 * which adds a copy of the previous point, then points at 1/3 and 2/3 of the way, then the
	 * current point.
	 */
	protected static List<PointD> optimumPoints(List<PointD> points){
		List<PointD> temps = new ArrayList<PointSmoother.PointD>();
		int length = points.size();
		for(int index = 0; index < length; index ++){  
        	PointD ll = points.get(index);  
        	if(temps.size() > 0){  
        		PointD prevPoint = temps.get(temps.size() - 1);  
        		float dis = WUtils.calculateLocationDistance(ll.x, ll.y, prevPoint.x, prevPoint.y);  
        		int secCount = (int) (dis / 1800);  
        		if(secCount > 0){  
        			for(int i = 0; i <= secCount; i++){  
        				PointD l = new PointD(prevPoint.x + i * (ll.x - prevPoint.x) / (secCount + 1),   
        								prevPoint.y + i * (ll.y - prevPoint.y) / (secCount + 1));  
        				temps.add(l);
        			}
        		}
        	}  
        	temps.add(ll);
        }
		return temps;
	}
	
	private static double powf(double x,double y){  
        return Math.pow(x, y);
    }  
      
    private static PointD ccpSub(PointD p1, PointD p2){  
        return new PointD(p1.x - p2.x, p1.y - p2.y);
    }  
      
    private static double ccpLength(PointD p){  
        return Math.sqrt(Math.pow(p.x, 2) + Math.pow(p.y, 2));
    }  
      
    private static PointD ccpMult(PointD p, double s){  
        return new PointD(p.x * s, p.y * s);
    }  
      
    private static PointD ccpAdd(PointD p1, PointD p2){  
        return new PointD(p1.x + p2.x, p1.y + p2.y);
    }
    
    
    /**
     * Mutable, so the zero fallback in smooth can overwrite a control point in place.
     */
    public static class PointD{
    	public PointD(double x,double y){
    		this.x = x;
    		this.y = y;
    	}
    	public double x;
    	public double y;
    }
}
