/*
 * Ordered pair of switch ids for use as a hash key; (a,b) and (b,a) differ in both equality and
 * hash.
 */
package maple.core;

public class SwitchPair {
	Long from_, to_;
	
	public SwitchPair(Long from, Long to) {
		from_ = from;
		to_ = to;
	}
	
	@Override
	public int hashCode() {
		int result = 1;
		result = 5557 * result + from_.hashCode();		
		result = 5557 * result + to_.hashCode();
		return result;
	}
	
	@Override
	public boolean equals(Object o) {
		// Casting first means a non-SwitchPair argument throws ClassCastException; null passes the
		// cast and returns false.
		SwitchPair oPair = (SwitchPair)o;
		if (null == oPair)
			return false;
		return from_.equals(oPair.from_) && to_.equals(oPair.to_);
	}
	
	@Override
    public String toString()
    {
        return "SwitchPair [from=" + from_ + ", to=" + to_ + "]";
    }
}
