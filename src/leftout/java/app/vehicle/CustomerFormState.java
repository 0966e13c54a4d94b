package app.vehicle;

import java.util.Map;

/**
 * Form fields are held as mutable state, each starting as an empty string. The getters read
 * through getValue, so readers follow later changes.
 */
public final class CustomerFormState {
    public final t1.a1_2 errors;

    public final String getAddress() {
        return (String) this.address.getValue();
    }

    public final String getEmail() {
        return (String) this.email.getValue();
    }

    public final String getFullName() {
        return (String) this.fullName.getValue();
    }

    public final t1.a1_2 fullName = t1.d_2.mutableStateOf("", t1.o0_2.O);
    public final t1.a1_2 email = t1.d_2.mutableStateOf("", t1.o0_2.O);
    public final t1.a1_2 notes = t1.d_2.mutableStateOf("", t1.o0_2.O);
    public final t1.a1_2 mobile = t1.d_2.mutableStateOf("", t1.o0_2.O);
    public final t1.a1_2 address = t1.d_2.mutableStateOf("", t1.o0_2.O);

    public CustomerFormState() {
        // Errors start as an empty map rather than null.
        this.errors = t1.d_2.mutableStateOf(k8.EmptyMap.INSTANCE, t1.o0_2.O);
    }

    public final Map getErrors() {
        return (Map) this.errors.getValue();
    }
}
