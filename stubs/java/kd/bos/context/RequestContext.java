// Stand-in for the ERP platform's request context: not the platform itself.
package kd.bos.context;

/**
 * The context of the current request. The host names the current user with the system property
 * {@code kd.user.id}; 0 when it is not set.
 */
public class RequestContext {
    private final long userId;

    private RequestContext(long userId) {
        this.userId = userId;
    }

    /** The context of the current request, read from the system property {@code kd.user.id}. */
    public static RequestContext get() {
        // This stub reads the user from a system property. The platform's RequestContext.get()
        // returns the context bound to the current request's thread.
        return new RequestContext(Long.getLong("kd.user.id", 0L));
    }

    public long getCurrUserId() {
        return userId;
    }

    /** The current user's id as text. */
    public String getUserId() {
        return String.valueOf(userId);
    }
}
