package app.annotations;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pc.e0_2;
import pc.g_2;

/**
 * Runtime type-use marker whose e0_2 list is empty, unlike the other two.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@g_2
@e0_2({})
public @interface MarkerQualifier {
}
