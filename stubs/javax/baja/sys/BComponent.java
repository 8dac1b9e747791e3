/*
 * Stand-in for Niagara's API (a station provides the real one): only what this module calls.
 * A component holds its own copy of each default value, calls changed() after a set that changes
 * a value, invokes an action through its public do<Action>() method, and runs the life cycle as a
 * station does, logging what a step throws.
 */
package javax.baja.sys;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class BComponent extends BValue {

	private static final Logger log = Logger.getLogger("station");
	private static final Map<Class<?>, List<Slot>> frozenSlots = new ConcurrentHashMap<>();

	private final List<Slot> slots;
	private final Map<Slot, Object> values = Collections.synchronizedMap(new HashMap<>());
	private final Map<Slot, Integer> flags = new ConcurrentHashMap<>();
	private volatile boolean running;

	protected BComponent() {
		slots = frozenSlots.computeIfAbsent(getClass(), BComponent::findSlots);
		for (Slot slot : slots) {
			flags.put(slot, slot.flags);
			if (slot instanceof Property) {
				Object value = ((Property) slot).defaultValue;
				values.put(slot, value instanceof BValue ? ((BValue) value).newCopy() : value);
			}
		}
	}

	/**
	 * The slots of a class are the public static final fields of it and its superclasses that hold
	 * a slot, superclasses first; each slot takes its field's name.
	 */
	private static List<Slot> findSlots(Class<?> type) {
		Deque<Class<?>> classes = new ArrayDeque<>();
		for (Class<?> c = type; c != BComponent.class; c = c.getSuperclass()) {
			classes.push(c);
		}
		List<Slot> found = new ArrayList<>();
		for (Class<?> c : classes) {
			for (Field field : c.getDeclaredFields()) {
				int modifiers = field.getModifiers();
				if (Slot.class.isAssignableFrom(field.getType()) && Modifier.isPublic(modifiers)
						&& Modifier.isStatic(modifiers) && Modifier.isFinal(modifiers)) {
					try {
						Slot slot = (Slot) field.get(null);
						if (slot.name == null) {
							slot.name = field.getName();
						}
						found.add(slot);
					} catch (IllegalAccessException e) {
						throw new IllegalStateException(e);
					}
				}
			}
		}
		return found;
	}

	protected static Property newProperty(int flags, boolean defaultValue, BFacets facets) {
		return new Property(flags, defaultValue, facets);
	}

	protected static Property newProperty(int flags, int defaultValue, BFacets facets) {
		return new Property(flags, defaultValue, facets);
	}

	protected static Property newProperty(int flags, long defaultValue, BFacets facets) {
		return new Property(flags, defaultValue, facets);
	}

	protected static Property newProperty(int flags, float defaultValue, BFacets facets) {
		return new Property(flags, defaultValue, facets);
	}

	protected static Property newProperty(int flags, double defaultValue, BFacets facets) {
		return new Property(flags, defaultValue, facets);
	}

	protected static Property newProperty(int flags, BValue defaultValue, BFacets facets) {
		return new Property(flags, defaultValue, facets);
	}

	protected static Action newAction(int flags, BFacets facets) {
		return new Action(flags, facets);
	}

	public abstract Type getType();

	public BIcon getIcon() {
		// Always null in this stub, whereas Niagara's BComponent gives the component an icon by
		// default.
		return null;
	}

	////////////////////////////////////////////////////////////////
	// Slots
	////////////////////////////////////////////////////////////////

	public Slot getSlot(String name) {
		for (Slot slot : slots) {
			if (slot.name.equals(name)) {
				return slot;
			}
		}
		return null;
	}

	public int getFlags(Slot slot) {
		return flags.get(slot);
	}

	public void setFlags(Slot slot, int flags) {
		this.flags.put(slot, flags);
	}

	public BFacets getSlotFacets(Slot slot) {
		return slot.facets;
	}

	/**
	 * The held value itself, not a copy.
	 */
	public BValue get(Property property) {
		return (BValue) values.get(property);
	}

	public BValue get(String name) {
		return get((Property) getSlot(name));
	}

	public void set(Property property, BValue value, Context context) {
		put(property, value, context);
	}

	public void set(String name, BValue value) {
		set((Property) getSlot(name), value, null);
	}

	public boolean getBoolean(Property property) {
		return (Boolean) values.get(property);
	}

	public void setBoolean(Property property, boolean value, Context context) {
		put(property, value, context);
	}

	public int getInt(Property property) {
		return ((Number) values.get(property)).intValue();
	}

	public void setInt(Property property, int value, Context context) {
		put(property, value, context);
	}

	public long getLong(Property property) {
		return ((Number) values.get(property)).longValue();
	}

	public void setLong(Property property, long value, Context context) {
		put(property, value, context);
	}

	public float getFloat(Property property) {
		return ((Number) values.get(property)).floatValue();
	}

	public void setFloat(Property property, float value, Context context) {
		put(property, value, context);
	}

	public double getDouble(Property property) {
		return ((Number) values.get(property)).doubleValue();
	}

	public void setDouble(Property property, double value, Context context) {
		put(property, value, context);
	}

	/**
	 * Stores the value and calls changed(), unless it equals the held one (numbers by value).
	 */
	private void put(Property property, Object value, Context context) {
		Object old = values.get(property);
		boolean same = old instanceof Number && value instanceof Number
				? Double.compare(((Number) old).doubleValue(), ((Number) value).doubleValue()) == 0
				: Objects.equals(old, value);
		if (same) {
			return;
		}
		values.put(property, value);
		changed(property, context);
	}

	public void changed(Property property, Context context) {
	}

	/**
	 * Calls the component's public do<Action>() method.
	 */
	public BValue invoke(Action action, BValue arg, Context context) {
		String name = action.getName();
		try {
			// Only a public do<Action>() with no parameters is looked up, so arg and context never
			// reach the action and invoke always returns null; in Niagara the argument is passed
			// to the action and its result is returned.
			getClass().getMethod("do" + Character.toUpperCase(name.charAt(0)) + name.substring(1)).invoke(this);
		} catch (InvocationTargetException e) {
			if (e.getCause() instanceof RuntimeException) {
				throw (RuntimeException) e.getCause();
			}
			throw new IllegalStateException(e.getCause());
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
		return null;
	}

	////////////////////////////////////////////////////////////////
	// Life cycle
	////////////////////////////////////////////////////////////////

	/**
	 * Starts the component as a station does; what a step throws is logged and the next one runs.
	 */
	public void start() {
		// A station calls atSteadyState() only once the station reaches steady state, a configured
		// delay after start; this stub runs it immediately after descendantsStarted(), so a block
		// sees no gap between the two.
		running = true;
		try {
			started();
		} catch (Exception e) {
			logFailure("started", e);
		}
		try {
			descendantsStarted();
		} catch (Exception e) {
			logFailure("descendantsStarted", e);
		}
		try {
			atSteadyState();
		} catch (Exception e) {
			logFailure("atSteadyState", e);
		}
	}

	public void stop() {
		try {
			stopped();
		} catch (Exception e) {
			logFailure("stopped", e);
		}
		running = false;
	}

	private void logFailure(String step, Exception e) {
		log.log(Level.WARNING, getClass().getSimpleName() + "." + step + " failed: " + e);
	}

	public boolean isRunning() {
		return running;
	}

	public void started() throws Exception {
	}

	public void descendantsStarted() throws Exception {
	}

	public void atSteadyState() throws Exception {
	}

	public void stopped() throws Exception {
	}
}
