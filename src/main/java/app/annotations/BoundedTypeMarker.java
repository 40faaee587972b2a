package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.checkerframework.framework.qual.DefaultFor;
import org.checkerframework.framework.qual.SubtypeOf;
import org.checkerframework.framework.qual.TypeUseLocation;
import org.checkerframework.framework.qual.ImplicitFor;

/**
 * Runtime type-use marker linked to NullabilityMarker through SubtypeOf, with LOWER_BOUND and Void.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@SubtypeOf(NullabilityMarker.class)
@DefaultFor(TypeUseLocation.LOWER_BOUND)
@ImplicitFor(typeNames = Void.class)
public @interface BoundedTypeMarker {}
