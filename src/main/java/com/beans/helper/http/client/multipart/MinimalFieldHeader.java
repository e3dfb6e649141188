/*
 * Stores header fields in the order they were added and also indexes them by lowercased name, so
 * lookups ignore case. addField puts each field into both the ordered list and its name's list in
 * the map. Iterating walks the ordered list through a read-only view, and getField returns the
 * first field added under a name.
 */
package com.beans.helper.http.client.multipart;

import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * minimal implementation of a field header
 */
class MinimalFieldHeader implements Iterable<MinimalField> {

    private final List<MinimalField> fields;
    private final Map<String, List<MinimalField>> fieldMap;

    public MinimalFieldHeader() {
        this.fields = new LinkedList<MinimalField>();
        this.fieldMap = new HashMap<String, List<MinimalField>>();
    }

    public void addField(final MinimalField field) {
        if (field == null) {
            // A null field is dropped without error and leaves both collections unchanged.
            return;
        }
        // Locale.US keeps lowercasing independent of the device locale, so "Content-Type" and
        // "CONTENT-TYPE" both become "content-type".
        String key = field.getName().toLowerCase(Locale.US);
        List<MinimalField> values = fieldMap.get(key);
        if (values == null) {
            values = new LinkedList<MinimalField>();
            fieldMap.put(key, values);
        }
        values.add(field);
        fields.add(field);
    }

    public MinimalField getField(final String name) {
        if (name == null) {
            return null;
        }
        String key = name.toLowerCase(Locale.US);
        List<MinimalField> list = fieldMap.get(key);
        if (list == null || list.isEmpty()) {
            return null;
        }
        return list.get(0);
    }

    public Iterator<MinimalField> iterator() {
        return Collections.unmodifiableList(fields).iterator();
    }

    @Override
    public String toString() {
        return fields.toString();
    }

}
