/*
 * Element-less marker annotation, kept in class files by default because no @Retention is given.
 */
package annotations;

public @interface InternalApi {
}
