/*
 * Names the two unit systems by a display string; getEnum maps "Metric" to Metric and every other
 * string to Imperial.
 */
package rentarel.gymbuddy.enums;

public enum UnitSystem {
    Metric ("Metric"), Imperial ("Imperial (US)");

    private String value;

    UnitSystem(String value)
    {
        this.value = value;
    }

    public String getValue()
    {
        return value;
    }

    public static UnitSystem getEnum(String value)
    {
        if (value.equals(Metric.getValue()))
            return Metric;
        else
            return Imperial;
    }
}
