// Stand-in for the ERP platform's SDK annotation: not the platform itself.
package kd.sdk.annotation;

/** Marks an SDK member that callers should no longer use. */
public @interface SdkDeprecated {
}
