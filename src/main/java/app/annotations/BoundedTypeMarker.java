package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pc.d_2;
import pc.e0_2;
import pc.g0_2;
import pc.s_2;

/**
 * Runtime type-use marker linked to NullabilityMarker through e0_2, with LOWER_BOUND and Void.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@e0_2(NullabilityMarker.class)
@d_2(g0_2.LOWER_BOUND)
@s_2(typeNames = Void.class)
public @interface BoundedTypeMarker {}
