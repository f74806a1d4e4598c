package maple.core;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A set of asserts that a packet satisfies when it satisfies every one of them.
 */
public class Assertion {

	Collection<Assert> asserts = new ArrayList<Assert>();

	/**
	 * @return the assertion that the field of the packet has the value
	 */
	public static Assertion fieldEquals(MTEnum.Field field, long value) {
		Assertion a = new Assertion();
		a.asserts.add(new Assert(field, value, 0));
		return a;
	}

	static Assertion all(Assertion... assertions) {
		Assertion all = new Assertion();
		for (Assertion a : assertions) all.asserts.addAll(a.asserts);
		return all;
	}
}
