package backend;

/** Stand-in endpoints: see Backend. */
class MemberApi {
    static void register() {
    }
}
