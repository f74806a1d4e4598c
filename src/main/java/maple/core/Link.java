package maple.core;

/**
 * A one-way link between two switch ports. Links are equal when both ends are.
 */
public class Link {
	public SwitchPort source;
	public SwitchPort target;

	public Link(SwitchPort source, SwitchPort target) {
		this.source = source;
		this.target = target;
	}

	/**
	 * @return the link in the other direction
	 */
	public Link flip() {
		return new Link(target, source);
	}

	@Override
	public int hashCode() {
		return 5557 * source.hashCode() + target.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof Link))
			return false;
		Link link = (Link)o;
		return source.equals(link.source) && target.equals(link.target);
	}

	@Override
	public String toString() {
		return "Link [source=" + source + ", target=" + target + "]";
	}
}
