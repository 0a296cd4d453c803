package us.zenmelia.ketiteacher.obj;

/**
 * Holds a province and its cities in the profile's lookup lists.
 */
public class Dist extends Area {
}
