package com.beans.helper.http.client.multipart;

/**
 * One header field of a multipart part: a name and its body.
 */
public class MinimalField {

    private final String name;
    private final String value;

    public MinimalField(final String name, final String value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return this.name;
    }

    public String getBody() {
        return this.value;
    }

    @Override
    public String toString() {
        return this.name + ": " + this.value;
    }

}
