/*
 * Read-only view of one header element: its name, its value and its parameter list.
 */
package app.http;

import app.http.header.HeaderParam;

public interface HeaderElement {
    String getName();

    String getValue();

    HeaderParam[] getParameters();
}
