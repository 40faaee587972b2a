/* Stand-in for the puzzle library (com.xiaopo.flying.puzzle, not served here): a dividing line of a
 * layout. The app's shape pieces only name the type (they have no lines), so it has no members. */
package com.xiaopo.flying.puzzle;

public interface Line {
}
