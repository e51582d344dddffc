package permission;

/** A pending permission request, shown to the user with its rationale first. */
public interface PermissionPrompt {
    void proceed();

    void cancel();
}
