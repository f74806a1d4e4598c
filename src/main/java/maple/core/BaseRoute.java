package maple.core;

/**
 * What a packet-handling run hands back as its route. Route is the one kind there is.
 */
public interface BaseRoute {
}
