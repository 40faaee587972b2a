package app.qualifier;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import pc.e0_2;
import pc.s_2;
import pc.v_2;

/**
 * Same retention and targets as TypeQualifier; s_2 lists int, long, float, double, boolean and
 * null literals.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE_USE, ElementType.TYPE_PARAMETER})
@e0_2(DefaultQualifier.class)
@s_2(literals = {v_2.INT, v_2.LONG, v_2.FLOAT, v_2.DOUBLE, v_2.BOOLEAN, v_2.NULL})
public @interface LiteralTypeQualifier  {}
