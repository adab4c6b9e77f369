package app.res;

/**
 * Android resource identifier used by this module.
 */
public final class ResourceIds {

    /**
     * Fixed resource id; as a static final int it is inlined into callers when they compile.
     */
    public static final int RESOURCE_ID = 0x7f0801fc;
}
