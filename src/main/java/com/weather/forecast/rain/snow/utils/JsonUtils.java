package com.weather.forecast.rain.snow.utils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.List;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

public abstract class JsonUtils {
	
	/**
	 * Parses a JSON array as List<type>, for example List<City> when City.class is passed. Returns
	 * null for null input or on a parse exception.
	 */
	public static Object fromJson(String json, Class type) {
		if (json == null) 
			return null;
		try {
			return new Gson().fromJson(json, new ParameterizedTypeImpl(type));
		} catch (JsonSyntaxException err) {
			err.printStackTrace();
			return null;
		}
	}
	
	/**
	 * The ParameterizedType List<elementClass>: the raw type is List and the one type argument is the
	 * class given.
	 */
	public static class ParameterizedTypeImpl implements ParameterizedType {
		private Class elementClass;

		// Define the generic parameters
		public Type[] getActualTypeArguments() {
			// Return the Type object representing
			//	the actual type arguments to this type.
			Type[] types = new Type[1];
			types[0] = elementClass;
			return types;
		}

		public Type getRawType() {
			// Return the Type object for the
			//	type declaration of this type.
			return List.class;
		}

		public ParameterizedTypeImpl(Class type) {
			elementClass = type;
		}

		public Type getOwnerType() {
			// ** Should return null since this is not an inner type **
			return null;
		}
	}//end class ParameterizedTypeImpl
}
