/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 * Facets are an immutable key/value map.
 */
package javax.baja.sys;

import java.util.LinkedHashMap;
import java.util.Map;

public final class BFacets extends BValue {

	public static final String UNITS = "units";
	public static final String PRECISION = "precision";
	public static final String MIN = "min";
	public static final String MAX = "max";
	public static final String TRUE_TEXT = "trueText";
	public static final String FALSE_TEXT = "falseText";
	public static final String RANGE = "range";
	public static final String SHOW_SECONDS = "showSeconds";

	private final Map<String, Object> map;

	private BFacets(Map<String, Object> map) {
		this.map = map;
	}

	public static BFacets make(String key, Object value) {
		Map<String, Object> map = new LinkedHashMap<>();
		map.put(key, value);
		return new BFacets(map);
	}

	/**
	 * Merges both; a key of b replaces the same key of a.
	 */
	public static BFacets make(BFacets a, BFacets b) {
		Map<String, Object> map = new LinkedHashMap<>(a.map);
		map.putAll(b.map);
		return new BFacets(map);
	}

	public static BFacets makeNumeric() {
		return make(PRECISION, 1);
	}

	public Object get(String key) {
		return map.get(key);
	}

	public boolean equals(Object obj) {
		return obj instanceof BFacets && map.equals(((BFacets) obj).map);
	}

	public int hashCode() {
		return map.hashCode();
	}

	public String toString() {
		return map.toString();
	}
}
