/**
 * Checks return values and treats parameters as non-null throughout this package.
 */
@CheckReturnValue
@javax.annotation.ParametersAreNonnullByDefault
package com.google.common.io;

import javax.annotation.CheckReturnValue;
