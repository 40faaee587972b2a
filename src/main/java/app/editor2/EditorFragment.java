/*
 * An androidx Fragment subclass that declares no members of its own.
 */
package app.editor2;

import androidx.fragment.app.Fragment;

public class EditorFragment extends Fragment {
}
