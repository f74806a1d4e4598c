package maple.core;

import java.util.Collection;
import java.util.LinkedList;

/**
 * A route lists the links to traverse, the edge ports to deliver to, and the header mods to apply.
 * Link and endpoint collections are stored as given, not copied.
 */
public class Route implements BaseRoute {

	Collection<Link> links_;            //path taken to get to endpoints
	Collection<SwitchPort> endpoints_;			//final destination for packets
	Mod[] routeMods;

	/**
	 * No links and no endpoints means packets go nowhere. This single instance is shared through
	 * nullRoute, so its lists must not be modified.
	 */
	private static Route drop_ = route(new LinkedList<Link>(), 
			new LinkedList<SwitchPort>());
	public static final Route nullRoute = drop_;

	/**
	 * Returns a fresh list, so changes to it leave routeMods unchanged.
	 */
	public Collection<Mod> getMods() {
		LinkedList<Mod> mods = new LinkedList<Mod>();
		for(Mod routeMod : routeMods) mods.add(routeMod);
		return mods;
	}

	/**
	 * @return the set of Links making up a flow in the network
	 * */
	public Collection<Link> getLinks(){
		return this.links_;
	}

	Object[] getLinksArray() {
		return this.links_.toArray();
	}

	/**
	 * @return the edge ports that a route will end at
	 * */
	public Collection<SwitchPort> getEndPoints(){
		return this.endpoints_;
	}

	Object[] getEndPointsArray() {
		return this.endpoints_.toArray();
	}


	/**
	 * Only the factory methods replace a null links. Endpoints and mods are stored exactly as
	 * passed.
	 */
	private Route(Collection<Link> links, Collection<SwitchPort> endpoints, Mod[] mods){
		this.links_ = links;
		this.endpoints_ = endpoints;
		this.routeMods = mods;
	}

	/*******************************************
	 * public static Route route(): methods to generate route
	 */

	/* For one endpoint */
	public static Route route(Collection<Link> links, SwitchPort endpoint) {
		// The single endpoint is wrapped in a new list, so the multi-endpoint rules apply to it.
		Collection<SwitchPort> port = new LinkedList<SwitchPort>();
		port.add(endpoint);
		return route(links, port);
	}

	public static Route route(Collection<Link> links, SwitchPort endpoint, Mod... mods) {
		Collection<SwitchPort> port = new LinkedList<SwitchPort>();
		port.add(endpoint);
		return route(links, port, mods);
	}

	public static Route route(Collection<Link> links, SwitchPort endpoint, Collection<Mod> mods) {
		Collection<SwitchPort> port = new LinkedList<SwitchPort>();
		port.add(endpoint);
		return route(links, port, mods);
	}

	/* For multiple endpoints */
	public static Route route(Collection<Link> links, Collection<SwitchPort> endpoints) {
		// No Mods
		Mod[] mods = new Mod[0];
		// Treat null links as no links
		if (null == links) links = new LinkedList<Link>();
		// Make the route
		return new Route(links, endpoints, mods);
	}

	/**
	 * A null links becomes an empty list. Calling with no mods yields an empty array.
	 */
	public static Route route(Collection<Link> links, Collection<SwitchPort> endpoints, Mod... mods) {
		if (null == links) links = new LinkedList<Link>();
		return new Route(links, endpoints, mods);
	}

	public static Route route(Collection<Link> links, Collection<SwitchPort> endpoints, Collection<Mod> mods) {
		if (null == links) links = new LinkedList<Link>();
		// The mods are copied into an array, so later changes to the collection do not affect the
		// route.
		return new Route(links, endpoints, mods.toArray(new Mod[mods.size()]));
	}
}
