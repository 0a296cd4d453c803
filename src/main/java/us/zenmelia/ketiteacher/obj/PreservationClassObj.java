package us.zenmelia.ketiteacher.obj;

/**
 * Holds the info text that saving a class answers with.
 */
public class PreservationClassObj extends PublicInfoObj {
}
