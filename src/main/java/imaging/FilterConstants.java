package imaging;

public class FilterConstants {

    /**
     * Filter config of a downloaded lookup-table filter; the file name of its bitmap follows.
     */
    public static final String FILTER_PREFIX = "@adjust lut ";
}
