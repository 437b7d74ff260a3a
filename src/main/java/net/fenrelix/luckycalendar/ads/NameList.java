/*
 * Holds a list of name strings, readable only through its getter.
 */
package net.fenrelix.luckycalendar.ads;

import java.util.List;

public class NameList {
    List<String> names;

    public NameList() {
    }

    public List<String> getNames() {
        return this.names;
    }
}
