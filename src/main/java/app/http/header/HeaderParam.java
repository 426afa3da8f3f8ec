package app.http.header;

/**
 * A parameter of a header element, as HeaderElement.getParameters returns them.
 */
public interface HeaderParam {
}
