package backend;

/** Stand-in endpoints: see Backend. */
class ClassApi {
    static void register() {
    }
}
