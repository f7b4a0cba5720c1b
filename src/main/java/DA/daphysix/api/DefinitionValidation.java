/*
 * Shared argument checks that definition constructors call before storing numeric fields.
 */
package DA.daphysix.api;

final class DefinitionValidation {
    static void positive(String name, float value) {
        // NaN and both infinities fail isFinite, so they are rejected along with out-of-range
        // values.
        if (!Float.isFinite(value) || value <= 0f) {
            throw new IllegalArgumentException(name + " must be finite and positive");
        }
    }

    static void nonnegative(String name, float value) {
        if (!Float.isFinite(value) || value < 0f) {
            throw new IllegalArgumentException(name + " must be finite and nonnegative");
        }
    }
}
