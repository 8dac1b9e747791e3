/*
 * Stand-in for a Niagara station's start of one block (a station is not rebuilt here).
 *
 * Usage: java -cp target/classes station.Start <block class> [steps...]
 *   <block class>  e.g. general.BOasRatio (under com.branonor.basic.functions) or a full name
 *   slot=value     writes a property; the text is read by the slot's type: number, boolean,
 *                  enum tag or ordinal, BRelTime in milliseconds; status values get ok status
 *   action         invokes that action
 *   +N             waits N seconds, so that scheduled actions can fire
 * It creates the block, starts it, prints what the start logged and each property, runs the
 * steps in order printing the properties that changed after each, then stops the block.
 */
package station;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;
import java.util.logging.SimpleFormatter;

import javax.baja.status.BStatusBoolean;
import javax.baja.status.BStatusEnum;
import javax.baja.status.BStatusNumeric;
import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.BFrozenEnum;
import javax.baja.sys.BRelTime;
import javax.baja.sys.Property;
import javax.baja.sys.Slot;

public final class Start {

	private static final String MODULE_PACKAGE = "com.branonor.basic.functions.";

	public static void main(String[] args) throws Exception {
		if (args.length == 0) {
			System.err.println("usage: station.Start <block class> [slot=value | action | +seconds]...");
			System.exit(2);
		}
		printLog();
		// A station creates its blocks from its saved configuration and starts them inside its
		// component tree; here the block comes from its public no-argument constructor and is
		// started alone.
		BComponent block = (BComponent) loadClass(args[0]).getConstructor().newInstance();
		block.start();
		Map<String, String> shown = properties(block);
		shown.forEach((name, value) -> System.out.println(name + " = " + value));
		for (int i = 1; i < args.length; i++) {
			System.out.println("> " + args[i]);
			try {
				step(block, args[i]);
			} catch (Exception e) {
				System.out.println("step " + args[i] + " failed: " + e);
			}
			Map<String, String> now = properties(block);
			for (Map.Entry<String, String> entry : now.entrySet()) {
				if (!entry.getValue().equals(shown.get(entry.getKey()))) {
					System.out.println(entry.getKey() + " = " + entry.getValue());
				}
			}
			shown = now;
		}
		block.stop();
		System.exit(0);
	}

	private static void printLog() {
		Logger root = Logger.getLogger("");
		for (Handler handler : root.getHandlers()) {
			root.removeHandler(handler);
		}
		SimpleFormatter formatter = new SimpleFormatter();
		root.addHandler(new Handler() {
			public void publish(LogRecord record) {
				System.out.println("log " + record.getLevel() + ": " + formatter.formatMessage(record));
			}

			public void flush() {
			}

			public void close() {
			}
		});
	}

	private static Class<?> loadClass(String name) throws ClassNotFoundException {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			return Class.forName(MODULE_PACKAGE + name);
		}
	}

	private static void step(BComponent block, String step) throws Exception {
		if (step.startsWith("+")) {
			Thread.sleep((long) (Double.parseDouble(step.substring(1)) * 1000));
			return;
		}
		int equals = step.indexOf('=');
		Slot slot = block.getSlot(equals < 0 ? step : step.substring(0, equals));
		if (equals < 0 && slot instanceof Action) {
			block.invoke((Action) slot, null, null);
		} else if (equals >= 0 && slot instanceof Property) {
			Method setter = accessor(block, "set", slot);
			setter.invoke(block, parse(setter.getParameterTypes()[0], step.substring(equals + 1), block, slot));
		} else {
			System.out.println("no " + (equals < 0 ? "action " : "property ") + step + " on "
					+ block.getClass().getSimpleName() + ": skipped");
		}
	}

	private static Object parse(Class<?> type, String text, BComponent block, Slot slot) throws Exception {
		boolean number = text.matches("-?\\d+");
		if (type == boolean.class || type == BStatusBoolean.class) {
			if (!text.equals("true") && !text.equals("false")) {
				throw new IllegalArgumentException("not a boolean: " + text);
			}
			return type == boolean.class ? (Object) Boolean.valueOf(text) : new BStatusBoolean(Boolean.parseBoolean(text));
		} else if (type == int.class) {
			return Integer.valueOf(text);
		} else if (type == long.class) {
			return Long.valueOf(text);
		} else if (type == float.class) {
			return Float.valueOf(text);
		} else if (type == double.class) {
			return Double.valueOf(text);
		} else if (type == BStatusNumeric.class) {
			return new BStatusNumeric(Double.parseDouble(text));
		} else if (type == BRelTime.class) {
			return BRelTime.make(Long.parseLong(text));
		} else if (type == BStatusEnum.class) {
			BFacets facets = block.getSlotFacets(slot);
			BEnumRange range = facets == null ? null : (BEnumRange) facets.get(BFacets.RANGE);
			return new BStatusEnum(number ? BDynamicEnum.make(Integer.parseInt(text), range) : range.get(text));
		} else if (BFrozenEnum.class.isAssignableFrom(type)) {
			return number ? type.getMethod("make", int.class).invoke(null, Integer.parseInt(text))
					: type.getMethod("make", String.class).invoke(null, text);
		}
		throw new IllegalArgumentException("a " + type.getSimpleName() + " cannot be written here");
	}

	private static Map<String, String> properties(BComponent block) throws Exception {
		Map<String, String> properties = new LinkedHashMap<>();
		for (Property property : propertiesOf(block)) {
			properties.put(property.getName(), String.valueOf(accessor(block, "get", property).invoke(block)));
		}
		return properties;
	}

	private static Iterable<Property> propertiesOf(BComponent block) throws Exception {
		Map<String, Property> found = new LinkedHashMap<>();
		for (java.lang.reflect.Field field : block.getClass().getFields()) {
			if (field.getType() == Property.class) {
				found.put(field.getName(), (Property) field.get(null));
			}
		}
		return found.values();
	}

	private static Method accessor(BComponent block, String prefix, Slot slot) {
		String name = prefix + Character.toUpperCase(slot.getName().charAt(0)) + slot.getName().substring(1);
		for (Method method : block.getClass().getMethods()) {
			if (method.getName().equals(name) && method.getParameterCount() == (prefix.equals("set") ? 1 : 0)) {
				return method;
			}
		}
		throw new IllegalStateException(block.getClass().getSimpleName() + " has no " + name);
	}
}
