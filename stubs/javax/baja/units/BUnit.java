/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 * A unit is known by its name only.
 */
package javax.baja.units;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class BUnit {

	private static final Map<String, BUnit> units = new ConcurrentHashMap<>();

	private final String name;

	private BUnit(String name) {
		this.name = name;
	}

	public static BUnit getUnit(String name) {
		return units.computeIfAbsent(name, BUnit::new);
	}

	public String toString() {
		return name;
	}
}
