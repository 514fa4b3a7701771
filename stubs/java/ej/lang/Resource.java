/*
 * Stand-in for the platform's interface ej.lang.Resource.
 */
package ej.lang;

/**
 * A resource that the system can reclaim.
 */
public interface Resource {

    /**
     * @return the object the resource belongs to.
     */
    Object getSource();

    /**
     * Releases the resource.
     */
    void reclaim();
}
