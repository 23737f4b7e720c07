/*
 * Working replacement for outside code (the ksoap2 SOAP client), which no registry serves.
 * Written from the project's callers: one named property of a SoapObject.
 */
package org.ksoap2.serialization;

public class PropertyInfo {

    public static final Class<String> STRING_CLASS = String.class;

    public String namespace;
    public String name;
    public Object type;

    private Object value;

    public PropertyInfo() {
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }
}
