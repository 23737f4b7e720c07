/*
 * Working replacement for outside code (the ksoap2 SOAP client), which no registry serves.
 * Written from the project's callers: a simple-typed element of a reply, its text as value.
 */
package org.ksoap2.serialization;

public class SoapPrimitive {

    /** A property value that is left out of the serialized request. */
    public static final Object NullSkip = new Object();

    private final String namespace;
    private final String name;
    private final String value;

    public SoapPrimitive(String namespace, String name, String value) {
        this.namespace = namespace;
        this.name = name;
        this.value = value;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return value;
    }
}
