package transform;

/**
 * The four tools of the transform panel.
 */
public enum TransformAction {
    CROP,
    ROTATE,
    FLIP_HORIZONTAL,
    FLIP_VERTICAL
}
