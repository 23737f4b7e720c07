/*
 * Working replacement for outside code (the ksoap2 SOAP client), which no registry serves.
 * Written from the project's callers: a complex element (request method or reply body element)
 * with its named properties in order.
 */
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(PropertyInfo propertyInfo) {
        properties.add(propertyInfo);
        return this;
    }

    /** The value of the first property with this name, or null when there is none. */
    public Object getProperty(String name) {
        for (PropertyInfo info : properties) {
            if (name.equals(info.name)) {
                return info.getValue();
            }
        }
        // Returns null here, whereas ksoap2's getProperty throws a RuntimeException for a name the
        // object does not have.
        return null;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public PropertyInfo getPropertyInfo(int index) {
        return properties.get(index);
    }
}
