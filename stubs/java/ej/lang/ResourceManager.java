/*
 * Stand-in for the platform's class ej.lang.ResourceManager: only the members this project calls.
 */
package ej.lang;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Keeps the set of live resources.
 */
public class ResourceManager {

    /** The one manager. */
    private static final ResourceManager MANAGER = new ResourceManager();

    /** The live resources. */
    private final Set<Resource> resources = Collections.synchronizedSet(Collections
            .newSetFromMap(new IdentityHashMap<Resource, Boolean>()));

    /**
     * @return the resource manager.
     */
    public static ResourceManager getResourceManager() {
        return MANAGER;
    }

    /**
     * Records a created resource.
     *
     * @param resource
     *            the resource.
     */
    public void resourceCreated(Resource resource) {
        resources.add(resource);
    }

    /**
     * Forgets a reclaimed resource.
     *
     * @param resource
     *            the resource.
     */
    public void resourceReclaimed(Resource resource) {
        resources.remove(resource);
    }
}
