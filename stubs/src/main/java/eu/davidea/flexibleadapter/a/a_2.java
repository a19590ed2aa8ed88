// Stand-in for FlexibleAdapter's logging class (obfuscated eu.davidea.flexibleadapter.a.a): its tag a,
// under which the app writes to the log.
package eu.davidea.flexibleadapter.a;

public class a_2 {

    public static final String a = "FlexibleAdapter";
}
