/*
 * Helpers for layer settings: evaluating a now(offset) expression into a millisecond timestamp,
 * producing a timestamp one month back, collecting ${...} placeholders, and formatting a
 * millisecond time as a date.
 */
package pl.welvero.imapmobile.common;

import android.util.Log;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class LayersUtils {


	/**
	 * Takes the first name(args) match, evaluates it with runFunction and returns a map from the
	 * whole parameter to that value, or null when the parameter has no parentheses.
	 */
	public static Map<String, Object > getFunction (String parameter) {
		String r;

		Pattern p = Pattern.compile("(.*?)\\((.*)\\)");
		Matcher m = p.matcher(parameter);
		while (m.find()) {
			r = m.group();
			if (r.length() > 1) {
				Map<String, Object> map = new HashMap<String, Object>();
				Object result = runFunction(r);
				if (result != map) {
					map.put(parameter, result);
				}
				return map;
			}
		}
		return null;
	}

	public static Object runFunction(String r) {
		if (r != null && r.contains("now")) {
			return now(r);
		}
		return null;
	}

	/**
	 * Reads the text between the first ( and ) as a millisecond offset to the current time, so
	 * now(-86400000) gives a timestamp one day back; a non-numeric offset is logged and gives
	 * null.
	 */
	public static String now(String r) {
		try {
			long changeMS = Long.parseLong(r.substring(r.indexOf("(") + 1, r.indexOf(")")));

			Date date = new Date();
			return Long.toString(date.getTime() + changeMS);
		}catch (Exception e) {
			Log.e(LayersUtils.class.getName(), "Cannot parse now function", e);
		}
		return null;
	}

	public static String timestampMonthAgo() {
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.MONTH, -1);
		Date date = calendar.getTime();

		return Long.toString(date.getTime());
	}

	/**
	 * Returns whole matches including the delimiters, e.g. "${a}-${b}" gives ["${a}", "${b}"];
	 * null input gives null.
	 */
	public static List<String> findPlaceholders(String expression) {
		if (expression == null) {
			return null;
		}
		Pattern p = Pattern.compile("\\$\\{(.*?)\\}");
		Matcher m = p.matcher(expression);
		List<String> fields = new ArrayList<>();
		while (m.find()) {
			fields.add(m.group());
		}
		return fields;
	}

	public static String getDate(double time) {
		DateFormat df = DateFormat.getDateInstance();
		String dateString = df.format(new Date((long) time));
		return dateString;
	}
}
