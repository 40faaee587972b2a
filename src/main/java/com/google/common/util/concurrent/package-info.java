/**
 * Requires return-value use and non-null parameters by default for this package.
 */
@javax.annotation.CheckReturnValue
@ParametersAreNonnullByDefault
package com.google.common.util.concurrent;

import javax.annotation.ParametersAreNonnullByDefault;
