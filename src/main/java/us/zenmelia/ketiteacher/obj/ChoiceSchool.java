package us.zenmelia.ketiteacher.obj;

/**
 * Holds a school that a new class can belong to.
 */
public class ChoiceSchool extends School {
}
