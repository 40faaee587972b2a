/**
 * Both annotations apply at package level; Java allows that only in package-info.
 */
@c_2
@j_2
package com.google.common.hash;

import p9.c_2;
import p9.j_2;
