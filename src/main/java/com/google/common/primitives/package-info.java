/**
 * Sets checked return values and non-null parameter defaults for every type here.
 */
@javax.annotation.CheckReturnValue
@javax.annotation.ParametersAreNonnullByDefault
package com.google.common.primitives;
