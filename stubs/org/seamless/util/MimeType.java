/*
 * Stand-in for seamless-util's MimeType (org.seamless, part of Cling, not served by Maven
 * Central): a type and subtype, written "type/subtype".
 */
package org.seamless.util;

public class MimeType {
    private final String type;
    private final String subtype;

    public MimeType(String type, String subtype) {
        this.type = type;
        this.subtype = subtype;
    }

    public String getType() {
        return type;
    }

    public String getSubtype() {
        return subtype;
    }

    @Override
    public String toString() {
        return type + "/" + subtype;
    }
}
