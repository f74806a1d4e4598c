/*
 * Holds one packet-field test: a field and two values, compared and hashed over all three.
 */
package maple.core;

/**
 * One test of one packet field.
 */
public class Assert {
	public MTEnum.Field field;
	public long value;
	public long value2;

	Assert(MTEnum.Field field, long value, long value2) {
		this.field = field;
		this.value = value;
		this.value2 = value2;
	}

	@Override
	public int hashCode() {
		int result = field.hashCode();
		// Casting drops each long's upper 32 bits, so values differing only there hash alike.
		result = 5557 * result + (int)this.value;
		result = 5557 * result + (int)this.value2;
		return result;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Assert))
			return false;
		Assert a = (Assert)o;
		return field == a.field && value == a.value && value2 == a.value2;
	}
}
