package com.games.ui.webview.jsjava;

import android.webkit.WebView;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Gives a page the object window[jsName], with one function for each public static method of
 * cls whose first parameter is a WebView. A function sends its call through prompt() as
 * {"method":..,"args":[{"v":value} or {"f":callbackId}]}; handle runs the method and answers
 * {"code":200,"result":..}, or a code 500 with the reason.
 */
public class JsBridge {
	private final String jsName;
	private final Map<String, Method> methods = new LinkedHashMap<String, Method>();

	public JsBridge(String jsName, Class cls) {
		this.jsName = jsName;
		for (Method method : cls.getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (Modifier.isStatic(method.getModifiers()) && types.length > 0 && types[0] == WebView.class) {
				methods.put(method.getName(), method);
			}
		}
	}

	public String getUrl() {
		StringBuilder names = new StringBuilder();
		for (String name : methods.keySet()) {
			names.append(names.length() == 0 ? "'" : ",'").append(name).append("'");
		}
		return "javascript:(function(){var n='" + jsName + "';if(window[n]&&window[n].__cb)return;"
				+ "var cbs={},seq=0,b={};"
				+ "function call(m,a){var args=[];for(var i=0;i<a.length;i++){if(typeof a[i]=='function'){"
				+ "var id='f'+(seq++);cbs[id]=a[i];args.push({f:id});}else{args.push({v:a[i]});}}"
				+ "var r=prompt(JSON.stringify({method:m,args:args}));return r?JSON.parse(r).result:undefined;}"
				+ "b.__cb=function(id,args){if(cbs[id])cbs[id].apply(b,args);};"
				+ "[" + names + "].forEach(function(m){b[m]=function(){return call(m,arguments);};});"
				+ "window[n]=b;})()";
	}

	public String handle(WebView webView, String message) {
		JSONObject answer = new JSONObject();
		try {
			JSONObject request = new JSONObject(message);
			String name = request.getString("method");
			Method method = methods.get(name);
			if (method == null) {
				throw new NoSuchMethodException(jsName + "." + name);
			}
			JSONArray args = request.optJSONArray("args");
			Class<?>[] types = method.getParameterTypes();
			Object[] values = new Object[types.length];
			values[0] = webView;
			for (int i = 1; i < types.length; i++) {
				JSONObject arg = args == null ? null : args.optJSONObject(i - 1);
				values[i] = toJava(webView, types[i], arg);
			}
			Object result = method.invoke(null, values);
			answer.put("code", 200);
			answer.put("result", result == null ? JSONObject.NULL : result);
		} catch (Exception e) {
			e.printStackTrace();
			try {
				answer.put("code", 500);
				answer.put("result", String.valueOf(e.getCause() != null ? e.getCause() : e));
			} catch (Exception ignored) {
			}
		}
		return answer.toString();
	}

	/**
	 * A missing argument or a JS null gives null, 0 or false, as the parameter's type allows.
	 */
	private Object toJava(WebView webView, Class<?> type, JSONObject arg) {
		if (type == JsCallback.class) {
			return arg == null || !arg.has("f") ? null : new JsCallback(webView, jsName, arg.optString("f"));
		}
		Object value = arg == null || arg.isNull("v") ? null : arg.opt("v");
		if (type == String.class) {
			return value == null ? null : String.valueOf(value);
		}
		if (type == boolean.class || type == Boolean.class) {
			return value != null && Boolean.parseBoolean(String.valueOf(value));
		}
		double number = value == null ? 0 : Double.parseDouble(String.valueOf(value));
		if (type == int.class || type == Integer.class) {
			return (int) number;
		}
		if (type == long.class || type == Long.class) {
			return (long) number;
		}
		if (type == float.class || type == Float.class) {
			return (float) number;
		}
		return number;
	}
}
