package app.qualifier;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import app.annotations.NullabilityMarker;

import org.checkerframework.framework.qual.SubtypeOf;

/**
 * Checker Framework type qualifier for type uses and type parameters, kept at runtime, placed
 * directly below NullabilityMarker in its hierarchy.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@SubtypeOf(NullabilityMarker.class)
public @interface TypeQualifier {}
