package app.qualifier;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pc.e0_2;
import pc.g_2;
import pc.u_2;

/**
 * Same retention and targets as the other qualifiers; e0_2 here gets an empty list.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@e0_2({})
@g_2
@u_2
public @interface DefaultQualifier {}
