/*
 * Mutable holder for a result's code, type, value and named float values.
 */
package imagescan;

import java.util.Map;

public final class ResultMeta {
    public String code;
    public String type;
    public String value;
    public Map<String, Float> values;
}
