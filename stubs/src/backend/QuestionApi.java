package backend;

/** Stand-in endpoints: see Backend. */
class QuestionApi {
    static void register() {
    }
}
