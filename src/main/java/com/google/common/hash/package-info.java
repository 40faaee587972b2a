/**
 * Applies checked return values and non-null parameters across the hash package.
 */
@CheckReturnValue
@ParametersAreNonnullByDefault
package com.google.common.hash;

import javax.annotation.CheckReturnValue;
import javax.annotation.ParametersAreNonnullByDefault;
