/*
 * Stand-in for the platform's class ej.bon.Immortals: only the members this project calls. On a device,
 * immortal objects are never moved nor collected; here they are only recorded.
 */
package ej.bon;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * Immortal objects.
 */
public class Immortals {

    /** The recorded objects, kept strongly since immortal objects are never collected. */
    private static final Set<Object> IMMORTALS = Collections.synchronizedSet(Collections
            .newSetFromMap(new IdentityHashMap<Object, Boolean>()));

    /**
     * Makes the given object immortal.
     *
     * @param object
     *            the object.
     */
    public static void setImmortal(Object object) {
        IMMORTALS.add(object);
    }

    /**
     * Tells whether the given object is immortal.
     *
     * @param object
     *            the object.
     * @return true only if the object was made immortal.
     */
    public static boolean isImmortal(Object object) {
        return IMMORTALS.contains(object);
    }

    /**
     * Runs the given code.
     *
     * @param runnable
     *            the code to run.
     */
    public static void run(Runnable runnable) {
        runnable.run();
    }
}
