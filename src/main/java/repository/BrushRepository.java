package repository;

import java.util.LinkedHashMap;
import java.util.Map;

/** The replacement brushes the app knows: product number to brush name, in display order. */
public final class BrushRepository {

    public final Map<String, String> brushMap = new LinkedHashMap<>();

    public BrushRepository() {
        brushMap.put("EW0810", "\u30c8\u30fc\u30bf\u30eb\u30b1\u30a2\u30d6\u30e9\u30b7");
        brushMap.put("EW0800", "\u6975\u7d30\u6bdb\u30d6\u30e9\u30b7(\u30b3\u30f3\u30d1\u30af\u30c8)");
        brushMap.put("EW0801", "\u6975\u7d30\u6bdb\u30d6\u30e9\u30b7(\u30e9\u30fc\u30b8)");
        brushMap.put("EW0820", "\u30af\u30ea\u30fc\u30f3&\u30db\u30ef\u30a4\u30c8\u30d6\u30e9\u30b7");
        brushMap.put("EW0861", "\u6975\u7d30\u6bdb\u30dd\u30a4\u30f3\u30c8\u78e8\u304d\u30d6\u30e9\u30b7");
        brushMap.put("EW0860", "\u30dd\u30a4\u30f3\u30c8\u78e8\u304d\u30d6\u30e9\u30b7");
        brushMap.put("EW0941", "\u820c\u30af\u30ea\u30fc\u30cb\u30f3\u30b0\u30d6\u30e9\u30b7");
        brushMap.put("EW09104C", "\u5c71\u5207\u308a\u30d6\u30e9\u30b7V\u30d8\u30c3\u30c9");
        brushMap.put("EW-OTHER", "\u305d\u306e\u4ed6");
    }

    /** The name of a product number, or the number itself when it is unknown. */
    public String getBrushName(String brushNumber) {
        String name = brushMap.get(brushNumber);
        return name != null ? name : brushNumber;
    }
}
