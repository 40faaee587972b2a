/**
 * Both annotations apply at package level; Java allows that only in package-info.
 */
@p9.c_2
@p9.j_2
package com.google.common.primitives;
