package com.garbenor.utils;

import com.garbenor.core.IDObject;
import com.garbenor.core.NameObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fills objects from JSON by their fields. Each field (of the class and its superclasses, any
 * visibility, not static or final) takes the value of the JSON key of its name, or of the keys
 * its JsonAnnotation names; a key that is absent leaves the field as it was. Numbers and
 * booleans are read from numbers or strings ("1"/"0", "true"/"false"); a List takes the items of a
 * JSON array (of the JsonAnnotation listItem class, or of its generic type); another field type
 * is built from a JSON object.
 * <p>
 * An object is built by its (JSONObject) constructor when it has one; else an IDObject by its
 * (String id) constructor, the id read from "id" or the keys of its JsonImplementation; else by
 * its no-argument constructor; then it is filled, and its onJsonParseEnd(JSONObject) method, when
 * it has one, is called.
 */
public class JsonParseUtils {
	
	/**
	 * Fills the fields of obj from jo.
	 */
	public static <T> T parse(JSONObject jo,T obj){
		if(jo == null || obj == null){
			return obj;
		}
		Class<?> c = obj.getClass();
		while(c != null && c != Object.class && c != IDObject.class && c != NameObject.class){
			for(Field f : c.getDeclaredFields()){
				int mod = f.getModifiers();
				if(Modifier.isStatic(mod) || Modifier.isFinal(mod) || f.isSynthetic()){
					continue;
				}
				try{
					setField(jo, obj, f);
				}catch(Exception e){
					e.printStackTrace();
				}
			}
			c = c.getSuperclass();
		}
		if(obj instanceof NameObject && ((NameObject)obj).getName() == null && jo.has("name")){
			((NameObject)obj).setName(jo.optString("name"));
		}
		return obj;
	}
	
	/**
	 * Fills the fields of obj from jo, then calls its onJsonParseEnd(JSONObject).
	 */
	public static <T> T parseAll(JSONObject jo,T obj){
		parse(jo, obj);
		callParseEnd(jo, obj);
		return obj;
	}
	
	private static void callParseEnd(JSONObject jo,Object obj){
		if(jo == null || obj == null){
			return;
		}
		Class<?> c = obj.getClass();
		while(c != null && c != Object.class){
			try{
				Method m = c.getDeclaredMethod("onJsonParseEnd", JSONObject.class);
				m.setAccessible(true);
				m.invoke(obj, jo);
				return;
			}catch(NoSuchMethodException e){
				c = c.getSuperclass();
			}catch(Exception e){
				e.printStackTrace();
				return;
			}
		}
	}
	
	private static String findKey(JSONObject jo,String keys){
		for(String k : keys.split(",")){
			k = k.trim();
			if(jo.has(k)){
				return k;
			}
		}
		return null;
	}
	
	private static void setField(JSONObject jo,Object obj,Field f) throws Exception{
		JsonAnnotation ja = f.getAnnotation(JsonAnnotation.class);
		String keys = ja != null && ja.jsonKey().length() > 0 ? ja.jsonKey() : f.getName();
		String key = findKey(jo, keys);
		if(key == null || jo.isNull(key)){
			return;
		}
		Object value = jo.get(key);
		Class<?> type = f.getType();
		Class<?> itemClass = ja != null && ja.listItem() != Object.class ? ja.listItem() : null;
		f.setAccessible(true);
		if(List.class.isAssignableFrom(type)){
			if(itemClass == null){
				itemClass = getListItemClass(f);
			}
			JSONArray array = toJSONArray(value);
			if(array == null){
				return;
			}
			List<Object> list = new ArrayList<Object>();
			for(int i = 0; i < array.length(); ++i){
				@SuppressWarnings("unchecked")
				Object item = convert(array.get(i), (Class<Object>)itemClass);
				if(item != null){
					list.add(item);
				}
			}
			@SuppressWarnings("unchecked")
			List<Object> old = (List<Object>)f.get(obj);
			try{
				old.clear();
				old.addAll(list);
			}catch(RuntimeException e){
				// none yet, or one that can't change (Collections.emptyList())
				f.set(obj, list);
			}
		}else{
			if(value instanceof JSONArray && !type.isArray()){
				JSONArray array = (JSONArray)value;
				if(array.length() == 0){
					return;
				}
				value = array.get(0);
			}
			@SuppressWarnings("unchecked")
			Class<Object> target = (Class<Object>)(itemClass != null && !isSimple(type) ? itemClass : type);
			Object v = convert(value, target);
			if(v != null || !type.isPrimitive()){
				if(v != null && !box(type).isInstance(v)){
					return;
				}
				f.set(obj, v);
			}
		}
	}
	
	private static Class<?> getListItemClass(Field f){
		Type t = f.getGenericType();
		if(t instanceof ParameterizedType){
			Type[] args = ((ParameterizedType)t).getActualTypeArguments();
			if(args.length == 1 && args[0] instanceof Class){
				return (Class<?>)args[0];
			}
		}
		return String.class;
	}
	
	private static boolean isSimple(Class<?> c){
		c = box(c);
		return c == String.class || Number.class.isAssignableFrom(c) || c == Boolean.class || c == Character.class;
	}
	
	private static Class<?> box(Class<?> c){
		if(!c.isPrimitive()){
			return c;
		}
		if(c == int.class) return Integer.class;
		if(c == long.class) return Long.class;
		if(c == double.class) return Double.class;
		if(c == float.class) return Float.class;
		if(c == boolean.class) return Boolean.class;
		if(c == short.class) return Short.class;
		if(c == byte.class) return Byte.class;
		return Character.class;
	}
	
	private static JSONArray toJSONArray(Object value){
		if(value instanceof JSONArray){
			return (JSONArray)value;
		}
		if(value instanceof String){
			try{
				return new JSONArray((String)value);
			}catch(JSONException e){
				return null;
			}
		}
		return null;
	}
	
	/**
	 * The JSON value as an instance of c, or null when it cannot be one.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T convert(Object value,Class<T> c){
		if(value == null || value == JSONObject.NULL){
			return null;
		}
		Class<?> b = box(c);
		String s = String.valueOf(value);
		try{
			if(b == String.class){
				return (T)s;
			}else if(b == Integer.class){
				return (T)Integer.valueOf(value instanceof Number ? ((Number)value).intValue() : (int)Double.parseDouble(s.trim()));
			}else if(b == Long.class){
				return (T)Long.valueOf(value instanceof Number ? ((Number)value).longValue() : parseLong(s.trim()));
			}else if(b == Double.class){
				return (T)Double.valueOf(value instanceof Number ? ((Number)value).doubleValue() : Double.parseDouble(s.trim()));
			}else if(b == Float.class){
				return (T)Float.valueOf(value instanceof Number ? ((Number)value).floatValue() : Float.parseFloat(s.trim()));
			}else if(b == Short.class){
				return (T)Short.valueOf((short)Double.parseDouble(s.trim()));
			}else if(b == Byte.class){
				return (T)Byte.valueOf((byte)Double.parseDouble(s.trim()));
			}else if(b == Boolean.class){
				return (T)Boolean.valueOf(toBoolean(value));
			}else if(b == JSONObject.class || b == JSONArray.class || b == Object.class){
				return (T)value;
			}
		}catch(NumberFormatException e){
			return null;
		}
		if(value instanceof JSONObject){
			return buildObject(c, (JSONObject)value);
		}
		if(value instanceof String && ((String)value).trim().startsWith("{")){
			try{
				return buildObject(c, new JSONObject((String)value));
			}catch(JSONException e){
				return null;
			}
		}
		return null;
	}
	
	private static long parseLong(String s){
		try{
			return Long.parseLong(s);
		}catch(NumberFormatException e){
			return (long)Double.parseDouble(s);
		}
	}
	
	private static boolean toBoolean(Object value){
		if(value instanceof Boolean){
			return (Boolean)value;
		}
		if(value instanceof Number){
			return ((Number)value).intValue() != 0;
		}
		String s = String.valueOf(value).trim();
		return "1".equals(s) || "true".equalsIgnoreCase(s);
	}
	
	/**
	 * Builds an object of the class from jo (see the class comment), or null when it cannot be
	 * built.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T buildObject(Class<T> c,JSONObject jo){
		if(c == null || jo == null){
			return null;
		}
		if(c == JSONObject.class){
			return (T)jo;
		}
		try{
			Constructor<T> con;
			try{
				con = c.getDeclaredConstructor(JSONObject.class);
				con.setAccessible(true);
				T t = con.newInstance(jo);
				callParseEnd(jo, t);
				return t;
			}catch(NoSuchMethodException e){
			}
			T t = null;
			if(IDObject.class.isAssignableFrom(c)){
				try{
					con = c.getDeclaredConstructor(String.class);
					con.setAccessible(true);
					t = con.newInstance(getId(c, jo));
				}catch(NoSuchMethodException e){
				}
			}
			if(t == null){
				con = c.getDeclaredConstructor();
				con.setAccessible(true);
				t = con.newInstance();
			}
			return parseAll(jo, t);
		}catch(Exception e){
			e.printStackTrace();
			return null;
		}
	}
	
	private static String getId(Class<?> c,JSONObject jo){
		JsonImplementation ji = null;
		for(Class<?> k = c; k != null && ji == null; k = k.getSuperclass()){
			ji = k.getAnnotation(JsonImplementation.class);
		}
		String key = findKey(jo, ji == null ? "id" : ji.idJsonKey());
		return key == null ? null : jo.optString(key, null);
	}
	
	/**
	 * The items of the array as instances of c.
	 */
	public static <T> List<T> parseArrays(JSONArray array,Class<T> c){
		List<T> list = new ArrayList<T>();
		if(array != null){
			for(int i = 0; i < array.length(); ++i){
				T t = convert(array.opt(i), c);
				if(t != null){
					list.add(t);
				}
			}
		}
		return list;
	}
	
	/**
	 * The items of the array at the key; an empty list when there is none.
	 */
	public static <T> List<T> parseArrays(JSONObject jo,String key,Class<T> c){
		return parseArrays(jo == null ? null : toJSONArray(jo.opt(key)), c);
	}
	
	/**
	 * Adds the items of the array at the key to the list.
	 */
	public static <T> List<T> parseArrays(JSONObject jo,List<T> list,String key,Class<T> c){
		list.addAll(parseArrays(jo, key, c));
		return list;
	}
	
	public static List<String> parseStringArray(JSONArray array){
		return parseArrays(array, String.class);
	}
	
	public static List<String> parseStringArray(JSONObject jo,String key,List<String> list){
		return parseArrays(jo, list, key, String.class);
	}
	
	/**
	 * The array at the key, which may also be given as a string of JSON.
	 */
	public static JSONArray getJSONArray(JSONObject jo,String key) throws JSONException{
		Object o = jo.get(key);
		if(o instanceof JSONArray){
			return (JSONArray)o;
		}
		return new JSONArray(String.valueOf(o));
	}
	
	/**
	 * The object at the key, which may also be given as a string of JSON.
	 */
	public static JSONObject getJSONObject(JSONObject jo,String key) throws JSONException{
		Object o = jo.get(key);
		if(o instanceof JSONObject){
			return (JSONObject)o;
		}
		return new JSONObject(String.valueOf(o));
	}
	
	public static boolean safeGetBoolean(JSONObject jo,String key){
		return jo != null && jo.has(key) && toBoolean(jo.opt(key));
	}
	
	/**
	 * Puts the values of jo into values (a new map when null) as strings.
	 */
	public static HashMap<String, String> safePutJsonObjectToMap(HashMap<String, String> values,JSONObject jo){
		if(values == null){
			values = new HashMap<String, String>();
		}
		if(jo != null){
			Iterator<String> it = jo.keys();
			while(it.hasNext()){
				String k = it.next();
				values.put(k, jo.isNull(k) ? null : String.valueOf(jo.opt(k)));
			}
		}
		return values;
	}
	
	/**
	 * Puts the values into jo (a new object when null).
	 */
	public static JSONObject safePutMapToJsonObject(JSONObject jo,Map<String, String> values){
		if(jo == null){
			jo = new JSONObject();
		}
		if(values != null){
			for(Map.Entry<String, String> e : values.entrySet()){
				try{
					jo.put(e.getKey(), e.getValue());
				}catch(JSONException ex){
					ex.printStackTrace();
				}
			}
		}
		return jo;
	}
}
